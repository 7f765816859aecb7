/*
 * Binds set4gApn's three edit fields, button, SIM type spinner and three layout rows, and wires
 * two callbacks: button clicks go through a debouncing listener to onViewbtnSetClicked with the
 * clicked view, and spinner selections call onItemSelected_sp_sim_type with the position. unbind
 * nulls every field, detaches both listeners and throws if it has already been called.
 */
package com.quabetia.gboxtools.baseConfig;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gboxTools.config.R;

public class set4gApn_ViewBinding implements Unbinder {
    /**
     * Cleared first in unbind, so a second call throws instead of touching fields that are already
     * null.
     */
    private set4gApn target;

    /**
     * The two views whose listeners unbind must remove, kept separately because the activity
     * fields are nulled before the listeners are detached.
     */
    private View viewBtnSet;
    private View viewSpSimType;


    public set4gApn_ViewBinding(final set4gApn activity, View source) {
        target = activity;
        activity.et_SimApn = Utils.findRequiredViewAsType(source, R.id.et_SimApn, "field 'et_SimApn'", EditText.class);
        activity.et_Simuser = Utils.findRequiredViewAsType(source, R.id.et_Simuser, "field 'et_Simuser'", EditText.class);
        activity.et_Simpw = Utils.findRequiredViewAsType(source, R.id.et_Simpw, "field 'et_Simpw'", EditText.class);
        View view;
        // The required lookup throws when the id is missing, naming both the field and the method
        // in its message.
        view = Utils.findRequiredView(source, R.id.btnSet, "field 'btnSet' and method 'onViewbtnSetClicked'");
        activity.btnSet = Utils.castView(view, R.id.btnSet, "field 'btnSet'", Button.class);
        viewBtnSet = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                activity.onViewbtnSetClicked(clicked);
            }
        });
        // The spinner is fetched as a plain View, cast for the field, and the same reference is
        // then cast to AdapterView to attach the selection listener.
        view = Utils.findRequiredView(source, R.id.sp_sim_type, "field 'sp_sim_type' and method 'onItemSelected_sp_sim_type'");
        activity.sp_sim_type = Utils.castView(view, R.id.sp_sim_type, "field 'sp_sim_type'", Spinner.class);
        viewSpSimType = view;
        ((AdapterView<?>)view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                activity.onItemSelected_sp_sim_type(position);
            }

            // A cleared selection is ignored, so the rows keep their last visibility.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        activity.llNOAPN = Utils.findRequiredViewAsType(source, R.id.llNOAPN, "field 'llNOAPN'", LinearLayout.class);
        activity.llNOUSERNAME = Utils.findRequiredViewAsType(source, R.id.llNOUSERNAME, "field 'llNOUSERNAME'", LinearLayout.class);
        activity.llNOPW = Utils.findRequiredViewAsType(source, R.id.llNOPW, "field 'llNOPW'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        set4gApn activity = target;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        activity.et_SimApn = null;
        activity.et_Simuser = null;
        activity.et_Simpw = null;
        activity.btnSet = null;
        activity.sp_sim_type = null;
        activity.llNOAPN = null;
        activity.llNOUSERNAME = null;
        activity.llNOPW = null;

        viewBtnSet.setOnClickListener(null);
        viewBtnSet = null;

        ((AdapterView<?>)viewSpSimType).setOnItemSelectedListener(null);
        viewSpSimType = null;
    }
}
