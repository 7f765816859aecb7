/*
 * Binds radioconfig's four spinners and its button from the inflated layout, and routes button
 * clicks to onViewClicked through a debouncing listener. The constructor assigns every field;
 * unbind reverses this by nulling the fields and detaching the click listener, and it throws if
 * called twice.
 */
package com.quabetia.gboxtools.baseConfig;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gboxTools.config.R;

public class radioconfig_ViewBinding implements Unbinder {
    /**
     * Null after unbind; the null check there is what detects a second call.
     */
    private radioconfig target;

    /**
     * Kept so unbind can detach the click listener from the same view.
     */
    private View viewBtnPowerset1;


    public radioconfig_ViewBinding(final radioconfig activity, View source) {
        target = activity;
        // The required lookups throw if the layout lacks the id or the view has another type, so a
        // layout mismatch fails at bind time.
        activity.sp_rate = Utils.findRequiredViewAsType(source, R.id.sp_rate, "field 'sp_rate'", Spinner.class);
        activity.sp_freq = Utils.findRequiredViewAsType(source, R.id.sp_freq, "field 'sp_freq'", Spinner.class);
        activity.sp_type = Utils.findRequiredViewAsType(source, R.id.sp_type, "field 'sp_type'", Spinner.class);
        activity.sp_powertype = Utils.findRequiredViewAsType(source, R.id.sp_powertype, "field 'sp_powertype'", Spinner.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btn_powerset1, "field 'btn_powerset1' and method" +
            " 'onViewClicked'");
        activity.btn_powerset1 = Utils.castView(view, R.id.btn_powerset1, "field 'btn_powerset1'", Button.class);
        viewBtnPowerset1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                activity.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        radioconfig activity = target;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        activity.sp_rate = null;
        activity.sp_freq = null;
        activity.sp_type = null;
        activity.sp_powertype = null;
        activity.btn_powerset1 = null;

        viewBtnPowerset1.setOnClickListener(null);
        viewBtnPowerset1 = null;
    }
}
