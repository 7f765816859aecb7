/*
 * Connects MockPosition's annotated fields and click handler to the views of its inflated layout,
 * and undoes that on unbind. The constructor, reached through ButterKnife.bind, looks up each id
 * under source and throws if a view is missing or has the wrong type. The checkbox view is kept in
 * a field so its listener can be removed later.
 */
package com.quabetia.gboxtools.mock;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gboxTools.config.R;

public class MockPosition_ViewBinding implements Unbinder {
  private MockPosition target;

  private View viewAppSelectMockPos;

  public MockPosition_ViewBinding(final MockPosition target, View source) {
    this.target = target;

    View view;
    target.tvSystemMockPositionStatus = Utils.findRequiredViewAsType(source, R.id.tv_system_mock_position_status, "field 'tvSystemMockPositionStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cb_app_select_mock_pos, "field 'cbAppSelectMockPos' and method 'onViewClicked'");
    target.cbAppSelectMockPos = Utils.castView(view, R.id.cb_app_select_mock_pos, "field 'cbAppSelectMockPos'", CheckBox.class);
    viewAppSelectMockPos = view;
    // The debouncing listener drops further clicks until the main thread resets it, so a quick
    // burst of taps runs onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.llappmockPos = Utils.findRequiredViewAsType(source, R.id.llappmockPos, "field 'llappmockPos'", LinearLayout.class);
    target.tvAppSelectMockPos = Utils.findRequiredViewAsType(source, R.id.tv_app_select_mock_pos, "field 'tvAppSelectMockPos'", TextView.class);
  }

  @Override
  public void unbind() {
    MockPosition target = this.target;
    // A second unbind throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSystemMockPositionStatus = null;
    target.cbAppSelectMockPos = null;
    target.llappmockPos = null;
    target.tvAppSelectMockPos = null;

    viewAppSelectMockPos.setOnClickListener(null);
    viewAppSelectMockPos = null;
  }
}
