/*
 * Connects ContactFragment's annotated fields to views in the inflated layout, and sends clicks on
 * the three header layouts to its onViewClicked. The constructor looks up each view by id in
 * source, assigns it to the fragment field and attaches a click listener to each header. unbind
 * reverses both steps, and the target reference guards against a second call.
 */
package com.quabetia.gboxtools.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gboxTools.config.R;

public class ContactFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; null afterwards, which unbind uses to detect a second call.
   */
  private ContactFragment target;

  /**
   * The three clickable views are also kept here so unbind can remove their listeners after the
   * fragment's own fields have been set to null.
   */
  private View ll4GStaView;

  private View llGNSSStaView;

  private View lldevStaView;

  public ContactFragment_ViewBinding(final ContactFragment target, View source) {
    this.target = target;

    View view;
    // Clickable views are found as a plain View and then cast, because the uncast View is needed
    // to attach the listener; views that only need a field use findRequiredViewAsType in a single
    // step.
    view = Utils.findRequiredView(source, R.id.ll4GSta, "field 'll4GSta' and method 'onViewClicked'");
    target.ll4GSta = Utils.castView(view, R.id.ll4GSta, "field 'll4GSta'", LinearLayout.class);
    ll4GStaView = view;
    // A debouncing listener, so a burst of quick repeat taps does not run onViewClicked several
    // times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is passed on so that onViewClicked can switch on its id; all three
        // headers share this one method.
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llGNSSSta, "field 'llGNSSSta' and method 'onViewClicked'");
    target.llGNSSSta = Utils.castView(view, R.id.llGNSSSta, "field 'llGNSSSta'", LinearLayout.class);
    llGNSSStaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.llGNSSStaDetail = Utils.findRequiredViewAsType(source, R.id.llGNSSStaDetail, "field 'llGNSSStaDetail'", LinearLayout.class);
    target.tv_sta_GNSS_value = Utils.findRequiredViewAsType(source, R.id.tv_sta_GNSS_value, "field 'tv_sta_GNSS_value'", TextView.class);
    target.tv_sta_view_star = Utils.findRequiredViewAsType(source, R.id.tv_sta_view_star, "field 'tv_sta_view_star'", TextView.class);
    target.tv_sta_GNSS_45dB = Utils.findRequiredViewAsType(source, R.id.tv_sta_GNSS_45dB, "field 'tv_sta_GNSS_45dB'", TextView.class);
    target.tv_sta_GNSS_40dB = Utils.findRequiredViewAsType(source, R.id.tv_sta_GNSS_40dB, "field 'tv_sta_GNSS_40dB'", TextView.class);
    target.tv_sta_GNSS_48dB = Utils.findRequiredViewAsType(source, R.id.tv_sta_GNSS_48dB, "field 'tv_sta_GNSS_48dB'", TextView.class);
    target.tv_sta_GNSS_50dB = Utils.findRequiredViewAsType(source, R.id.tv_sta_GNSS_50dB, "field 'tv_sta_GNSS_50dB'", TextView.class);
    target.ll4gStaDetail = Utils.findRequiredViewAsType(source, R.id.ll4gStaDetail, "field 'll4gStaDetail'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.lldevSta, "field 'lldevSta' and method 'onViewClicked'");
    target.lldevSta = Utils.castView(view, R.id.lldevSta, "field 'lldevSta'", LinearLayout.class);
    lldevStaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.lldevStaDetail = Utils.findRequiredViewAsType(source, R.id.lldevStaDetail, "field 'lldevStaDetail'", LinearLayout.class);
    target.tv_sta_imei = Utils.findRequiredViewAsType(source, R.id.tv_sta_imei, "field 'tv_sta_imei'", TextView.class);
    target.tv_sta_iccid = Utils.findRequiredViewAsType(source, R.id.tv_sta_iccid, "field 'tv_sta_iccid'", TextView.class);
    target.tv_sta_imsi = Utils.findRequiredViewAsType(source, R.id.tv_sta_imsi, "field 'tv_sta_imsi'", TextView.class);
    target.tv_sta_sn = Utils.findRequiredViewAsType(source, R.id.tv_sta_sn, "field 'tv_sta_sn'", TextView.class);
    target.tv_sta_swver = Utils.findRequiredViewAsType(source, R.id.tv_sta_swver, "field 'tv_sta_swver'", TextView.class);
  }

  @Override
  public void unbind() {
    ContactFragment target = this.target;
    // Fails on a second call because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's bound fields are null, so nothing may touch them once unbind has
    // run.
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

    // Removing the listeners stops the views from keeping the fragment reachable through the
    // anonymous listener classes, which capture target.
    ll4GStaView.setOnClickListener(null);
    ll4GStaView = null;
    llGNSSStaView.setOnClickListener(null);
    llGNSSStaView = null;
    lldevStaView.setOnClickListener(null);
    lldevStaView = null;
  }
}
