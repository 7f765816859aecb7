/*
 * Wires EthConfig's annotated fields and handlers to its layout. The constructor looks up each
 * view by id in the source view, casts it and stores it in the activity's package-visible fields,
 * and attaches listeners that forward to the activity's handler methods. The views that carry
 * listeners are also kept here so unbind can detach them. unbind clears every field and listener
 * and may run only once per instance.
 */
package com.quabetia.gboxtools.uploaddata;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gboxTools.config.R;

public class EthConfig_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a later unbind sees null and throws.
   */
  private EthConfig target;

  /**
   * Kept only so unbind can remove the listeners attached to these views.
   */
  private View spIpAssignView;
  private View btnSetIpView;
  private View btnSetLinkView;
  private View switchDtuView;
  private View cbIo1View;
  private View cbIo2View;

  public EthConfig_ViewBinding(EthConfig target, View source) {
    this.target = target;
    target.llIpSet = Utils.findRequiredViewAsType(source, R.id.llIpSet, "field 'llIpSet'", LinearLayout.class);

    // The description string goes into the error raised when the view is missing or has the wrong
    // type.
    View spIpAssign = Utils.findRequiredView(source, R.id.sp_ipassign, "field 'sp_ipassign' and method 'onItemSelected_sp_ipassign'");
    target.sp_ipassign = Utils.castView(spIpAssign, R.id.sp_ipassign, "field 'sp_ipassign'", Spinner.class);
    this.spIpAssignView = spIpAssign;
    ((AdapterView<?>)spIpAssign).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        target.onItemSelected_sp_ipassign(position);
      }


      // Clearing the selection does nothing, so the address block keeps its last visibility.
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }

      });

    target.etIp = Utils.findRequiredViewAsType(source, R.id.etIp, "field 'etIp'", EditText.class);
    target.etSubmask = Utils.findRequiredViewAsType(source, R.id.etSubmask, "field 'etSubmask'", EditText.class);
    target.etGateway = Utils.findRequiredViewAsType(source, R.id.etGateway, "field 'etGateway'", EditText.class);

    View btnSetIp = Utils.findRequiredView(source, R.id.btnSetIp, "field 'btnSetIp' and method 'onViewbtnSetIpClicked'");
    target.btnSetIp = Utils.castView(btnSetIp, R.id.btnSetIp, "field 'btnSetIp'", Button.class);
    this.btnSetIpView = btnSetIp;
    // The debouncing listener collapses rapid repeat clicks, so a double tap posts the command
    // once.
    btnSetIp.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewbtnSetIpClicked(view);
      }
      });

    target.etDbPackets = Utils.findRequiredViewAsType(source, R.id.etDbPackets, "field 'etDbPackets'", TextView.class);
    target.etDbSta = Utils.findRequiredViewAsType(source, R.id.etDbSta, "field 'etDbSta'", TextView.class);
    target.etNtripSta = Utils.findRequiredViewAsType(source, R.id.etNtripSta, "field 'etNtripSta'", TextView.class);
    target.etNtripSize = Utils.findRequiredViewAsType(source, R.id.etNtripSize, "field 'etNtripSize'", TextView.class);
    target.etEthSta = Utils.findRequiredViewAsType(source, R.id.etEthSta, "field 'etEthSta'", TextView.class);
    target.sp_cors = Utils.findRequiredViewAsType(source, R.id.sp_cors, "field 'sp_cors'", Spinner.class);
    target.sp_updata = Utils.findRequiredViewAsType(source, R.id.sp_updata, "field 'sp_updata'", Spinner.class);

    View btnSetLink = Utils.findRequiredView(source, R.id.btnSetLink, "field 'btnSetLink' and method 'onViewbtnSetLinkClicked'");
    target.btnSetLink = Utils.castView(btnSetLink, R.id.btnSetLink, "field 'btnSetLink'", Button.class);
    this.btnSetLinkView = btnSetLink;
    btnSetLink.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewbtnSetLinkClicked(view);
      }
      });

    // The switch and both checkboxes forward to the same handler, which always sends all three
    // states together.
    View switchDtu = Utils.findRequiredView(source, R.id.switch_dtu, "field 'switch_dtu' and method 'onViewClickedIo1'");
    target.switch_dtu = Utils.castView(switchDtu, R.id.switch_dtu, "field 'switch_dtu'", Switch.class);
    this.switchDtuView = switchDtu;
    switchDtu.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClickedIo1();
      }
      });

    View cbIo1 = Utils.findRequiredView(source, R.id.cb_io1, "field 'cb_io1' and method 'onViewClickedIo1'");
    target.cb_io1 = Utils.castView(cbIo1, R.id.cb_io1, "field 'cb_io1'", CheckBox.class);
    this.cbIo1View = cbIo1;
    cbIo1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClickedIo1();
      }
      });

    View cbIo2 = Utils.findRequiredView(source, R.id.cb_io2, "field 'cb_io2' and method 'onViewClickedIo1'");
    target.cb_io2 = Utils.castView(cbIo2, R.id.cb_io2, "field 'cb_io2'", CheckBox.class);
    this.cbIo2View = cbIo2;
    cbIo2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClickedIo1();
      }
      });
  }

  @Override
  public void unbind() {
    EthConfig target = this.target;
    // Guards against a second unbind on the same instance.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so the binding can no longer reach the activity even though its
    // fields are cleared from the local copy.
    this.target = null;

    // Clearing the activity's view fields releases its references to the layout's views.
    target.llIpSet = null;
    target.sp_ipassign = null;
    target.etIp = null;
    target.etSubmask = null;
    target.etGateway = null;
    target.btnSetIp = null;
    target.etDbPackets = null;
    target.etDbSta = null;
    target.etNtripSta = null;
    target.etNtripSize = null;
    target.etEthSta = null;
    target.sp_cors = null;
    target.sp_updata = null;
    target.btnSetLink = null;
    target.switch_dtu = null;
    target.cb_io1 = null;
    target.cb_io2 = null;

    ((AdapterView<?>)this.spIpAssignView).setOnItemSelectedListener(null);
    this.spIpAssignView = null;
    // Each listener is removed before its reference is dropped, so the views no longer call into
    // the activity.
    this.btnSetIpView.setOnClickListener(null);
    this.btnSetIpView = null;
    this.btnSetLinkView.setOnClickListener(null);
    this.btnSetLinkView = null;
    this.switchDtuView.setOnClickListener(null);
    this.switchDtuView = null;
    this.cbIo1View.setOnClickListener(null);
    this.cbIo1View = null;
    this.cbIo2View.setOnClickListener(null);
    this.cbIo2View = null;
  }
}
