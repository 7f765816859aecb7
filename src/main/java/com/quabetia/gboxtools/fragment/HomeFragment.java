/*
 * Shows a receiver's live position, fix quality and link status on a home screen, lets the user
 * connect or disconnect over Bluetooth, two serial ports or USB, and opens the settings screens.
 * Every value shown comes from static fields on App. The fragment reads them at lifecycle points
 * and when UiUpdateEvent or BtStatusEvent arrive on App.eventBus. onCreateView binds the views and
 * registers with the bus, onResume registers again if needed and redraws everything, and onStop
 * unregisters. Events posted between onStop and the next onResume are missed, and onResume's full
 * redraw covers that gap. setDeviceBridge must be called before any Bluetooth connect, disconnect
 * or status-2 event, because those dereference the static deviceBridge.
 */
package com.quabetia.gboxtools.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.gboxTools.config.R;
import com.quabetia.gboxtools.BluetoothConnection;
import com.quabetia.gboxtools.DeviceListDialog;
import com.quabetia.gboxtools.base.App;
import com.quabetia.gboxtools.base.AppLog;
import com.quabetia.gboxtools.baseConfig.BaseConfig;
import com.quabetia.gboxtools.baseConfig.basePosition;
import com.quabetia.gboxtools.baseConfig.radioconfig;
import com.quabetia.gboxtools.baseConfig.set4gApn;
import com.quabetia.gboxtools.converter.CoordinateConverter;
import com.quabetia.gboxtools.diff.ActDiffDataSource;
import com.quabetia.gboxtools.event.BtStatusEvent;
import com.quabetia.gboxtools.event.CommandEvent;
import com.quabetia.gboxtools.event.UiUpdateEvent;
import com.quabetia.gboxtools.geo.LlaPosition;
import com.quabetia.gboxtools.geo.XyzOffset;
import com.quabetia.gboxtools.prefs.AppPrefs;
import com.quabetia.gboxtools.prefs.ByteStringConverter;
import com.quabetia.gboxtools.serial.SerialConfig;
import com.quabetia.gboxtools.serial.SerialManager;
import com.quabetia.gboxtools.mock.MockPosition;
import com.quabetia.gboxtools.mode.mode;
import com.quabetia.gboxtools.roverOutConfig.roverOutconfig;
import com.quabetia.gboxtools.uploaddata.EthConfig;
import com.quabetia.gboxtools.uploaddata.UploadData;
import com.quabetia.gboxtools.uploaddata.WifiConfig;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment {

    /**
     * Static, so every instance shares one connection. It stays null until setDeviceBridge runs,
     * and the dialog callback, the disconnect branch and BtStatusEvent status 2 all dereference
     * it.
     */
    private static BluetoothConnection deviceBridge;
    /**
     * Its current text decides what a click does: if it equals the connect string the click
     * connects, otherwise it disconnects.
     */
    @BindView(R.id.btn_connect)
    public Button btn_connect;
    public View rootView;
    @BindView(R.id.tv_label)
    public TextView tv_label;
    @BindView(R.id.tvBtitle)
    TextView tvBtitle;
    @BindView(R.id.tvB)
    TextView tvB;
    @BindView(R.id.tvLtitle)
    TextView tvLtitle;
    @BindView(R.id.tvL)
    TextView tvL;
    @BindView(R.id.tvHtitle)
    TextView tvHtitle;
    @BindView(R.id.tvH)
    TextView tvH;
    @BindView(R.id.llMode)
    LinearLayout llMode;
    @BindView(R.id.tvDeviceMode)
    TextView tvDeviceMode;
    @BindView(R.id.llDiffDataSource)
    LinearLayout llDiffDataSource;
    @BindView(R.id.llRoverOutConfig)
    LinearLayout llRoverOutConfig;
    @BindView(R.id.llUploaddata)
    LinearLayout llUploaddata;
    @BindView(R.id.llBaseConfig)
    LinearLayout llBaseConfig;
    @BindView(R.id.tvDiffData)
    TextView tvDiffData;
    @BindView(R.id.tvUpload)
    TextView tvUpload;
    @BindView(R.id.tvDiffConnStatus)
    TextView tvDiffConnStatus;
    @BindView(R.id.tv4gApn)
    TextView tv4gApn;
    @BindView(R.id.tvSkyNum)
    TextView tvSkyNum;
    @BindView(R.id.tvHorPrecision)
    TextView tvHorPrecision;
    @BindView(R.id.tvVerPrecision)
    TextView tvVerPrecision;
    @BindView(R.id.tvSpeed)
    TextView tvSpeed;
    @BindView(R.id.tvHeading)
    TextView tvHeading;
    @BindView(R.id.tvPositionState)
    TextView tvPositionState;
    @BindView(R.id.id_coordinates_copy)
    ImageView iwCopyCoordinatesToClipboard;
    @BindView(R.id.llMockPosition)
    LinearLayout llMockPosition;
    @BindView(R.id.ll_4G_APN)
    LinearLayout ll_4G_APN;
    @BindView(R.id.llHorPrecision)
    LinearLayout llHorPrecision;
    @BindView(R.id.llVerPrecision)
    LinearLayout llVerPrecision;
    @BindView(R.id.llSpeed)
    LinearLayout llSpeed;
    @BindView(R.id.llHeading)
    LinearLayout llHeading;
    @BindView(R.id.llAge)
    LinearLayout llAge;
    @BindView(R.id.llWificonfig)
    LinearLayout llWificonfig;
    @BindView(R.id.llEthconfig)
    LinearLayout llEthconfig;
    @BindView(R.id.llBasePosition)
    LinearLayout llBasePosition;
    @BindView(R.id.llchangexyz)
    LinearLayout llchangexyz;
    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView, which clears the
     * bound view fields.
     */
    Unbinder unbinder;
    /**
     * Captured in onCreateView and used as the context for toasts, for starting activities and for
     * the dialog's fragment manager.
     */
    private Activity activity;
    /**
     * Set true in onResume and false in onStop.
     */
    private boolean resumed = false;

    // 按类型更新显示字段（type: 1-纬度 2-经度 3-高度 4-差分延迟 5-卫星数量 6-解算状态 7-水平精度 8-垂直精度 9-航向 10-速度）
    private String updateDisplayField(int type) {
        // Returns the text written for types 4 to 10. Types 1 to 3, unlisted types, an early exit
        // when isVisible() is false, and a caught parse failure all return an empty string.
        String value = "";
        // Only NumberFormatException is caught, and it can only come from parsing correctionAge in
        // case 4. For "abc", value stays empty and tvDiffData keeps its old text.
        try {
            // Used only by case 4.
            double correctionAge = 0.0;
            String bValue, lValue, hValue;

            // 计算坐标显示文本（经纬度或XYZ）
            if (AppPrefs.getCoordinateMode() == 0) {
                // Coordinate mode 0 shows latitude, longitude and ellipsoid height. The titles are
                // rewritten on every call, even for types 4 to 10.
                tvBtitle.setText(getString(R.string.main_b));
                tvLtitle.setText(getString(R.string.main_l));
                tvHtitle.setText(getString(R.string.main_h));
                // Latitude and longitude are passed to formatDecimal with 8 and get a degree sign;
                // height is passed with 3 and gets "m".
                bValue = ByteStringConverter.formatDecimal(App.latitude, 8) + "°";
                lValue = ByteStringConverter.formatDecimal(App.longitude, 8) + "°";
                hValue = ByteStringConverter.formatDecimal(App.ellipsoidHeight, 3) + "m";
            } else {
                // Any coordinate mode other than 0 shows X, Y and Z, each in metres.
                tvBtitle.setText("X:");
                tvLtitle.setText("Y:");
                tvHtitle.setText("Z:");
                // All three coordinates are converted and formatted on every call, though each
                // type uses at most one of them, so a full refresh does this conversion ten times.
                XyzOffset xyz = CoordinateConverter.toXyz(new LlaPosition(App.latitude, App.longitude, App.ellipsoidHeight));
                bValue = ByteStringConverter.formatDecimal(xyz.getX(), 3) + "m";
                lValue = ByteStringConverter.formatDecimal(xyz.getY(), 3) + "m";
                hValue = ByteStringConverter.formatDecimal(xyz.getZ(), 3) + "m";
            }

            // When isVisible() returns false, no value field is written, but the titles above have
            // already changed.
            if (!isVisible()) return value;

            // Types 1 to 3 write their view but leave value empty. An unlisted type writes
            // nothing.
            switch(type) {
                case 1: // 纬度字段
                    if (tvB != null) tvB.setText(bValue);
                    break;
                case 2: // 经度字段
                    if (tvL != null) tvL.setText(lValue);
                    break;
                case 3: // 高度字段
                    if (tvH != null) tvH.setText(hValue);
                    break;
                case 4: // 差分延迟
                    // A blank string counts as 0.0. For example, "1.5" gives "1.5s", and "0" or ""
                    // gives "N/A". The shown text is the untrimmed string, so " 2" shows " 2s".
                    correctionAge = App.correctionAge.trim().isEmpty() ? 0.0 : Double.parseDouble(App.correctionAge.trim());
                    value = !App.correctionAge.isEmpty() && correctionAge != 0 ? App.correctionAge + "s" : "N/A";
                    tvDiffData.setText(value);
                    break;
                case 5: // 卫星数量
                    // Decoded count over count in view. For example, 12 and 20 give "12/20".
                    value = App.gnssDecodedStars + "/" + App.totalViewStars;
                    if (tvSkyNum != null) tvSkyNum.setText(value);
                    break;
                case 6: // 解算状态
                    // Maps the fix-type code to a label. Codes 0, 1, 4 and 5 use string resources;
                    // the rest are fixed text.
                    switch(App.fix_type_mate) {
                        case 0: value = getString(R.string.solve_status_none); break;
                        case 1: value = getString(R.string.solve_status_single); break;
                        case 2: value = "DGPS"; break;
                        case 3: value = "PPS"; break;
                        case 4: value = getString(R.string.solve_status_fix); break;
                        case 5: value = getString(R.string.solve_status_float); break;
                        case 6: value = "惯导"; break;
                        case 7: value = "Base"; break;
                        case 8: value = "Simulation"; break;
                        case 9: value = "WAAS"; break;
                        // Any fix_type_mate outside 0 to 9 shows "Unknown".
                        default: value = "Unknown";
                    }
                    if (tvPositionState != null) tvPositionState.setText(value);
                    break;
                case 7: // 水平精度
                    // Horizontal and vertical precision both get a metre suffix.
                    value = ByteStringConverter.formatDecimal(App.h_RMS, 3) + "m";
                    if (tvHorPrecision != null) tvHorPrecision.setText(value);
                    break;
                case 8: // 垂直精度
                    value = ByteStringConverter.formatDecimal(App.v_RMS, 3) + "m";
                    if (tvVerPrecision != null) tvVerPrecision.setText(value);
                    break;
                case 9: // 航向
                    // Heading and speed are shown without a unit suffix.
                    value = ByteStringConverter.formatDecimal(App.heading, 3);
                    if (tvHeading != null) tvHeading.setText(value);
                    break;
                case 10: // 速度
                    value = ByteStringConverter.formatDecimal(App.speed, 3);
                    if (tvSpeed != null) tvSpeed.setText(value);
                    break;
            }

        } catch (NumberFormatException e) {
        }
        // refreshAllFields ignores this return value, and no shown caller reads it.
        return value;
    }

    // SIM信息更新
    private void updateSimType() {
        // apnType values other than 0 and 1 leave the previous text in place.
        if (App.apnType == 0) {
            // apnType 0 maps to sim_type_1 and 1 maps to sim_type_2.
            tv4gApn.setText(R.string.sim_type_1);
        } else if (1 == App.apnType) {
            tv4gApn.setText(R.string.sim_type_2);
        }
    }

    // 全字段刷新方法
    private void refreshAllFields() {
        // Called in this order so each row is written in turn. Since every call rewrites the
        // coordinate titles, the title row always follows the current coordinate mode after a
        // refresh.
        updateDisplayField(1); // 纬度
        updateDisplayField(2); // 经度
        updateDisplayField(3); // 高度
        updateDisplayField(4); // 差分延迟
        updateDisplayField(5); // 卫星数量
        updateDisplayField(6); // 解算状态
        updateDisplayField(7); // 水平精度
        updateDisplayField(8); // 垂直精度
        updateDisplayField(9); // 航向
        updateDisplayField(10); // 速度
    }

    private void updateConnectButton() {
        // connectMode 2 means connected and 0 means disconnected. The label shows the source, for
        // example "connected to /dev/ttyMT0". Any other mode leaves the button and label as they
        // are.
        if (2 == App.connectMode) {
            btn_connect.setText(getString(R.string.name_button_disconnect));
            tv_label.setText("connected to " + App.connectSource);
        }
        if (App.connectMode == 0) {
            btn_connect.setText(getString(R.string.name_button_connect));
            tv_label.setText("Null");
        }
    }

    private void updateNtripStatus() {
        // Assigned on every path that reaches the final setText; the early returns write the view
        // themselves.
        int resId;
        // An App.check_send_ntrip_flag of 1 or 2 (logged in) always shows login OK. Otherwise,
        // ntripType 2 shows login closed, and else the model sets the lteInitCorsFlag threshold for
        // OK: 7 for H1, 4 for G20, 3 for exactly H20.
        if (App.check_send_ntrip_flag != 1 && App.check_send_ntrip_flag != 2) {
            // The closed state takes priority over the model checks, but only when the login flag
            // is not 1 or 2.
            if (App.ntripType == 2) {
                resId = R.string.lte_ntrip_login_close;
            } else {
                // contains() matches any model name holding "H1", such as "H10". H1 is tested
                // before G20, so a name holding both takes this branch. App.devModel must not
                // be null.
                if (App.devModel.contains("H1")) {
                    if (App.lteInitCorsFlag < 7) {
                        tvDiffConnStatus.setText(R.string.lte_ntrip_login_fail);
                        return;
                    }
                } else if (App.devModel.contains("G20")) {
                    if (App.lteInitCorsFlag < 4) {
                        tvDiffConnStatus.setText(R.string.lte_ntrip_login_fail);
                        return;
                    }
                } else if (App.devModel.equals("H20")) {
                    if (App.lteInitCorsFlag < 3) {
                        tvDiffConnStatus.setText(R.string.lte_ntrip_login_fail);
                        return;
                    }
                } else return;
                resId = R.string.lte_ntrip_login_ok;
            }
        } else {
            resId = R.string.lte_ntrip_login_ok;
        }
        // Reached for logged-in, closed or a passed threshold.
        tvDiffConnStatus.setText(resId);
    }

    private void updateUploadStatus() {
        // 0 shows closed; any other value shows open.
        if (App.uploadParmMode == 0) {
            tvUpload.setText(R.string.uploaddata_close);
        } else {
            tvUpload.setText(R.string.uploaddata_open);
        }
    }

    private void applyVisibility() {
        // App.devModel is read many times below and must be non-null.
        AppLog.debug("HomeFragment", "dev_model:" + App.devModel);
        // The pref flags set the first visibility for APN, heading/speed, mock, Wi-Fi and Ethernet
        // rows. The base-mode branch below can hide some of these again.
        if (App.apnPrefEnabled) ll_4G_APN.setVisibility(View.VISIBLE);
        else ll_4G_APN.setVisibility(View.GONE);

        if (App.headSpeedEnabled) {
            llHeading.setVisibility(View.VISIBLE);
            llSpeed.setVisibility(View.VISIBLE);
        } else {
            llHeading.setVisibility(View.GONE);
            llSpeed.setVisibility(View.GONE);
        }

        if (App.mockPrefEnabled) llMockPosition.setVisibility(View.VISIBLE);
        else llMockPosition.setVisibility(View.GONE);

        if (App.wifiPrefEnabled) llWificonfig.setVisibility(View.VISIBLE);
        else llWificonfig.setVisibility(View.GONE);

        if (App.ethPrefEnabled) llEthconfig.setVisibility(View.VISIBLE);
        else llEthconfig.setVisibility(View.GONE);

        // workMode 0 is rover; every other value takes the base branch.
        if (App.workMode == 0) {
            tvDeviceMode.setText(R.string.device_rover_mode);
            llDiffDataSource.setVisibility(View.VISIBLE);
            llRoverOutConfig.setVisibility(View.VISIBLE);
            llUploaddata.setVisibility(View.VISIBLE);
            // All rover rows start visible and the model checks below then hide some. The checks
            // run in order, so a later check can hide a row an earlier one left visible.
            llMode.setVisibility(View.VISIBLE);
            if (App.devModel.equals("M20")) llUploaddata.setVisibility(View.GONE);
            // contains("H1") also matches "H10", so an H10 hides both the mode row and, below, the
            // rover output row.
            if (App.devModel.equals("H20") || App.devModel.contains("H1") || App.devModel.contains("G20"))
                llMode.setVisibility(View.GONE);
            // G100 hides all four rover setting rows, whatever the earlier checks set.
            if (App.devModel.equals("G100")) {
                llUploaddata.setVisibility(View.GONE);
                llRoverOutConfig.setVisibility(View.GONE);
                llDiffDataSource.setVisibility(View.GONE);
                llMode.setVisibility(View.GONE);
            }
            if (App.devModel.contains("H10")) llRoverOutConfig.setVisibility(View.GONE);
            // Age and precision rows are forced visible in rover mode. The base rows are hidden.
            llAge.setVisibility(View.VISIBLE);
            llHorPrecision.setVisibility(View.VISIBLE);
            llVerPrecision.setVisibility(View.VISIBLE);
            llBaseConfig.setVisibility(View.GONE);
            llBasePosition.setVisibility(View.GONE);
        } else {
            // Base mode hides every rover row, including speed, heading and mock position, even if
            // their pref flags showed them above.
            tvDeviceMode.setText(R.string.device_base_mode);
            llDiffDataSource.setVisibility(View.GONE);
            llRoverOutConfig.setVisibility(View.GONE);
            llUploaddata.setVisibility(View.GONE);
            llSpeed.setVisibility(View.GONE);
            llHeading.setVisibility(View.GONE);
            llAge.setVisibility(View.GONE);
            llHorPrecision.setVisibility(View.GONE);
            llVerPrecision.setVisibility(View.GONE);
            llMockPosition.setVisibility(View.GONE);
            llMode.setVisibility(View.VISIBLE);
            llBaseConfig.setVisibility(View.VISIBLE);
            llBasePosition.setVisibility(View.VISIBLE);
            // G100 in base mode also hides the base rows and the mode row, so none of these
            // setting rows remain.
            if (App.devModel.equals("G100")) {
                llBaseConfig.setVisibility(View.GONE);
                llBasePosition.setVisibility(View.GONE);
                llMode.setVisibility(View.GONE);
            }
        }
    }

    // 全量刷新方法
    private void refreshAll() {
        // Does not call applyVisibility. onCreateView relies on onResume to set row visibility.
        updateUploadStatus();
        updateSimType();
        updateNtripStatus();
        refreshAllFields();
        updateConnectButton();
    }

    // 设备列表对话框
    private void showDeviceListDialog() {
        Log.d("HomeFragment", "-----showDialog");
        DeviceListDialog deviceListDialog = new DeviceListDialog();
        // The dialog hands back a MAC string, which goes straight to the static deviceBridge.
        deviceListDialog.setCallback(new DeviceListDialog.DeviceSelectCallback() {

            @Override
            public void onDeviceSelected(String mac) {
                deviceBridge.connect(mac);
            }
        });
        // Uses the activity's framework fragment manager, with a fixed tag.
        deviceListDialog.show(activity.getFragmentManager(), "deviceListDialogFragment");
    }

    // 串口连接/断开
    private boolean connectSerial(String path, boolean isConnect) {
        // Returns true only when open() returns non-null. On success, the connection globals are
        // set before initConnectionFromPrefs runs. Success, failure and disconnect all hand a
        // UiUpdateEvent(9) to App.eventBus. onEventUpdateUi handles type 9 with
        // updateConnectButton.
        if (isConnect) {
            // The baud rate is passed as the string "115200". A null return from open() counts as
            // failure.
            if (SerialManager.getInstance().open(new SerialConfig(path, "115200")) != null) {
                App.connectMode = 2;
                App.connectSource = path;
                Toast.makeText(activity, getString(R.string.msg_UART_CONNECT_SUCCESS), Toast.LENGTH_SHORT).show();
                // Sets cmd_rover_flag and cmd_rover_value to 4 before initConnectionFromPrefs
                // runs.
                App.cmd_rover_flag = true;
                App.cmd_rover_value = 4;
                App.initConnectionFromPrefs();
                App.eventBus.post(new UiUpdateEvent(9));
                return true;
            }
            // A failed open leaves the mode disconnected. The caller shows the failure toast.
            App.connectMode = 0;
        } else {
            // Closes the shared SerialManager instance, whatever path was passed.
            SerialManager.getInstance().close();
            App.connectMode = 0;
        }
        App.eventBus.post(new UiUpdateEvent(9));
        return false;
    }

    //-----------------onCreate  onCreateView  onStart  onResume onPause  onStop  onDestroyView   onDestroy
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound fields are cleared. The null checks in updateDisplayField skip
        // those views, but the other update methods do not check.
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only logs; the bus stays registered until onStop.
        Log.d("HomeFragment123", "onPause\r\n");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs once before registering and again at the end of the full redraw.
        updateConnectButton();
        resumed = true;
        Log.d("HomeFragment", "onResume\r\n");
        // The isRegistered check avoids EventBus's error on double registration, since
        // onCreateView may already have registered.
        if (!App.eventBus.isRegistered(this)) {
            App.eventBus.register(this);
            Log.d("HomeFragment", "-----App.BUS.register");
        }
        // Same sequence as refreshAll, but with row visibility applied first.
        applyVisibility();
        updateUploadStatus();
        updateSimType();
        updateNtripStatus();
        refreshAllFields();
        updateConnectButton();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws fields and the button only when isVisible() reports true at this point.
        if (isVisible()) {
            refreshAllFields();
            updateConnectButton();
        }
        Log.e("HomeFragment123", "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        // After this no UiUpdateEvent reaches the fragment. onResume re-registers and redraws to
        // catch up.
        if (App.eventBus.isRegistered(this)) {
            App.eventBus.unregister(this);
            Log.d("HomeFragment", "-----App.BUS.unregister");
        }
        Log.e("HomeFragment123", "onStop");
        resumed = false;
    }

    public void initData() {

        // Only logs the current connection source.
        Log.d("HomeFragment", "initData:" + App.connectSource);
    }

    public void setDeviceBridge(BluetoothConnection connection) {
        // Writes the static field, so the bridge set by one instance is used by all.
        deviceBridge = connection;
    }

    /**
     * Sticky and on the main thread. If a BtStatusEvent was posted as sticky, the latest one is
     * delivered again each time the fragment registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBtStatusMessageEvent(BtStatusEvent btStatusEvent) {
        // The button text comes from the event, so it also sets what the next button click does.
        tv_label.setText(btStatusEvent.label);
        btn_connect.setText(btStatusEvent.buttonText);
        String msg;
        // Statuses 0 to 2 only pick a log line, apart from status 2's visibility refresh. Other
        // statuses return after the texts are already set.
        switch (btStatusEvent.status) {
            case 0:
                msg = "null";
                break;
            case 1:
                msg = "connecting...";
                break;
            case 2:
                // Reapplies row visibility, which depends on App.devModel.
                applyVisibility();
                msg = "connected to " + deviceBridge.deviceName;
                break;
            default:
                return;
        }
        Log.d("HomeFragment1", msg);
    }

    /**
     * Runs on the main thread, so the view writes below are allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateUi(UiUpdateEvent uiUpdateEvent) {

        Log.d("HomeFragment", "onEventUpdateUi>>>vRMS:" + App.v_RMS + "hRMS:" + App.h_RMS);
        Log.d("HomeFragment", "onEventUpdateUi>>>Longitude:" + App.longitude + "Latitude:" + App.latitude);
        // When isVisible() is false, every type is ignored, including type 12, so its value and text are
        // not stored.
        if (!isVisible()) {
            return;
        }
        // Each type triggers one update: 3 and 4 row visibility, 5 all fields, 6 upload, 9 connect
        // button, 2 NTRIP status, 10 SIM type, 12 stores login data. Other types do nothing.
        if (3 == uiUpdateEvent.type) applyVisibility();
        if (4 == uiUpdateEvent.type) applyVisibility();
        if (5 == uiUpdateEvent.type) {
            refreshAllFields();
        }
        if (6 == uiUpdateEvent.type) updateUploadStatus();
        if (9 == uiUpdateEvent.type) updateConnectButton();
        if (2 == uiUpdateEvent.type) updateNtripStatus();
        if (10 == uiUpdateEvent.type) updateSimType();
        if (12 == uiUpdateEvent.type) {
            // These are stored before the status is recomputed, because updateNtripStatus reads
            // App.check_send_ntrip_flag.
            App.check_send_ntrip_flag = uiUpdateEvent.value;
            App.m_revDataSize = uiUpdateEvent.text;
            updateNtripStatus();
        }
    }

    /**
     * Every id listed here is routed to the switch below.
     */
    @OnClick({R.id.btn_connect, R.id.id_coordinates_copy, R.id.llDiffDataSource, R.id.llMode, R.id.llRoverOutConfig, R.id.llUploaddata, R.id.llMockPosition, R.id.ll_4G_APN, R.id.llWificonfig, R.id.llEthconfig, R.id.llBaseConfig, R.id.llBasePosition, R.id.llRadioConfig, R.id.llchangexyz})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_connect:
                Log.d("HomeFragment", "prefConnectType = " + App.connectType);
                // Compares the localized button text with the connect string. Any other text, such
                // as disconnect, takes the disconnect branch.
                if (btn_connect.getText().toString().equals(getString(R.string.name_button_connect))) {
                    // connectType 1 opens the device dialog, 2 and 3 open the two serial ports,
                    // and 4 uses USB. Any other type does nothing.
                    if (1 == App.connectType) showDeviceListDialog();
                    if (2 == App.connectType) {
                        // connectSerial shows its own success toast, so only failure is reported
                        // here.
                        if (!connectSerial("/dev/ttyMT0", true)) {
                            Toast.makeText(activity, getString(R.string.msg_UART_CONNECT_FAIL), Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (3 == App.connectType) {
                        if (!connectSerial("/dev/ttyMT1", true)) {
                            Toast.makeText(activity, getString(R.string.msg_UART_CONNECT_FAIL), Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (4 == App.connectType) {
                        // A false return shows the detach message.
                        if (!App.connectUsb(true)) {
                            Toast.makeText(activity, getString(R.string.msg_USB_CONNECT_DETACH), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (1 == App.connectType) deviceBridge.disconnect();
                    if (2 == App.connectType) connectSerial("/dev/ttyMT0", false);
                    if (3 == App.connectType) connectSerial("/dev/ttyMT1", false);
                    if (4 == App.connectType) App.connectUsb(false);
                    // CommandEvent(false) goes to App.eventBus on every disconnect, whatever the
                    // connectType.
                    App.eventBus.post(new CommandEvent(false));
                }
                // For serial and USB this shows the new connectMode at once. For the dialog path
                // connectMode is not changed here, so the text waits for a BtStatusEvent.
                updateConnectButton();
                return;
            case R.id.id_coordinates_copy:  // 复制坐标到剪贴板
                ((ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Coordinates", String.format(Locale.US, "%.9f", App.latitude) + ", " + String.format(Locale.US, "%.9f", App.longitude) + ", " + String.format(Locale.US, "%.3f", App.ellipsoidHeight)));
                Toast.makeText(activity, getString(R.string.toast_coordinates_copied_to_clipboard), Toast.LENGTH_SHORT).show();
                return;
            // Navigation cases only pick the target screen; they break to the shared startActivity
            // at the end.
            case R.id.llDiffDataSource:
                intent = new Intent(activity, ActDiffDataSource.class);
                break;
            case R.id.llMode:
                intent = new Intent(activity, mode.class);
                break;
            case R.id.llRoverOutConfig:
                intent = new Intent(activity, roverOutconfig.class);
                break;
            case R.id.llUploaddata:
                intent = new Intent(activity, UploadData.class);
                break;
            case R.id.llMockPosition:
                intent = new Intent(activity, MockPosition.class);
                break;
            case R.id.ll_4G_APN:
                intent = new Intent(activity, set4gApn.class);
                break;
            case R.id.llWificonfig:
                intent = new Intent(activity, WifiConfig.class);
                break;
            case R.id.llEthconfig:
                intent = new Intent(activity, EthConfig.class);
                break;
            case R.id.llBaseConfig:
                intent = new Intent(activity, BaseConfig.class);
                break;
            case R.id.llBasePosition:
                intent = new Intent(activity, basePosition.class);
                break;
            case R.id.llRadioConfig:
                intent = new Intent(activity, radioconfig.class);
                break;
            case R.id.llchangexyz:
                // Toggles 0 to 1, and any other value to 0. The screen is not redrawn here; the
                // change appears at the next field refresh.
                int modeVal = AppPrefs.getCoordinateMode();
                int target = 0 == modeVal ? 1 : 0;
                AppPrefs.setCoordinateMode(target);
                return;
            // Unlisted ids start nothing.
            default:
                return;
        }
        // Reached only by the cases that set intent and break.
        activity.startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored before any toast or intent can need it.
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_page1_home, container, false);
        rootView = view;
        // Binding must come before refreshAll, which writes to the bound views.
        unbinder = ButterKnife.bind(this, view);
        // Registering here lets events arrive before the first onResume. The check avoids
        // registering twice.
        if (!App.eventBus.isRegistered(this)) {
            App.eventBus.register(this);
            Log.d("HomeFragment", "-----App.BUS.register");
        }
        // Fills texts from App's current values; row visibility is applied in onResume.
        refreshAll();
        initData();
        Log.d("HomeFragment", "onCreateView\r\n");
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only logs; unbinding and unregistering are done earlier in onDestroyView and onStop.
        Log.d("HomeFragment", "onDestroy\r\n");
    }
}
