/*
 * Connects mode's fields and handlers to the views of its layout and detaches them on unbind.
 * btnSet gets a debounced click listener that calls onViewClicked, both radio buttons get plain
 * checked-change listeners that call onRadioCheck, and rg_mode is only looked up. Each required
 * lookup throws if the id is absent or the view has another type. The three views that carry
 * listeners are kept in fields so unbind can remove those listeners.
 */
package com.quabetia.gboxtools.mode;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gboxTools.config.R;

public class mode_ViewBinding implements Unbinder {
  private mode target;

  private View viewBtnSet;

  private View viewRadioRover;
  private View viewRadioBase;

  public mode_ViewBinding(final mode target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnSet, "field 'btnSet' and method 'onViewClicked'");
    target.btnSet = Utils.castView(view, R.id.btnSet, "field 'btnSet'", Button.class);
    viewBtnSet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_rover, "field 'radio_rover' and method 'onRadioCheck'");
    target.radio_rover = Utils.castView(view, R.id.radio_rover, "field 'radio_rover'", RadioButton.class);
    // The listener set next is not debounced, so every checked change, including those caused by
    // rg_mode.check in restoreMode, reaches onRadioCheck.
    viewRadioRover = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onRadioCheck(button, checked);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_base, "field 'radio_base' and method 'onRadioCheck'");
    target.radio_base = Utils.castView(view, R.id.radio_base, "field 'radio_base'", RadioButton.class);
    viewRadioBase = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onRadioCheck(button, checked);
      }
    });
    target.rg_mode = Utils.findRequiredViewAsType(source, R.id.rg_mode, "field 'rg_mode'", RadioGroup.class);
  }

  @Override
  public void unbind() {
    mode target = this.target;
    // Calling unbind twice throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSet = null;
    target.radio_rover = null;
    target.radio_base = null;
    target.rg_mode = null;

      // Listeners are removed after the fields are nulled; the radio views are cast back to
      // CompoundButton so their checked-change listeners can be cleared.
      viewBtnSet.setOnClickListener(null);
      viewBtnSet = null;
      ((CompoundButton) viewRadioRover).setOnCheckedChangeListener(null);
      viewRadioRover = null;
      ((CompoundButton) viewRadioBase).setOnCheckedChangeListener(null);
      viewRadioBase = null;
    }
}
