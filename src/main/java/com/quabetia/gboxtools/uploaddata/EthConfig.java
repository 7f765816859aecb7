/*
 * Shows and edits a device's Ethernet address settings, two link selections and a DTU switch with
 * two IO options, exchanging text commands through App's event bus. onCreate binds the views,
 * registers for events, raises App command flag/value pairs and fills every widget from App's
 * stored fields. Each user action posts an "AT+...=SET" string as a SendCommandEvent and sets a
 * pending flag. onEventDateInput then looks for the echoed OK or ERROR reply and, on OK, copies
 * the widget values into App. UiUpdateEvent types 18 to 21 repaint the matching group from App,
 * and onDestroy unregisters.
 */
package com.quabetia.gboxtools.uploaddata;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.gboxTools.config.R;
import com.quabetia.gboxtools.base.App;
import com.quabetia.gboxtools.event.SendCommandEvent;
import com.quabetia.gboxtools.event.DataInputEvent;
import com.quabetia.gboxtools.event.UiUpdateEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EthConfig extends AppCompatActivity {
  @BindView(R.id.sp_ipassign)
  Spinner sp_ipassign;
  @BindView(R.id.etIp)
  EditText etIp;
  @BindView(R.id.etSubmask)
  EditText etSubmask;
  @BindView(R.id.etGateway)
  EditText etGateway;
  @BindView(R.id.btnSetIp)
  Button btnSetIp;
  @BindView(R.id.etDbPackets)
  TextView etDbPackets;
  @BindView(R.id.etDbSta)
  TextView etDbSta;
  @BindView(R.id.etNtripSize)
  TextView etNtripSize;
  @BindView(R.id.etNtripSta)
  TextView etNtripSta;
  @BindView(R.id.etEthSta)
  TextView etEthSta;
  @BindView(R.id.sp_cors)
  Spinner sp_cors;
  @BindView(R.id.sp_updata)
  Spinner sp_updata;
  @BindView(R.id.btnSetLink)
  Button btnSetLink;
  @BindView(R.id.llIpSet)
  LinearLayout llIpSet;
  @BindView(R.id.switch_dtu)
  Switch switch_dtu;
  @BindView(R.id.cb_io1)
  CheckBox cb_io1;
  @BindView(R.id.cb_io2)
  CheckBox cb_io2;
  /**
   * Each flag is set right after its command is posted and cleared once an OK or ERROR reply for
   * that command is seen; while it is false, replies for that command are ignored.
   */
  boolean ipSetPending = false;
  boolean linkSetPending = false;
  boolean dtuSetPending = false;

  /**
   * App.ethNetType is both the spinner position and the visibility switch, so the address block
   * matches the stored mode before the spinner's own listener fires.
   */
  private void applyIpState() {
    setIpFieldsVisible(App.ethNetType);
    sp_ipassign.setSelection(App.ethNetType);
    etIp.setText(App.ethIp);
    etSubmask.setText(App.ethSubmask);
    etGateway.setText(App.ethGateway);
  }

  private void applyLinkState() {
    sp_cors.setSelection(App.netLinkState);
    sp_updata.setSelection(App.netLinkSign);
  }

  private void applyDtuState() {
    // Only a stored value of exactly 1 checks a control; 0 or any other value leaves it unchecked.
    boolean dtuEnabled = App.dtuType == 1;
    boolean io1Enabled = App.dtuParm2 == 1;
    boolean io2Enabled = App.dtuParm3 == 1;
    switch_dtu.setChecked(dtuEnabled);
    cb_io1.setChecked(io1Enabled);
    cb_io2.setChecked(io2Enabled);
  }

  private void refreshStatus() {
    // ethStateCode is consulted only when App.ethStateMode is nonzero. Unknown codes show the raw
    // result.
    if (App.ethStateMode == 0) {
      etEthSta.setText(getString(R.string.eth_init_0));
    } else {
      switch (App.ethStateCode) {
        case 0:
          etEthSta.setText(getString(R.string.eth_init_1));
          break;
        case 1:
          etEthSta.setText(getString(R.string.eth_init_2));
          break;
        case 2:
          etEthSta.setText(getString(R.string.eth_init_3) + ":" + App.ethStateLabel);
          break;
        default:
          etEthSta.setText("res=" + App.ethStateMode);
          break;
      }
    }

    // Units are appended with no space, so a value of 12 shows as "12packets".
    etDbPackets.setText(App.ethStateValue + "packets");
    etDbSta.setText(App.ethDiffConnText);
    etNtripSize.setText(App.ethFlowText + "kB");
    etNtripSta.setText(App.ethDiffText);
  }

  private void setIpFieldsVisible(int netType) {
    // Position 0 hides the address, mask and gateway fields; this matches onViewbtnSetIpClicked,
    // which sends no addresses for position 0.
    llIpSet.setVisibility(netType == 0 ? View.GONE : View.VISIBLE);
  }

  @OnItemSelected(R.id.sp_ipassign)
  void onItemSelected_sp_ipassign(int i) {
    setIpFieldsVisible(i);
  }

  private void onLinkReady() {

  }

  private void onIpReady() {}

  /**
   * Widgets are filled from App before the status texts, all from whatever App holds at this
   * moment.
   */
  private void loadAllState() {
    applyIpState();
    applyLinkState();
    applyDtuState();
    onIpReady();
    refreshStatus();
  }

  private boolean isValidIp(String ip) {
    String pattern =
            "^(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.((25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){2}(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";
    return ip.matches(pattern);
  }

  /**
   * The home button is shown as an up arrow; onOptionsItemSelected answers it by finishing the
   * activity.
   */
  void setupActionBar() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayShowHomeEnabled(false);
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setupActionBar();
    setContentView(R.layout.ethconfig);
    ButterKnife.bind(this);
    // Registration comes before the command flags are raised so that replies and UI updates
    // produced afterwards reach this activity.
    App.eventBus.register(this);
    Log.d("Ethernet1", "onCreate");
    // These flag/value pairs are only written here; this class never reads them back.
    App.cmd_eth_net_flag = true;
    App.cmd_eth_net_value = 2;

    App.cmd_netlink_flag = true;
    App.cmd_netlink_value = 3;
    App.cmd_eth_state_flag = true;
    App.cmd_eth_state_value = 43200;
    App.cmd_dtu_flag = true;
    App.cmd_dtu_value = 3;
    // The widgets show App's current values until a UiUpdateEvent or an OK reply replaces them.
    loadAllState();

    onLinkReady();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Unregistering stops further events from reaching this destroyed activity and its views.
    App.eventBus.unregister(this);
    // Only App.cmd_eth_state_flag and its value are reset here. The other App flags set in onCreate
    // keep their values.
    App.cmd_eth_state_flag = false;
    App.cmd_eth_state_value = 0;
  }

 @Override
   public boolean onOptionsItemSelected(MenuItem item) {
     switch (item.getItemId()) {
       case android.R.id.home:
         finish();
         return true;
     }
     return super.onOptionsItemSelected(item);
   }

  /**
   * Each reply is looked for with both "\r\n" and "\n" line endings inside one event's data, so a
   * reply split across two events is not matched. The OK and ERROR checks both run on the same
   * data, so a chunk containing both shows two toasts.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventDateInput(DataInputEvent event  ) {
    int startIndex;
    if (ipSetPending) {
      startIndex = event.data.indexOf("AT+ETH_NET=SET\r\nOK\r\n");
      int startIndex2 = event.data.indexOf("AT+ETH_NET=SET\nOK\n");
      if (startIndex >= 0 || startIndex2 >= 0) {
        // The values stored are those on screen when the reply arrives, not necessarily those
        // present when the command was sent.
        App.ethNetType = sp_ipassign.getSelectedItemPosition();
        // Position 0 leaves App's stored address, mask and gateway unchanged; spaces are stripped
        // the same way as in the sent command.
        if (App.ethNetType != 0) {
          App.ethIp = etIp.getText().toString().replace(" ", "");
          App.ethSubmask = etSubmask.getText().toString().replace(" ", "");
          App.ethGateway = etGateway.getText().toString().replace(" ", "");
        }
        Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
        ipSetPending = false;
      }
      startIndex = event.data.indexOf("AT+ETH_NET=SET\r\nERROR\r\n");
      int errorIndex2 = event.data.indexOf("AT+ETH_NET=SET\nERROR\n");
      if (startIndex >= 0 || errorIndex2 >= 0) {
        Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
        ipSetPending = false;
      }
    }
    if (linkSetPending) {
      startIndex = event.data.indexOf("AT+NET_LINK=SET\r\nOK\r\n");
      int startIndex2 = event.data.indexOf("AT+NET_LINK=SET\nOK\n");
      if (startIndex >= 0 || startIndex2 >= 0) {
        App.netLinkState = sp_cors.getSelectedItemPosition();
        App.netLinkSign = sp_updata.getSelectedItemPosition();
        Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
        linkSetPending = false;
      }
      startIndex = event.data.indexOf("AT+NET_LINK=SET\r\nERROR\r\n");
      int errorIndex2 = event.data.indexOf("AT+NET_LINK=SET\nERROR\n");
      if (startIndex >= 0 || errorIndex2 >= 0) {
        Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
        linkSetPending = false;
      }
    }
    if (dtuSetPending) {
      startIndex = event.data.indexOf("AT+DTU=SET\r\nOK\r\n");
      int startIndex2 = event.data.indexOf("AT+DTU=SET\nOK\n");
      if (startIndex >= 0 || startIndex2 >= 0) {
        // Checked controls are stored as 1 and unchecked ones as 0, the same encoding
        // applyDtuState reads back.
        int dtuType = switch_dtu.isChecked() ? 1 : 0;
        int dtuParm2 = cb_io1.isChecked() ? 1 : 0;
        int dtuParm3 = cb_io2.isChecked() ? 1 : 0;
        App.dtuType = dtuType;
        App.dtuParm2 = dtuParm2;
        App.dtuParm3 = dtuParm3;
        Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
        dtuSetPending = false;
      }
      startIndex = event.data.indexOf("AT+DTU=SET\r\nERROR\r\n");
      int errorIndex2 = event.data.indexOf("AT+DTU=SET\nERROR\n");
      if (startIndex >= 0 || errorIndex2 >= 0) {
        Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
        dtuSetPending = false;
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventUpdateUi(UiUpdateEvent event) {
    // Type 18 repaints the address fields, 20 the link spinners, 21 the DTU controls and 19 the
    // status texts; any other type changes nothing.
    if (18 == event.type) {
      applyIpState();
      onIpReady();
    }
    if (20 == event.type) {
      applyLinkState();
    }
    if (21 == event.type) {
      applyDtuState();
    }
    if (19 == event.type) {
      refreshStatus();
    }
  }

  @OnClick({R.id.switch_dtu, R.id.cb_io1, R.id.cb_io2})
  public void onViewClickedIo1() {

    // A click on any of the three controls sends all three states; with the switch on, IO1 off and
    // IO2 on this is "AT+DTU=SET,1,0,1\r\n".
    String sendstr = "AT+DTU=SET,"
            + (switch_dtu.isChecked() ? 1 : 0) + ","
            + (cb_io1.isChecked() ? 1 : 0) + ","
            + (cb_io2.isChecked() ? 1 : 0) + "\r\n";
    App.eventBus.post(new SendCommandEvent(sendstr));
    dtuSetPending = true;
  }

  @OnClick(R.id.btnSetIp)
  public void onViewbtnSetIpClicked(View view) {
    int selectedItemPosition = sp_ipassign.getSelectedItemPosition();
    String sendstr;
    // Position 0 sends "AT+ETH_NET=SET,0\r\n" with no addresses and skips validation.
    if (selectedItemPosition == 0) {
      sendstr = "AT+ETH_NET=SET," + selectedItemPosition;
    } else {

      // Checked in order address, mask, gateway; the first invalid one shows its toast and returns
      // without sending or setting ipSetPending.
      if (!isValidIp(etIp.getText().toString())) {
        Toast.makeText(this, R.string.wifi_titlt_ipfail, Toast.LENGTH_SHORT).show();
        return;
      }

      if (!isValidIp(etSubmask.getText().toString())) {
        Toast.makeText(this, R.string.wifi_titlt_submaskfail, Toast.LENGTH_SHORT).show();
        return;
      }

      if (!isValidIp(etGateway.getText().toString())) {
        Toast.makeText(this, R.string.wifi_titlt_gatewayfail, Toast.LENGTH_SHORT).show();
        return;
      }

      sendstr =
              "AT+ETH_NET=SET,"
                      + selectedItemPosition
                      + ","
                      + etIp.getText().toString().replace(" ", "")
                      + ","
                      + etSubmask.getText().toString().replace(" ", "")
                      + ","
                      + etGateway.getText().toString().replace(" ", "");
    }
    sendstr  += "\r\n";
    App.eventBus.post(new SendCommandEvent(sendstr));
    ipSetPending = true;
  }

  @OnClick(R.id.btnSetLink)
  public void onViewbtnSetLinkClicked(View view) {
    // Sends both spinner positions, for example "AT+NET_LINK=SET,2,0\r\n" for positions 2 and 0.
    String sendstr =
            "AT+NET_LINK=SET,"
                    + sp_cors.getSelectedItemPosition()
                    + ","
                    + sp_updata.getSelectedItemPosition() + "\r\n";
    App.eventBus.post(new SendCommandEvent(sendstr));
    linkSetPending = true;
  }
}
