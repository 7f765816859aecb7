/*
 * Connects BaseConfig's fields and handlers to views in the given layout. Each required view is
 * looked up by id and cast to its field type, and the lookup fails when the view is missing or has
 * the wrong type. Button clicks pass through a debouncing listener to onViewbtnSetClicked, and
 * spinner selections are forwarded to onItemSelected_sp_transfer. unbind reverses all of this.
 */
package com.quabetia.gboxtools.baseConfig;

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

public class BaseConfig_ViewBinding implements Unbinder {
    private BaseConfig target;

    /**
     * Kept so that unbind can detach the selection listener after the field has been nulled.
     */
    private View spinnerView;
    private View btnSetView;

    public BaseConfig_ViewBinding(BaseConfig target, View source) {
	this.target = target;

	target.etIP = Utils.findRequiredViewAsType(source, R.id.etIP, "field 'etIP'", EditText.class);
	target.etPort = Utils.findRequiredViewAsType(source, R.id.etPort, "field 'etPort'", EditText.class);
	target.etUserName = Utils.findRequiredViewAsType(source, R.id.etUserName, "field 'etUserName'", EditText.class);
	target.etPassWord = Utils.findRequiredViewAsType(source, R.id.etPassWord, "field 'etPassWord'", EditText.class);
	View view;
	view = Utils.findRequiredView(source, R.id.btnSet, "field 'btnSet' and method 'onViewbtnSetClicked'");
	target.btnSet = Utils.castView(view, R.id.btnSet, "field 'btnSet'", Button.class);
	btnSetView = view;
	// The debouncing listener drops rapid repeat taps, so a quick double tap does not post the SET
	// command twice.
	view.setOnClickListener(new DebouncingOnClickListener() {
	    @Override
	    public void doClick(View shortcutIn) {
		target.onViewbtnSetClicked(shortcutIn);
	    }
	});
	target.etPoint = Utils.findRequiredViewAsType(source, R.id.etPoint, "field 'etPoint'", EditText.class);
	view = Utils.findRequiredView(source, R.id.sp_transfer, "field 'sp_transfer' and method 'onItemSelected_sp_transfer'");
	target.sp_transfer = Utils.castView(view, R.id.sp_transfer, "field 'sp_transfer'", Spinner.class);
	spinnerView = view;
	((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    @Override
	    public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
		target.onItemSelected_sp_transfer(position);
	    }

	    @Override
	    public void onNothingSelected(AdapterView<?> parent) {

	    }
	});

	target.llNoCaster = Utils.findRequiredViewAsType(source, R.id.llNoCaster, "field 'llNoCaster'", LinearLayout.class);
	target.llNo4G = Utils.findRequiredViewAsType(source, R.id.llNo4G, "field 'llNo4G'", LinearLayout.class);
	target.tvDevSN = Utils.findRequiredViewAsType(source, R.id.tv_devSN, "field 'tvDevSN'", TextView.class);
	target.llNoSN = Utils.findRequiredViewAsType(source, R.id.llNoSN, "field 'llNoSN'", LinearLayout.class);
	target.etNote = Utils.findRequiredViewAsType(source, R.id.etNote, "field 'etNote'", TextView.class);
    }

    /**
     * A second call throws, because target is nulled on the first call. Fields are nulled and both
     * listeners detached so the views no longer reach the activity.
     */
    @Override
    public void unbind() {
	BaseConfig target = this.target;
	if (target == null) throw new IllegalStateException("Bindings already cleared.");
	this.target = null;

	target.etIP = null;
	target.etPort = null;
	target.etUserName = null;
	target.etPassWord = null;
	target.btnSet = null;
	target.etPoint = null;
	target.sp_transfer = null;
	target.llNoCaster = null;
	target.llNo4G = null;
	target.tvDevSN = null;
	target.llNoSN = null;
	target.etNote = null;
	btnSetView.setOnClickListener(null);
	btnSetView = null;
	((AdapterView<?>) spinnerView).setOnItemSelectedListener(null);
	spinnerView = null;

    }
}
