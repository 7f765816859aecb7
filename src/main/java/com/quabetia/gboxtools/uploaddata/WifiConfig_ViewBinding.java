/*
 * ButterKnife binding for WifiConfig. The constructor looks up each view by id in source, stores
 * it in the activity's fields and attaches debounced click listeners that call the activity's
 * handlers. unbind clears those fields and detaches the listeners. The binding keeps its own
 * references to the three clickable views so it can still reach them after the activity's fields
 * are nulled.
 */
package com.quabetia.gboxtools.uploaddata;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gboxTools.config.R;

public class WifiConfig_ViewBinding implements Unbinder {
  private WifiConfig target;

  private View btnSetView;

  private View imgFreshView;

  private View btnSetLinkView;

  /**
   * Each required lookup throws if the id is missing from source or the view has the wrong type.
   * The message names the field or method involved.
   */
  public WifiConfig_ViewBinding(WifiConfig target, View source) {
    this.target = target;

    target.etSsid = Utils.findRequiredViewAsType(source, R.id.etSsid, "field 'etSsid'", EditText.class);
    target.etPw = Utils.findRequiredViewAsType(source, R.id.etPw, "field 'etPw'", EditText.class);
    View view;
    // btnSet serves both as a field and as a click source, so it is fetched once, cast for the
    // field and kept in btnSetView for unbind.
    view = Utils.findRequiredView(source, R.id.btnSet, "field 'btnSet' and method 'onViewbtnSetClicked'");
    target.btnSet = Utils.castView(view, R.id.btnSet, "field 'btnSet'", Button.class);
    btnSetView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks before forwarding to the activity's
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewbtnSetClicked(p0);
      }
    });
    target.etMqttPackets = Utils.findRequiredViewAsType(source, R.id.etMqttPackets, "field 'etMqttPackets'", TextView.class);
    target.etMqttSta = Utils.findRequiredViewAsType(source, R.id.etMqttSta, "field 'etMqttSta'", TextView.class);
    target.etNtripSta = Utils.findRequiredViewAsType(source, R.id.etNtripSta, "field 'etNtripSta'", TextView.class);
    target.etNtripSize = Utils.findRequiredViewAsType(source, R.id.etNtripSize, "field 'etNtripSize'", TextView.class);
    target.etWifiSta = Utils.findRequiredViewAsType(source, R.id.etWifiSta, "field 'etWifiSta'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_fresh, "field 'img_Fresh' and method 'onSourceImgClicked'");
    target.img_Fresh = Utils.castView(view, R.id.img_fresh, "field 'img_Fresh'", ImageView.class);
    imgFreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSourceImgClicked();
      }
    });
    target.sp_cors = Utils.findRequiredViewAsType(source, R.id.sp_cors, "field 'sp_cors'", Spinner.class);
    target.sp_updata = Utils.findRequiredViewAsType(source, R.id.sp_updata, "field 'sp_updata'", Spinner.class);
    // btnSetLink has no field in WifiConfig, only a click handler, so just the listener and the
    // local reference are set.
    view = Utils.findRequiredView(source, R.id.btnSetLink, "method 'onViewbtnSetLinkClicked'");
    btnSetLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewbtnSetLinkClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    WifiConfig target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSsid = null;
    target.etPw = null;
    target.btnSet = null;
    target.etMqttPackets = null;
    target.etMqttSta = null;
    target.etNtripSta = null;
    target.etNtripSize = null;
    target.etWifiSta = null;
    target.img_Fresh = null;
    target.sp_cors = null;
    target.sp_updata = null;

    // Listeners are removed through the binding's own references, since the target fields were
    // nulled above and btnSetLink never had one.
    btnSetView.setOnClickListener(null);
    btnSetView = null;
    imgFreshView.setOnClickListener(null);
    imgFreshView = null;
    btnSetLinkView.setOnClickListener(null);
    btnSetLinkView = null;
  }
}
