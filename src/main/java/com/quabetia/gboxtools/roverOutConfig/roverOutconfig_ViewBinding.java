/*
 * Connects roverOutconfig's eight spinners, its Set button and its four row layouts to the views
 * of its layout, and releases them on unbind. The constructor, reached through ButterKnife.bind,
 * looks up each id under source and throws if a view is missing or has another type, so the layout
 * must contain all thirteen. Only btnSet gets a listener, a debounced click that calls
 * onViewClicked with the clicked view. Its view is kept in a field so unbind can detach that
 * listener.
 */
package com.quabetia.gboxtools.roverOutConfig;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gboxTools.config.R;

public class roverOutconfig_ViewBinding implements Unbinder {
  private roverOutconfig target;

  private View viewBtnSet;

  public roverOutconfig_ViewBinding(final roverOutconfig target, View source) {
    this.target = target;

    View view;
    target.sp_ggaType = Utils.findRequiredViewAsType(source, R.id.sp_ggaType, "field 'sp_ggaType'", Spinner.class);
    target.sp_gstType = Utils.findRequiredViewAsType(source, R.id.sp_gstType, "field 'sp_gstType'", Spinner.class);
    target.sp_rmcType = Utils.findRequiredViewAsType(source, R.id.sp_rmcType, "field 'sp_rmcType'", Spinner.class);
    target.sp_vtgType = Utils.findRequiredViewAsType(source, R.id.sp_vtgType, "field 'sp_vtgType'", Spinner.class);
    target.sp_gsvType = Utils.findRequiredViewAsType(source, R.id.sp_gsvType, "field 'sp_gsvType'", Spinner.class);
    target.sp_gsaType = Utils.findRequiredViewAsType(source, R.id.sp_gsaType, "field 'sp_gsaType'", Spinner.class);
    target.sp_bestpos = Utils.findRequiredViewAsType(source, R.id.sp_bestpos, "field 'sp_bestpos'", Spinner.class);
    target.sp_headinga = Utils.findRequiredViewAsType(source, R.id.sp_headinga, "field 'sp_headinga'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.btnSet, "field 'btnSet' and method 'onViewClicked'");
    target.btnSet = Utils.castView(view, R.id.btnSet, "field 'btnSet'", Button.class);
    viewBtnSet = view;
    // The debouncing listener ignores clicks until the main thread resets it, so a quick double
    // press sends one command.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.llGngga = Utils.findRequiredViewAsType(source, R.id.llGngga, "field 'llGngga'", LinearLayout.class);
    target.llGngst = Utils.findRequiredViewAsType(source, R.id.llGngst, "field 'llGngst'", LinearLayout.class);
    target.llBestpos = Utils.findRequiredViewAsType(source, R.id.llBestpos, "field 'llBestpos'", LinearLayout.class);
    target.llHeadinga = Utils.findRequiredViewAsType(source, R.id.llHeadinga, "field 'llHeadinga'", LinearLayout.class);
  }

  @Override
  public void unbind() {
      roverOutconfig target = this.target;
      // Unbinding twice throws, since target is nulled on the first call; the fields are then
      // cleared so the activity no longer holds its view references.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      this.target = null;

      target.sp_ggaType = null;
      target.sp_gstType = null;
      target.sp_rmcType = null;
      target.sp_vtgType = null;
      target.sp_gsvType = null;
      target.sp_gsaType = null;
      target.sp_bestpos = null;
      target.sp_headinga = null;
      target.btnSet = null;
      target.llGngga = null;
      target.llGngst = null;
      target.llBestpos = null;
      target.llHeadinga = null;

      // Removing the listener stops the button from calling back into the unbound activity.
      viewBtnSet.setOnClickListener(null);
      viewBtnSet = null;
  }
}
