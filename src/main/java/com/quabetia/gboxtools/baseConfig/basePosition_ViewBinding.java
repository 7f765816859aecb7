/*
 * Binds basePosition's five fields by view id and sends debounced button clicks to
 * onViewbtnSetClicked. unbind nulls the fields, removes the click listener, and throws if it is
 * called twice.
 */
package com.quabetia.gboxtools.baseConfig;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gboxTools.config.R;

public class basePosition_ViewBinding implements Unbinder {
  private basePosition target;

  private View btnSetView;

  public basePosition_ViewBinding(final basePosition target, View source) {
    this.target = target;

    View view;
    target.etLat = Utils.findRequiredViewAsType(source, R.id.etLat, "field 'etLat'", EditText.class);
    target.etLon = Utils.findRequiredViewAsType(source, R.id.etLon, "field 'etLon'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnSet, "field 'btnSet' and method 'onViewbtnSetClicked'");
    target.btnSet = Utils.castView(view, R.id.btnSet, "field 'btnSet'", Button.class);
    btnSetView = view;
    // Rapid repeat taps are dropped, so a double tap does not send the SET command twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewbtnSetClicked(clicked);
      }
    });
    target.etAlt = Utils.findRequiredViewAsType(source, R.id.etAlt, "field 'etAlt'", EditText.class);
    target.tvNote = Utils.findRequiredViewAsType(source, R.id.tvNote, "field 'tvNote'", TextView.class);
  }

    @Override
    public void unbind() {
	basePosition target = this.target;
	if (target == null) throw new IllegalStateException("Bindings already cleared.");
	this.target = null;

	target.etLat = null;
	target.etLon = null;
	target.btnSet = null;
	target.etAlt = null;
	target.tvNote = null;

	// The kept view reference lets the listener be removed after target.btnSet has already been
	// nulled.
	btnSetView.setOnClickListener(null);
	btnSetView = null;

    }
}
