/*
 * Screen that shows and edits a device's WiFi credentials and network-link choice by sending AT
 * commands through the app-wide event bus. onCreate binds the views, registers on App.eventBus,
 * raises several command flags in App and fills the widgets from App's static fields. The two set
 * buttons post a SendCommandEvent and mark a pending flag. onEventDateInput then scans incoming
 * data for the echoed command followed by OK or ERROR, shows a toast and, on OK, copies the
 * entered values back into App. UiUpdateEvent messages repaint parts of the screen from the same
 * App fields.
 */
package com.quabetia.gboxtools.uploaddata;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gboxTools.config.R;
import com.quabetia.gboxtools.base.App;
import com.quabetia.gboxtools.event.SendCommandEvent;
import com.quabetia.gboxtools.event.UiUpdateEvent;
import com.quabetia.gboxtools.event.DataInputEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WifiConfig extends androidx.appcompat.app.AppCompatActivity {
    @BindView(R.id.etSsid)
    EditText etSsid;
    @BindView(R.id.etPw)
    EditText etPw;
    @BindView(R.id.btnSet)
    Button btnSet;
    @BindView(R.id.etMqttPackets)
    TextView etMqttPackets;
    @BindView(R.id.etMqttSta)
    TextView etMqttSta;
    @BindView(R.id.etNtripSta)
    TextView etNtripSta;
    @BindView(R.id.etNtripSize)
    TextView etNtripSize;
    @BindView(R.id.etWifiSta)
    TextView etWifiSta;
    @BindView(R.id.img_fresh)
    ImageView img_Fresh;
    // 追踪“本页是否在等待回传并据此显示 Toast”
    boolean wifiSetPending = false;   // SET 后等网络回包，决定 Toast
    /**
     * Set by the link button and cleared only when incoming data holds the NET_LINK echo with OK
     * or ERROR.
     */
    boolean linkSetPending = false;
    @BindView(R.id.sp_cors)
    Spinner sp_cors;
    @BindView(R.id.sp_updata)
    Spinner sp_updata;
    //更新ui界面
    private void restoreSpinners() {
        // App.netLinkState and App.netLinkSign change only after the device confirms a NET_LINK
        // set, so these are the last confirmed positions.
        sp_cors.setSelection(App.netLinkState);
        sp_updata.setSelection(App.netLinkSign);
    }
    private void showLinkStatus() {
        etMqttSta.setText(App.wifiMqttText);
        // The packet count and byte size are shown with fixed unit suffixes, e.g. 12 becomes "12
        // packet".
        etMqttPackets.setText(App.wifiMqttPackets + " packet");
        etNtripSta.setText(App.wifiNtripText);
        etNtripSize.setText(App.wifiRevSize + " B");
        etWifiSta.setText(App.wifiInitText);
    }
    private void showWifiFields() {
        etSsid.setText(App.wifiSsid);
        etPw.setText(App.wifiPassword);
    }
    /**
     * Each part reads only App statics, so the screen matches whatever App holds at call time.
     */
    private void refreshAll() {
        showWifiFields();
        showLinkStatus();
        restoreSpinners();
    }
    //toolBar
    void initActionBar(){
        // getSupportActionBar can return null, hence the check.
        androidx.appcompat.app.ActionBar actionBar=getSupportActionBar();
        if (actionBar!=null){
            actionBar.setDisplayShowHomeEnabled(false);
            // The up arrow reports android.R.id.home, which onOptionsItemSelected turns into
            // finish().
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.wificonfig);
        // Binding must follow setContentView because views are looked up in the inflated layout,
        // and refreshAll below uses the bound fields.
        ButterKnife.bind(this);
        // Registration lets the @Subscribe methods receive bus events; onDestroy undoes it.
        App.eventBus.register(this);
        Log.d("Wifi1","onCreate");
        // Only the wifi state pair is reset in onDestroy. The wifi and netlink values stay as set
        // here after the page closes.
        App.cmd_wifi_flag = true;
        App.cmd_wifi_value = 2;
        App.cmd_wifi_state_flag = true;
        App.cmd_wifi_state_value = 43200;
        App.cmd_netlink_flag = true;
        App.cmd_netlink_value=3;
        refreshAll();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // After unregistering, the bus stops delivering events to this finished activity.
        App.eventBus.unregister(this);
        App.cmd_wifi_state_flag=false;
        App.cmd_wifi_state_value=0;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDateInput(DataInputEvent event){
        //如果处于 SET 等待期则检查 OK/ERROR
        if (wifiSetPending) {
            int o1 = event.data.indexOf("AT+WIFI=SET\r\nOK\r\n");
            int o2 = event.data.indexOf("AT+WIFI=SET\nOK\n");
            if (o1 >= 0 || o2 >= 0) {
                Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
                // The saved values come from the fields at reply time, so edits made after
                // pressing the button are what gets stored.
                App.wifiSsid=etSsid.getText().toString();
                App.wifiPassword=etPw.getText().toString();
                wifiSetPending = false;
            }
            int e1 = event.data.indexOf("AT+WIFI=SET\r\nERROR\r\n");
            int e2 = event.data.indexOf("AT+WIFI=SET\nERROR\n");
            // When one chunk holds both OK and ERROR, both toasts show and the flag ends cleared.
            if (e1 >= 0 || e2 >= 0) {
                Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
                wifiSetPending = false;
            }
        }
        if (linkSetPending) {
            int o1 = event.data.indexOf("AT+NET_LINK=SET\r\nOK\r\n");
            int o2 = event.data.indexOf("AT+NET_LINK=SET\nOK\n");
            if (o1 >= 0 || o2 >= 0) {
                // Spinner positions are read when the reply arrives, not when the command was
                // sent.
                App.netLinkState=sp_cors.getSelectedItemPosition();
                App.netLinkSign=sp_updata.getSelectedItemPosition();
                Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
                linkSetPending = false;
            }
            int e1 = event.data.indexOf("AT+NET_LINK=SET\r\nERROR\r\n");
            int e2 = event.data.indexOf("AT+NET_LINK=SET\nERROR\n");
            if (e1 >= 0 || e2 >= 0) {
                Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
                linkSetPending = false;
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateUi(UiUpdateEvent event){
        // The three checks are independent, and any other type leaves the screen unchanged.
        if(16==event.type){
            showWifiFields();
        }
        if(17==event.type){
            showLinkStatus();
        }
        if(20==event.type){
            restoreSpinners();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:{
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    @SuppressLint("MissingPermission")
    @OnClick(R.id.img_fresh)
    public void onSourceImgClicked(){
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // WiFi is switched on first if it is off.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        // startScan returns before scanning finishes, so getScanResults gives the results the
        // system already holds.
        wifiManager.startScan();
        List<ScanResult> scanResults = wifiManager.getScanResults();
        List<String> wifiList = new ArrayList<>();
        for (ScanResult result : scanResults) {
            String ssid = result.SSID;
            // Empty SSIDs are skipped. An SSID seen from several access points is added once per
            // result, so it can appear more than once.
            if (!ssid.isEmpty()) {
                wifiList.add(ssid);
            }
        }
        String[] names = wifiList.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTextStyle));
        builder.setTitle(R.string.select_wifi_title);
        // which indexes names. Picking an entry only fills the SSID field and sends nothing.
        builder.setItems(names, (dialog, which) -> {
            etSsid.setText(names[which]);
        });
        builder.show();
    }

    @OnClick(R.id.btnSet)
    public void onViewbtnSetClicked(View view) {
        // Example: SSID "My Net", password "a b" gives "AT+WIFI=SET,My Net,a b\r\n".
        String cmd = "AT+WIFI=SET," + etSsid.getText().toString() + "," + etPw.getText().toString() + "\r\n";
        App.eventBus.post(new SendCommandEvent(cmd));
        // The flag is raised after posting. onEventDateInput clears it when the reply arrives.
        wifiSetPending=true;
    }
    @OnClick(R.id.btnSetLink)
    public void onViewbtnSetLinkClicked(View view) {
        // Example: positions 1 and 0 give "AT+NET_LINK=SET,1,0\r\n".
        String cmd = "AT+NET_LINK=SET," + sp_cors.getSelectedItemPosition() + ","+ sp_updata.getSelectedItemPosition() +"\r\n";
        App.eventBus.post(new SendCommandEvent(cmd));
        linkSetPending=true;
    }

}
