package com.quabetia.gboxtools.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.c.b_2;
import butterknife.c.c_2;

import com.gboxTools.config.R;

public class ContactFragment_ViewBinding implements Unbinder {
  private ContactFragment target;

  /**
   * Header views are kept so that unbind can clear their click listeners.
   */
  private View ll4GStaView;

  private View llGNSSStaView;

  private View lldevStaView;

  public ContactFragment_ViewBinding(final ContactFragment target, View source) {
    this.target = target;

    View view;
    // The clickable headers are kept in view so that a listener can be attached once the field is
    // set.
    view = c_2.b(source, R.id.ll4GSta, "field 'll4GSta' and method 'onViewClicked'");
    target.ll4GSta = c_2.a(view, R.id.ll4GSta, "field 'll4GSta'", LinearLayout.class);
    ll4GStaView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View v) {
        target.onViewClicked(v);
      }
    });
    view = c_2.b(source, R.id.llGNSSSta, "field 'llGNSSSta' and method 'onViewClicked'");
    target.llGNSSSta = c_2.a(view, R.id.llGNSSSta, "field 'llGNSSSta'", LinearLayout.class);
    llGNSSStaView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View v) {
        target.onViewClicked(v);
      }
    });
    // Detail panels and text views are bound without listeners.
    target.llGNSSStaDetail = c_2.c(source, R.id.llGNSSStaDetail, "field 'llGNSSStaDetail'", LinearLayout.class);
    target.tv_sta_GNSS_value = c_2.c(source, R.id.tv_sta_GNSS_value, "field 'tv_sta_GNSS_value'", TextView.class);
    target.tv_sta_view_star = c_2.c(source, R.id.tv_sta_view_star, "field 'tv_sta_view_star'", TextView.class);
    target.tv_sta_GNSS_45dB = c_2.c(source, R.id.tv_sta_GNSS_45dB, "field 'tv_sta_GNSS_45dB'", TextView.class);
    target.tv_sta_GNSS_40dB = c_2.c(source, R.id.tv_sta_GNSS_40dB, "field 'tv_sta_GNSS_40dB'", TextView.class);
    target.tv_sta_GNSS_48dB = c_2.c(source, R.id.tv_sta_GNSS_48dB, "field 'tv_sta_GNSS_48dB'", TextView.class);
    target.tv_sta_GNSS_50dB = c_2.c(source, R.id.tv_sta_GNSS_50dB, "field 'tv_sta_GNSS_50dB'", TextView.class);
    target.ll4gStaDetail = c_2.c(source, R.id.ll4gStaDetail, "field 'll4gStaDetail'", LinearLayout.class);
    view = c_2.b(source, R.id.lldevSta, "field 'lldevSta' and method 'onViewClicked'");
    target.lldevSta = c_2.a(view, R.id.lldevSta, "field 'lldevSta'", LinearLayout.class);
    lldevStaView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View v) {
        target.onViewClicked(v);
      }
    });
    target.lldevStaDetail = c_2.c(source, R.id.lldevStaDetail, "field 'lldevStaDetail'", LinearLayout.class);
    target.tv_sta_imei = c_2.c(source, R.id.tv_sta_imei, "field 'tv_sta_imei'", TextView.class);
    target.tv_sta_iccid = c_2.c(source, R.id.tv_sta_iccid, "field 'tv_sta_iccid'", TextView.class);
    target.tv_sta_imsi = c_2.c(source, R.id.tv_sta_imsi, "field 'tv_sta_imsi'", TextView.class);
    target.tv_sta_sn = c_2.c(source, R.id.tv_sta_sn, "field 'tv_sta_sn'", TextView.class);
    target.tv_sta_swver = c_2.c(source, R.id.tv_sta_swver, "field 'tv_sta_swver'", TextView.class);
  }

  @Override
  public void unbind() {
    ContactFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's bound fields are null, so nothing may touch them once A0 has run.
    target.ll4GSta = null;
    target.llGNSSSta = null;
    target.llGNSSStaDetail = null;
    target.tv_sta_GNSS_value = null;
    target.tv_sta_view_star = null;
    target.tv_sta_GNSS_45dB = null;
    target.tv_sta_GNSS_40dB = null;
    target.tv_sta_GNSS_48dB = null;
    target.tv_sta_GNSS_50dB = null;
    target.ll4gStaDetail = null;
    target.lldevSta = null;
    target.lldevStaDetail = null;
    target.tv_sta_imei = null;
    target.tv_sta_iccid = null;
    target.tv_sta_imsi = null;
    target.tv_sta_sn = null;
    target.tv_sta_swver = null;

    // Removing the listeners drops the anonymous classes that still hold the fragment.
    ll4GStaView.setOnClickListener(null);
    ll4GStaView = null;
    llGNSSStaView.setOnClickListener(null);
    llGNSSStaView = null;
    lldevStaView.setOnClickListener(null);
    lldevStaView = null;
  }
}
