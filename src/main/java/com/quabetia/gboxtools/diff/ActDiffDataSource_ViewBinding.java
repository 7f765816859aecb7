/*
 * Binds the activity's package-private view fields and wires its handlers: the constructor looks
 * up each required view by id, casts it to the field's type and assigns it, and attaches click and
 * selection listeners that call into ActDiffDataSource. unbind reverses this, clearing the fields
 * and detaching the listeners. Three views are kept in their own fields because the target's
 * fields are nulled before the listeners are removed.
 */
package com.quabetia.gboxtools.diff;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gboxTools.config.R;

public class ActDiffDataSource_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value means the bindings are already
   * cleared.
   */
  private ActDiffDataSource target;

  /**
   * Kept so unbind can remove the click listener after target.img_Fresh is cleared.
   */
  private View imgFreshView;

  private View btnSetView;

  private View sourceTypeView;

  /**
   * findRequiredView throws when an id is missing from the layout and puts the description string
   * in its message, so a layout without any of these ids fails here.
   */
  public ActDiffDataSource_ViewBinding(ActDiffDataSource target, View source) {
    this.target = target;

    View view;
    // The same view serves both the field and the click handler, so the lookup is done once and
    // kept in view.
    target.img_Fresh = Utils.castView(view = Utils.findRequiredView(source, R.id.img_fresh, "field 'img_Fresh' and method 'onSourceImgClicked'"), R.id.img_fresh, "field 'img_Fresh'", ImageView.class);
    imgFreshView = view;
    // DebouncingOnClickListener drops a click that comes right after another, so a double tap runs
    // onSourceImgClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSourceImgClicked();
      }
    });
    target.llTcpPort = Utils.findRequiredViewAsType(source, R.id.ll_TcpPort, "field 'llTcpPort'", LinearLayout.class);
    target.ll_AutoLogin = Utils.findRequiredViewAsType(source, R.id.ll_AutoLogin, "field 'll_AutoLogin'", LinearLayout.class);
    target.etIP = Utils.findRequiredViewAsType(source, R.id.etIP, "field 'etIP'", EditText.class);
    target.etDevice = Utils.findRequiredViewAsType(source, R.id.etDevice, "field 'etDevice'", TextView.class);
    target.etNtripSize = Utils.findRequiredViewAsType(source, R.id.etNtripSize, "field 'etNtripSize'", TextView.class);
    target.etNtripSize_phone = Utils.findRequiredViewAsType(source, R.id.etNtripSize_phone, "field 'etNtripSize_phone'", TextView.class);
    target.etNtripSta = Utils.findRequiredViewAsType(source, R.id.etNtripSta, "field 'etNtripSta'", TextView.class);
    target.etNtripSta_phone = Utils.findRequiredViewAsType(source, R.id.etNtripSta_phone, "field 'etNtripSta_phone'", TextView.class);
    target.etPort = Utils.findRequiredViewAsType(source, R.id.etPort, "field 'etPort'", EditText.class);
    target.etSource = Utils.findRequiredViewAsType(source, R.id.etSource, "field 'etSource'", EditText.class);
    target.llSourceList = Utils.findRequiredViewAsType(source, R.id.llSourceList, "field 'llSourceList'", LinearLayout.class);
    target.etUserName = Utils.findRequiredViewAsType(source, R.id.etUserName, "field 'etUserName'", EditText.class);
    target.etPassWord = Utils.findRequiredViewAsType(source, R.id.etPassWord, "field 'etPassWord'", EditText.class);
    target.btnSet = Utils.castView(view = Utils.findRequiredView(source, R.id.btnSet, "field 'btnSet' and method 'onButtonClicked'"), R.id.btnSet, "field 'btnSet'", Button.class);
    btnSetView = view;
    // Debounced for the same reason, so one quick double tap cannot post a command twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onButtonClicked(clicked);
      }
    });
    target.sp_sourceType = Utils.castView(view = Utils.findRequiredView(source, R.id.sp_sourceType, "field 'sp_sourceType' and method 'onItemSelected_sp_sourceType'"), R.id.sp_sourceType, "field 'sp_sourceType'", Spinner.class);
    sourceTypeView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(
        AdapterView<?> parent,
        View itemView,
        int position,
        long id
      ) {
        // Only the position is passed on; onNothingSelected below does nothing.
        target.onItemSelected_sp_sourceType(position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    target.llNoTcp = Utils.findRequiredViewAsType(source, R.id.llNoTcp, "field 'llNoTcp'", LinearLayout.class);
    target.cb_autologin = Utils.findRequiredViewAsType(source, R.id.cb_autologin, "field 'cb_autologin'", CheckBox.class);
  }

  @Override
  public void unbind() {
    ActDiffDataSource target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
    }
    // The target is dropped first so the binder no longer holds the activity.
    this.target = null;

    target.img_Fresh = null;
    target.llTcpPort = null;
    target.ll_AutoLogin = null;
    target.etIP = null;
    target.etDevice = null;
    target.etNtripSize = null;
    target.etNtripSize_phone = null;
    target.etNtripSta = null;
    target.etNtripSta_phone = null;
    target.etPort = null;
    target.etSource = null;
    target.llSourceList = null;
    target.etUserName = null;
    target.etPassWord = null;
    target.btnSet = null;
    target.sp_sourceType = null;
    target.llNoTcp = null;
    target.cb_autologin = null;

    // Uses the saved views, since the target fields were nulled above.
    imgFreshView.setOnClickListener(null);
    imgFreshView = null;
    btnSetView.setOnClickListener(null);
    btnSetView = null;
    ((AdapterView<?>) sourceTypeView).setOnItemSelectedListener(null);
    sourceTypeView = null;
  }
}
