/*
 * Binds a HomeFragment's views to its fields and sends their clicks to its onViewClicked handler,
 * then undoes both on request. The constructor looks up each id under the given source view, casts
 * the result to the field's widget type and assigns it to the fragment. Each clickable view also
 * gets a debouncing listener and is kept in a private field of this class. After construction,
 * unbind may succeed once: it clears the fragment's fields, detaches every stored listener and
 * drops the stored views, and any later call throws IllegalStateException.
 */
package com.quabetia.gboxtools.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gboxTools.config.R;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the views; unbind sets it to null, so it also records whether the
   * bindings are still live.
   */
  private HomeFragment target;

  /**
   * This and the following view fields are kept only so that unbind can remove the click listener
   * each view was given; the fragment's own fields are not used for that.
   */
  private View viewBtnConnect;

  private View viewLlDiffDataSource;

  private View viewLlMode;

  private View viewLlBaseConfig;

  private View viewLlUploaddata;

  private View viewLlMockPosition;

  private View viewLlBasePosition;

  private View viewLlRadioConfig;

  private View viewLlWificonfig;

  private View viewLlEthconfig;

  private View viewLlRoverOutConfig;

  private View viewLl4gApn;

  private View viewCopyCoordinates;

  private View viewLlchangexyz;

  /**
   * Uses ButterKnife's findRequired lookups throughout, so an id missing from source, or a view of
   * the wrong type, throws instead of leaving a field null; the quoted description names the field
   * or method in that error.
   */
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // Views that need no click handler are found and cast in one call.
    target.tv_label = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tv_label'", TextView.class);
    // Clickable views are found once, cast for the field, and the uncast view is kept for the
    // listener, so each id is looked up a single time.
    view = Utils.findRequiredView(source, R.id.btn_connect, "field 'btn_connect' and method 'onViewClicked'");
    target.btn_connect = Utils.castView(view, R.id.btn_connect, "field 'btn_connect'", Button.class);
    viewBtnConnect = view;
    // ButterKnife's debouncing listener drops a click that arrives before a runnable it posts to
    // the main thread has re-enabled clicks, which stops double taps from running the handler
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every listener calls the same onViewClicked with the clicked view, so the fragment must
        // tell the sources apart by v's id.
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llDiffDataSource, "field 'llDiffDataSource' and method 'onViewClicked'");
    target.llDiffDataSource = Utils.castView(view, R.id.llDiffDataSource, "field 'llDiffDataSource'", LinearLayout.class);
    viewLlDiffDataSource = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Title and value text views are found but get no listener.
    target.tvBtitle = Utils.findRequiredViewAsType(source, R.id.tvBtitle, "field 'tvBtitle'", TextView.class);
    target.tvLtitle = Utils.findRequiredViewAsType(source, R.id.tvLtitle, "field 'tvLtitle'", TextView.class);
    target.tvHtitle = Utils.findRequiredViewAsType(source, R.id.tvHtitle, "field 'tvHtitle'", TextView.class);
    target.tvB = Utils.findRequiredViewAsType(source, R.id.tvB, "field 'tvB'", TextView.class);
    target.tvL = Utils.findRequiredViewAsType(source, R.id.tvL, "field 'tvL'", TextView.class);
    target.tvH = Utils.findRequiredViewAsType(source, R.id.tvH, "field 'tvH'", TextView.class);
    target.tvPositionState = Utils.findRequiredViewAsType(source, R.id.tvPositionState, "field 'tvPositionState'", TextView.class);
    target.tvDiffData = Utils.findRequiredViewAsType(source, R.id.tvDiffData, "field 'tvDiffData'", TextView.class);
    target.tvHorPrecision = Utils.findRequiredViewAsType(source, R.id.tvHorPrecision, "field 'tvHorPrecision'", TextView.class);
    target.tvVerPrecision = Utils.findRequiredViewAsType(source, R.id.tvVerPrecision, "field 'tvVerPrecision'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llMode, "field 'llMode' and method 'onViewClicked'");
    target.llMode = Utils.castView(view, R.id.llMode, "field 'llMode'", LinearLayout.class);
    viewLlMode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llBaseConfig, "field 'llBaseConfig' and method 'onViewClicked'");
    target.llBaseConfig = Utils.castView(view, R.id.llBaseConfig, "field 'llBaseConfig'", LinearLayout.class);
    viewLlBaseConfig = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llUploaddata, "field 'llUploaddata' and method 'onViewClicked'");
    target.llUploaddata = Utils.castView(view, R.id.llUploaddata, "field 'llUploaddata'", LinearLayout.class);
    viewLlUploaddata = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llMockPosition, "field 'llMockPosition' and method 'onViewClicked'");
    target.llMockPosition = Utils.castView(view, R.id.llMockPosition, "field 'llMockPosition'", LinearLayout.class);
    viewLlMockPosition = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llBasePosition, "field 'llBasePosition' and method 'onViewClicked'");
    target.llBasePosition = Utils.castView(view, R.id.llBasePosition, "field 'llBasePosition'", LinearLayout.class);
    viewLlBasePosition = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // llRadioConfig gets a listener but no fragment field, so unbind has only its listener to
    // remove and no field to clear.
    view = Utils.findRequiredView(source, R.id.llRadioConfig, "method 'onViewClicked'");
    viewLlRadioConfig = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llWificonfig, "field 'llWificonfig' and method 'onViewClicked'");
    target.llWificonfig = Utils.castView(view, R.id.llWificonfig, "field 'llWificonfig'", LinearLayout.class);
    viewLlWificonfig = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llEthconfig, "field 'llEthconfig' and method 'onViewClicked'");
    target.llEthconfig = Utils.castView(view, R.id.llEthconfig, "field 'llEthconfig'", LinearLayout.class);
    viewLlEthconfig = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llRoverOutConfig, "field 'llRoverOutConfig' and method 'onViewClicked'");
    target.llRoverOutConfig = Utils.castView(view, R.id.llRoverOutConfig, "field 'llRoverOutConfig'", LinearLayout.class);
    viewLlRoverOutConfig = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_4G_APN, "field 'll_4G_APN' and method 'onViewClicked'");
    target.ll_4G_APN = Utils.castView(view, R.id.ll_4G_APN, "field 'll_4G_APN'", LinearLayout.class);
    viewLl4gApn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Status text views and their container layouts from here on are display-only; none of them
    // gets a listener.
    target.tvDeviceMode = Utils.findRequiredViewAsType(source, R.id.tvDeviceMode, "field 'tvDeviceMode'", TextView.class);
    target.tvUpload = Utils.findRequiredViewAsType(source, R.id.tvUpload, "field 'tvUpload'", TextView.class);
    target.tv4gApn = Utils.findRequiredViewAsType(source, R.id.tv4gApn, "field 'tv4gApn'", TextView.class);
    target.tvDiffConnStatus = Utils.findRequiredViewAsType(source, R.id.tvDiffConnStatus, "field 'tvDiffConnStatus'", TextView.class);
    target.tvSkyNum = Utils.findRequiredViewAsType(source, R.id.tvSkyNum, "field 'tvSkyNum'", TextView.class);
    target.tvHeading = Utils.findRequiredViewAsType(source, R.id.tvHeading, "field 'tvHeading'", TextView.class);
    target.llHeading = Utils.findRequiredViewAsType(source, R.id.llHeading, "field 'llHeading'", LinearLayout.class);
    target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.tvSpeed, "field 'tvSpeed'", TextView.class);
    target.llSpeed = Utils.findRequiredViewAsType(source, R.id.llSpeed, "field 'llSpeed'", LinearLayout.class);
    target.llAge = Utils.findRequiredViewAsType(source, R.id.llAge, "field 'llAge'", LinearLayout.class);
    target.llHorPrecision = Utils.findRequiredViewAsType(source, R.id.llHorPrecision, "field 'llHorPrecision'", LinearLayout.class);
    target.llVerPrecision = Utils.findRequiredViewAsType(source, R.id.llVerPrecision, "field 'llVerPrecision'", LinearLayout.class);
    // The layout id differs from the field name; the lookup uses id_coordinates_copy, while the
    // error text names iwCopyCoordinatesToClipboard. The view is cast to ImageView, not
    // LinearLayout.
    view = Utils.findRequiredView(source, R.id.id_coordinates_copy, "field 'iwCopyCoordinatesToClipboard' and method 'onViewClicked'");
    target.iwCopyCoordinatesToClipboard = Utils.castView(view, R.id.id_coordinates_copy, "field 'iwCopyCoordinatesToClipboard'", ImageView.class);
    viewCopyCoordinates = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Last binding; after it every field listed in unbind has been assigned.
    view = Utils.findRequiredView(source, R.id.llchangexyz, "field 'llchangexyz' and method 'onViewClicked'");
    target.llchangexyz = Utils.castView(view, R.id.llchangexyz, "field 'llchangexyz'", LinearLayout.class);
    viewLlchangexyz = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * Meant to be called once, after which the fragment's bound fields are null and its views no
   * longer call back into it.
   */
  @Override
  public void unbind() {
    // Reads the field into a local first, so this.target can be cleared at once while the
    // fragment's fields are still reachable through the local.
    HomeFragment target = this.target;
    // A second call finds target null and throws here, before touching any view field that the
    // first call already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the rest of the cleanup, so even if a later step throws, another call still
    // fails fast rather than repeating the cleanup.
    this.target = null;

    // Clears only the fields the constructor assigned; any fragment code that reads them after
    // unbind sees null.
    target.tv_label = null;
    target.btn_connect = null;
    target.llDiffDataSource = null;
    target.tvBtitle = null;
    target.tvLtitle = null;
    target.tvHtitle = null;
    target.tvB = null;
    target.tvL = null;
    target.tvH = null;
    target.tvPositionState = null;
    target.tvDiffData = null;
    target.tvHorPrecision = null;
    target.tvVerPrecision = null;
    target.llMode = null;
    target.llBaseConfig = null;
    target.llUploaddata = null;
    target.llMockPosition = null;
    target.llBasePosition = null;
    target.llWificonfig = null;
    target.llEthconfig = null;
    target.llRoverOutConfig = null;
    target.ll_4G_APN = null;
    target.tvDeviceMode = null;
    target.tvUpload = null;
    target.tv4gApn = null;
    target.tvDiffConnStatus = null;
    target.tvSkyNum = null;
    target.tvHeading = null;
    target.llHeading = null;
    target.tvSpeed = null;
    target.llSpeed = null;
    target.llAge = null;
    target.llHorPrecision = null;
    target.llVerPrecision = null;
    target.iwCopyCoordinatesToClipboard = null;
    target.llchangexyz = null;

    // Each listener is an anonymous class that captures target, so while a view still holds its
    // listener it keeps the fragment reachable; setting the listener to null breaks that link.
    viewBtnConnect.setOnClickListener(null);
    viewBtnConnect = null;
    viewLlDiffDataSource.setOnClickListener(null);
    viewLlDiffDataSource = null;
    viewLlMode.setOnClickListener(null);
    viewLlMode = null;
    viewLlBaseConfig.setOnClickListener(null);
    viewLlBaseConfig = null;
    viewLlUploaddata.setOnClickListener(null);
    viewLlUploaddata = null;
    viewLlMockPosition.setOnClickListener(null);
    viewLlMockPosition = null;
    viewLlBasePosition.setOnClickListener(null);
    viewLlBasePosition = null;
    // Only the listener is removed here, since llRadioConfig was never assigned to a fragment
    // field.
    viewLlRadioConfig.setOnClickListener(null);
    viewLlRadioConfig = null;
    viewLlWificonfig.setOnClickListener(null);
    viewLlWificonfig = null;
    viewLlEthconfig.setOnClickListener(null);
    viewLlEthconfig = null;
    viewLlRoverOutConfig.setOnClickListener(null);
    viewLlRoverOutConfig = null;
    viewLl4gApn.setOnClickListener(null);
    viewLl4gApn = null;
    viewCopyCoordinates.setOnClickListener(null);
    viewCopyCoordinates = null;
    // Last of the stored views; each stored view is released just after its listener is removed,
    // so none of them outlives unbind.
    viewLlchangexyz.setOnClickListener(null);
    viewLlchangexyz = null;
  }
}
