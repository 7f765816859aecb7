/*
 * Connects UploadData's fields to views looked up by id in the given root view, and forwards the
 * set button's clicks and the two spinners' selections to the activity's handler methods.
 * ButterKnife.bind(this) in the activity's onCreate constructs it with the content view. It keeps
 * the activity and the three listened views, so unbind can null every field and detach every
 * listener. The binding has to be undone before the activity's views are dropped, and it can only
 * be undone once.
 */
package com.quabetia.gboxtools.uploaddata;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gboxTools.config.R;

public class UploadData_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; a second unbind finds it null and throws.
     */
    private UploadData target;
    private View btnSetView;
    private View freqSpinnerView;
    private View typeSpinnerView;

    /**
     * Assigns each field straight into the activity's package-visible fields, so field names must
     * match those in UploadData.
     */
    public UploadData_ViewBinding(final UploadData uploadData, View view) {
        this.target = uploadData;
        // findRequiredViewAsType throws when the id is absent from the layout or the view is not
        // of the given class; the quoted text names the field in that error.
        uploadData.etIP = Utils.findRequiredViewAsType(view, R.id.etIP, "field 'etIP'", EditText.class);
        uploadData.etPort = Utils.findRequiredViewAsType(view, R.id.etPort, "field 'etPort'", EditText.class);

        View view2 = Utils.findRequiredView(view, R.id.btnSet, "field 'btnSet' and method 'onViewbtnSetClicked'");
        uploadData.btnSet = Utils.castView(view2, R.id.btnSet, "field 'btnSet'", Button.class);
        this.btnSetView = view2;
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not post the
        // command pair twice.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View view) {
                uploadData.onViewbtnSetClicked(view);
            }
        });

        // Spinners report their initial selection after layout, so this handler also runs once
        // when the screen first appears.
        View viewSpinner = Utils.findRequiredView(view, R.id.sp_uploaddata_freq, "field 'sp_uploaddata_freq' and method 'onItemSelected_sp_uploaddata_freq'");
        uploadData.sp_uploaddata_freq = Utils.castView(viewSpinner, R.id.sp_uploaddata_freq, "field 'sp_uploaddata_freq'", Spinner.class);
        this.freqSpinnerView = viewSpinner;
        ((AdapterView) viewSpinner).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Only the position is forwarded; the adapter view, item view and row id are dropped.
            @Override // android.widget.AdapterView.OnItemSelectedListener
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                uploadData.onItemSelected_sp_uploaddata_freq(i);
            }

            // Nothing happens when the selection is cleared, so the visible groups stay as last
            // set.
            @Override // android.widget.AdapterView.OnItemSelectedListener
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        uploadData.sp_uploaddata_format = Utils.findRequiredViewAsType(view, R.id.sp_uploaddata_format, "field 'sp_uploaddata_format'", Spinner.class);
        View viewSpinner2 = Utils.findRequiredView(view, R.id.sp_uploaddata_type, "field 'sp_uploaddata_type' and method 'onItemSelected_sp_uploaddata_type'");
        uploadData.sp_uploaddata_type = Utils.castView(viewSpinner2, R.id.sp_uploaddata_type, "field 'sp_uploaddata_type'", Spinner.class);
        this.typeSpinnerView = viewSpinner2;
        ((AdapterView) viewSpinner2).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override // android.widget.AdapterView.OnItemSelectedListener
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                uploadData.onItemSelected_sp_uploaddata_type(i);
            }

            @Override // android.widget.AdapterView.OnItemSelectedListener
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The remaining views have no listeners and are only looked up and cast.
        uploadData.llNoPort = Utils.findRequiredViewAsType(view, R.id.llNoPort, "field 'llNoPort'", LinearLayout.class);
        uploadData.llNoIP = Utils.findRequiredViewAsType(view, R.id.llNoIP, "field 'llNoIP'", LinearLayout.class);
        uploadData.llMqtt = Utils.findRequiredViewAsType(view, R.id.llMqtt, "field 'llMqtt'", LinearLayout.class);
        uploadData.llUserPw = Utils.findRequiredViewAsType(view, R.id.llUserPw, "field 'llUserPw'", LinearLayout.class);
        uploadData.etPubTopic = Utils.findRequiredViewAsType(view, R.id.etPubTopic, "field 'etPubTopic'", EditText.class);
        uploadData.etSubTopic = Utils.findRequiredViewAsType(view, R.id.etSubTopic, "field 'etSubTopic'", EditText.class);
        uploadData.etUsername = Utils.findRequiredViewAsType(view, R.id.etUsername, "field 'etUsername'", EditText.class);
        uploadData.etPassword = Utils.findRequiredViewAsType(view, R.id.etPassword, "field 'etPassword'", EditText.class);
        uploadData.etClientId = Utils.findRequiredViewAsType(view, R.id.etClientId, "field 'etClientId'", EditText.class);
        uploadData.etPackets = Utils.findRequiredViewAsType(view, R.id.etPackets, "field 'etPackets'", TextView.class);
        uploadData.etSta = Utils.findRequiredViewAsType(view, R.id.etSta, "field 'etSta'", TextView.class);
        uploadData.etMsg = Utils.findRequiredViewAsType(view, R.id.etMsg, "field 'etMsg'", TextView.class);
        uploadData.llDataformat = Utils.findRequiredViewAsType(view, R.id.llDataformat, "field 'llDataformat'", LinearLayout.class);
        uploadData.llAlarmStr = Utils.findRequiredViewAsType(view, R.id.llAlarmStr, "field 'llAlarmStr'", LinearLayout.class);
        uploadData.etAlarmStr = Utils.findRequiredViewAsType(view, R.id.etAlarmStr, "field 'etAlarmStr'", EditText.class);
        uploadData.etNote = Utils.findRequiredViewAsType(view, R.id.etNote, "field 'etNote'", TextView.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        UploadData uploadData = this.target;
        // Guards against unbinding twice.
        if (uploadData == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        uploadData.etIP = null;
        uploadData.etPort = null;
        uploadData.btnSet = null;
        uploadData.sp_uploaddata_freq = null;
        uploadData.sp_uploaddata_format = null;
        uploadData.sp_uploaddata_type = null;
        uploadData.llNoPort = null;
        uploadData.llNoIP = null;
        uploadData.llMqtt = null;
        uploadData.llUserPw = null;
        uploadData.etPubTopic = null;
        uploadData.etSubTopic = null;
        uploadData.etUsername = null;
        uploadData.etPassword = null;
        uploadData.etClientId = null;
        uploadData.etPackets = null;
        uploadData.etSta = null;
        uploadData.etMsg = null;
        uploadData.llDataformat = null;
        uploadData.llAlarmStr = null;
        uploadData.etAlarmStr = null;
        uploadData.etNote = null;
        // Detaching the listeners keeps the views from calling into an activity whose fields are
        // now null.
        this.btnSetView.setOnClickListener(null);
        this.btnSetView = null;
        ((AdapterView) this.freqSpinnerView).setOnItemSelectedListener(null);
        this.freqSpinnerView = null;
        ((AdapterView) this.typeSpinnerView).setOnItemSelectedListener(null);
        this.typeSpinnerView = null;
    }
}
