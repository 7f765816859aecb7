/*
 * Settings screen that lets the user pick an NTRIP data-source mode from spinner positions 0 to 3
 * and either apply it to the device or connect from the phone. Positions 0 to 2 send an
 * AT+ROVER_PARM=SET command; the reply arrives later as DataInputEvent chunks that
 * onEventDateInput matches while awaitingSetReply is true. Position 3 saves the fields to AppPrefs
 * and posts a CommandEvent to connect or disconnect. The mount-point list is fetched on an
 * NtripSourceListThread that reports back through handler, and can fall back to asking the device
 * with AT+SOURCETABLE. Most state sits in static App fields shared with other code, and
 * UiUpdateEvent redraws the views when it changes.
 */
package com.quabetia.gboxtools.diff;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.quabetia.gboxtools.bean.PageInfo;
import com.quabetia.gboxtools.event.CommandEvent;
import com.quabetia.gboxtools.event.DataInputEvent;
import com.quabetia.gboxtools.event.SendCommandEvent;
import com.quabetia.gboxtools.event.UiUpdateEvent;
import com.quabetia.gboxtools.ntrip.NtripSourceListThread;
import com.quabetia.gboxtools.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 差分数据源
 */
public class ActDiffDataSource extends AppCompatActivity {
    @BindView(R.id.sp_sourceType)
    Spinner sp_sourceType;

    @BindView(R.id.img_fresh)
    ImageView img_Fresh;
    @BindView(R.id.ll_TcpPort)
    LinearLayout llTcpPort;

    @BindView(R.id.ll_AutoLogin)
    LinearLayout ll_AutoLogin;
    @BindView(R.id.etIP)
    EditText etIP;
    @BindView(R.id.etDevice)
    TextView etDevice;
    @BindView(R.id.etNtripSize)
    TextView etNtripSize;
    @BindView(R.id.etNtripSize_phone)
    TextView etNtripSize_phone;
    @BindView(R.id.etNtripSta)
    TextView etNtripSta;

    @BindView(R.id.etNtripSta_phone)
    TextView etNtripSta_phone;
    @BindView(R.id.etPort)
    EditText etPort;
    @BindView(R.id.etSource)
    EditText etSource;
    @BindView(R.id.llSourceList)
    LinearLayout llSourceList;

    @BindView(R.id.etUserName)
    EditText etUserName;
    @BindView(R.id.etPassWord)
    EditText etPassWord;
    @BindView(R.id.llNoTcp)
    LinearLayout llNoTcp;
    @BindView(R.id.btnSet)
    Button btnSet;
    @BindView(R.id.cb_autologin)
    CheckBox cb_autologin;

    /**
     * Only the title (host) and index (port) are filled, in onSourceImgClicked, just before the
     * list thread is started with this object.
     */
    PageInfo ntripSource = new PageInfo();  //ntrip连接源站参数
    /**
     * Set when a SET command is posted and cleared once OK or ERROR is seen after the command
     * echo; while false, incoming data is only checked for a source table.
     */
    boolean awaitingSetReply = false;       //是否等待“AT+ROVER_PARM SET”指令回复
    private NtripSourceListThread sourceThread;
    /**
     * Holds just the previous chunk, so a reply split across two events can still be matched; a
     * reply spread over three or more chunks is never seen whole.
     */
    private String lastResponse = "";       //数据输入时，上一段收到的数据
    /**
     * The same list instance is passed to the list thread to fill and is read by handler case 1,
     * so it must not be replaced while a thread runs.
     */
    List<String> sourceList = new ArrayList<>();
    /**
     * A plain HTTP/1.0 GET of the root path, which an NTRIP caster answers with its source table;
     * the empty line at the end closes the header.
     */
    final String requestHeader = "GET / HTTP/1.0\r\n"
            + "User-Agent: NTRIP GNSSInternetRadio /1.4.10\r\n"
            + "Accept: */*\r\n" + "Connection: close\r\n" + "\r\n";

    /**
     * Created on the main thread as a field, so messages from the list thread run here on the UI
     * thread: what 0 means no entries, 1 means sourceList is ready, 2 means the fetch failed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            super.handleMessage(m);
            switch (m.what) {
                case 0:
                    Log.d("Debug001", "loadSourceList get none!");
                    break;
                case 1:
                    Log.d("Debug001", "loadSourceList get ok!");
                    AppPrefs.setSourceList(sourceList);
                    Toast.makeText(ActDiffDataSource.this, R.string.msg_get_source_succeed, Toast.LENGTH_SHORT).show();

                    AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(ActDiffDataSource.this);
                    alertDialog1.setTitle(R.string.sourlist_title);
                    // A fixed array snapshot, so the click callback indexes the same entries that
                    // were shown even if sourceList changes later.
                    final String[] items = sourceList.toArray(new String[0]);
                    alertDialog1.setItems(items, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            etSource.setText(items[which]);
                        }
                    });
                    alertDialog1.show();
                    break;
                case 2:
                    Log.d("Debug001", "loadSourceList get fail!");
                    // The failed thread is closed first so a later fetch starts clean.
                    stopSourceThread();
                    // Falls back to asking the device for the table only when App.connectMode is 2
                    // and the spinner is not on the phone mode 3; e.g. host "h" and port "2101"
                    // send "AT+SOURCETABLE=GET,h,2101\r\n", and the answer comes back through
                    // onEventDateInput.
                    if (2 == App.connectMode && 3 != sp_sourceType.getSelectedItemPosition()) {
                        String host = etIP.getText().toString().replace(" ", "");
                        String devPort = etPort.getText().toString().replace(" ", "");
                        String sSend = "AT+SOURCETABLE=GET," + host + "," + devPort + "\r\n";
                        App.eventBus.post(new SendCommandEvent(sSend));
                        App.cmd_source_table_flag = true;
                    } else {
                        Toast.makeText(ActDiffDataSource.this, R.string.msg_get_source_failed, Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
            }
        }
    };

    /**
     * 加载"自动登录"参数
     */
    private void loadPrefs() {
        // Copies the stored phone-connection settings into App globals, which initState and
        // updateInputs read next.
        App.g_connectType = AppPrefs.getConnectType();
        App.g_connectIPStr = AppPrefs.getConnectIp();
        App.g_connectPortStr = AppPrefs.getConnectPort();
        App.g_userName = AppPrefs.getUserName();
        App.g_password = AppPrefs.getPassword();
        App.g_mountPoint = AppPrefs.getMountPoint();
        App.g_autoLogin = AppPrefs.isAutoLogin();
        App.cmd_rover_flag = true;
        App.cmd_rover_value = 2;
    }

    private void initState() {
        int type = 3;
        // Mode 3 wins when auto-login is on or the saved type is 3; otherwise the saved type is
        // used, so a fresh screen reopens where the user left it.
        if (App.g_autoLogin || 3 == App.g_connectType) {
            type = 3;
        } else {
            type = AppPrefs.getConnectType();
        }

        // Runs before updateInputs selects the spinner, so it reads whatever position the spinner
        // holds at this point.
        updateStatusViews();
        updateButtons(type);
        updateInputs(type);
    }

    /**
     * 停止获取源列表的线程
     */
    public void stopSourceThread() {
        // Closing and then interrupting stops a thread blocked on I/O or sleeping; nulling the
        // field makes repeat calls from startSourceListThread and onDestroy do nothing.
        if (null != sourceThread) {
            sourceThread.close();
            sourceThread.interrupt();
            sourceThread = null;
        }
    }

    /**
     * Positions 0, 1 and any unknown value show the port and login rows; 2 hides both; 3 also
     * shows the auto-login row. Only mode 3 changes the label, and only there does the label
     * matter.
     */
    public void updateButtons(int type) {
        int strId = R.string.name_button_ntrip_setting;
        switch (type) {
            case 0:
            case 1:
            default:
                llTcpPort.setVisibility(View.VISIBLE);
                llNoTcp.setVisibility(View.VISIBLE);
                ll_AutoLogin.setVisibility(View.GONE);
                strId = R.string.name_button_ntrip_setting;
                break;

            case 2:
                llTcpPort.setVisibility(View.GONE);
                llNoTcp.setVisibility(View.GONE);
                ll_AutoLogin.setVisibility(View.GONE);
                strId = R.string.name_button_ntrip_setting;
                break;

            case 3: // ntrip
                llTcpPort.setVisibility(View.VISIBLE);
                llNoTcp.setVisibility(View.VISIBLE);
                ll_AutoLogin.setVisibility(View.VISIBLE);
                // check_send_ntrip_flag of 1 or 2 counts as connected, so the button offers
                // disconnect.
                if (1 == App.check_send_ntrip_flag || 2 == App.check_send_ntrip_flag) {
                    strId = R.string.name_button_ntrip_disconnect;
                } else {
                    strId = R.string.name_button_ntrip_connect;
                }
                break;
        }

        // onButtonClicked compares this exact text to decide between connect and disconnect in
        // mode 3.
        btnSet.setText(getString(strId));
    }

    /**
     * Modes 0 to 2 fill the fields from the rover values last accepted by the device; mode 3 fills
     * them from the saved phone-connection values.
     */
    public void updateInputs(int type) {
        switch (type) {
            case 0:
            case 1:
            case 2:
            default:
                sp_sourceType.setSelection(type);
                etIP.setText(App.roverHost);
                etPort.setText(App.roverPort);
                etSource.setText(App.roverMount);
                etUserName.setText(App.roverUser);
                etPassWord.setText(App.roverPassword);
                break;
            case 3: // Ntrip：
                // "自动登录"参数为空时，沿用已设置的参数并保存
                if (App.g_connectIPStr.isEmpty() && App.g_connectPortStr.isEmpty()
                        && !App.roverHost.isEmpty() && !App.roverPort.isEmpty()) {
                    App.g_connectIPStr = App.roverHost;
                    App.g_connectPortStr = App.roverPort;
                    App.g_mountPoint = App.roverMount;
                    App.g_userName = App.roverUser;
                    App.g_password = App.roverPassword;
                    AppPrefs.setConnectIp(App.g_connectIPStr);
                    AppPrefs.setConnectPort(App.g_connectPortStr);
                    AppPrefs.setUserName(App.g_userName);
                    AppPrefs.setPassword(App.g_password);
                    AppPrefs.setMountPoint(App.g_mountPoint);
                }
                sp_sourceType.setSelection(type);
                etIP.setText(App.g_connectIPStr);
                etPort.setText(App.g_connectPortStr);
                etSource.setText(App.g_mountPoint);
                etUserName.setText(App.g_userName);
                etPassWord.setText(App.g_password);
                cb_autologin.setChecked(App.g_autoLogin);
                break;
        }

        // Refreshed for every mode because the device byte count does not depend on the chosen
        // type.
        etNtripSize.setText(App.corsRevSizeText);
    }

    /**
     * 更新Ntrip登录状态、流量等信息
     */
    public void updateStatusViews() {
        int type = sp_sourceType.getSelectedItemPosition();

        etNtripSize.setText(App.corsRevSizeText);
        etNtripSize_phone.setText(App.m_revDataSize);

        // Flags 1 and 2 both count as logged in and switch the button to disconnect, but only
        // while the spinner is on 3; 0, 3 and any other value show the logged-out text.
        switch (App.check_send_ntrip_flag) {
            case 0:
                etNtripSta_phone.setText(R.string.lte_ntrip_login_sta_0);
                break;

            case 2:
                if (3 == type) {
                    btnSet.setText(getString(R.string.name_button_ntrip_disconnect));
                }
                etNtripSta_phone.setText(R.string.lte_ntrip_login_sta_7);
                break;

            case 1:
                if (3 == type) {
                    btnSet.setText(getString(R.string.name_button_ntrip_disconnect));
                }
                etNtripSta_phone.setText(R.string.lte_ntrip_login_sta_7);
                break;

            default:
                etNtripSta_phone.setText(R.string.lte_ntrip_login_sta_0);
                break;
        }

        // Maps the device's connection stage to a status text. Stage 4 leaves the old text in
        // place, and a value outside 0 to 7 is shown raw, e.g. 9 shows "Other:9".
        switch (App.lteInitCorsFlag) {
            case 0:
                // At stage 0, the text differs when the last mode the device accepted was 2.
                if (2 != App.ntripType) {
                    etNtripSta.setText(R.string.lte_ntrip_login_sta_0);
                } else {
                    etNtripSta.setText(R.string.lte_ntrip_login_close);
                }
                break;
            case 1:
                etNtripSta.setText(R.string.lte_ntrip_login_sta_1);
                break;
            case 2:
                etNtripSta.setText(R.string.lte_ntrip_login_sta_2);
                break;
            case 3:
                etNtripSta.setText(R.string.lte_ntrip_login_sta_3);
                break;
            case 4:
                break;
            case 5:
                etNtripSta.setText(R.string.lte_ntrip_login_sta_5);
                break;
            case 6:
                etNtripSta.setText(R.string.lte_ntrip_login_sta_6);
                break;
            case 7:
                etNtripSta.setText(R.string.lte_ntrip_login_sta_7);
                break;

            default:
                etNtripSta.setText("Other:" + App.lteInitCorsFlag);
                break;
        }
    }

    /**
     * Returns at the first missing field and shows its message, so a blank host hides a blank
     * port.
     */
    boolean checkIpPort() {
        int id = 0;
        if (etIP.getText().toString().replace(" ", "").length() == 0) {
            id = R.string.msg_please_write_ip;
        } else if (etPort.getText().length() == 0) {
            id = R.string.msg_please_write_port;
        }

        if (id != 0) {
            Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * 启动获取源列表的线程
     */
    public void startSourceListThread() {
        // Stops any earlier fetch first, so at most one thread writes to sourceList.
        stopSourceThread();

        Log.d("Debug001", "loadSourceList enter");
        try {
            // Results come back only as handler messages; a constructor failure is logged and no
            // thread is kept running.
            sourceThread = new NtripSourceListThread(ntripSource,
                    requestHeader, sourceList, handler);
            sourceThread.start();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Debug001", "loadSourceList Exception!");
        }
    }

    void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * A mount point is required; blank or space-only text fails.
     */
    boolean checkSourceSelected() {
        if (etSource.getText().toString().replace(" ", "").length() == 0) {
            Toast.makeText(this, R.string.msg_please_select_sourcelist, Toast.LENGTH_SHORT).show();
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * The user name is checked before the password, and only the first failure is reported.
     */
    boolean checkLoginFields() {
        int id = 0;
        if (etUserName.getText().toString().replace(" ", "").length() == 0) {
            id = R.string.msg_please_write_username;
        } else if (etPassWord.getText().toString().replace(" ", "").length() == 0) {
            id = R.string.msg_please_write_password;
        }

        if (id != 0) {
            Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
            return false;
        }
        else {
            return true;
        }
    }

    @OnClick(R.id.btnSet)
    public void onButtonClicked(View view) {
        // Positions 0, 1 and 3 need host, port, credentials and mount point; position 2 skips
        // every check.
        int type = sp_sourceType.getSelectedItemPosition();

        if (0 == type || 1 == type || 3 == type) {
            if (!checkIpPort()) {
                return;
            }

            if (!checkLoginFields()) {
                return;
            }

            if (!checkSourceSelected()) {
                return;
            }
        }

        type = sp_sourceType.getSelectedItemPosition();
        if (type == 0 || 1 == type || 2 == type) {
            // Spaces are removed from every field. Example: type 1, host "h", port "2101", mount
            // "M", user "u", password "p" send "AT+ROVER_PARM=SET,1,h,2101,M,u,p\r\n".
            String sSend = "AT+ROVER_PARM=SET,"//设置指令
                    + type + "," //差分源类型
                    + etIP.getText().toString().replace(" ", "") + ","//IP地址
                    + etPort.getText().toString().replace(" ", "") + "," //端口
                    + etSource.getText().toString().replace(" ", "") + "," //登录源节点
                    + etUserName.getText().toString().replace(" ", "") + ","//用户名
                    + etPassWord.getText().toString().replace(" ", "") + "\r\n";//密码

            // Cleared before posting so the reply is not joined to an old chunk and a stale echo
            // cannot match.
            awaitingSetReply = true;
            lastResponse = "";
            App.eventBus.post(new SendCommandEvent(sSend));
            // Sending settings to the device switches phone auto-login off and records the device
            // mode as the saved type, so initState reopens on it.
            cb_autologin.setChecked(false);
            App.g_autoLogin = false;
            AppPrefs.setAutoLogin(false);
            App.g_connectType = type;
            AppPrefs.setConnectType(App.g_connectType);
        } else { // 应用Ntrip
            // The mode is chosen by the button text that updateButtons or updateStatusViews set.
            if (btnSet.getText().toString().equals(getString(R.string.name_button_ntrip_disconnect))) {
                // 断开
                App.eventBus.post(new CommandEvent(false));
                btnSet.setText(getString(R.string.name_button_ntrip_connect));
            } else {
                // 连接
                App.g_connectType = type;
                App.g_connectIPStr = etIP.getText().toString().replace(" ", "");
                App.g_connectPortStr = etPort.getText().toString().replace(" ", "");
                App.g_userName = etUserName.getText().toString().replace(" ", "");
                App.g_password = etPassWord.getText().toString().replace(" ", "");
                App.g_mountPoint = etSource.getText().toString().replace(" ", "");
                App.g_autoLogin = cb_autologin.isChecked();
                // 保存
                AppPrefs.setConnectType(App.g_connectType);
                AppPrefs.setConnectIp(App.g_connectIPStr);
                AppPrefs.setConnectPort(App.g_connectPortStr);
                AppPrefs.setUserName(App.g_userName);
                AppPrefs.setPassword(App.g_password);
                AppPrefs.setMountPoint(App.g_mountPoint);
                AppPrefs.setAutoLogin(App.g_autoLogin);
                // Integer.parseInt throws NumberFormatException for a port that is not a number;
                // the earlier checks only make sure it is not empty.
                App.eventBus.post(new CommandEvent(App.g_connectIPStr, Integer.parseInt(App.g_connectPortStr),
                        App.g_mountPoint, App.g_userName, App.g_password, true));
                // The label flips at once, before any status event confirms the login.
                btnSet.setText(getString(R.string.name_button_ntrip_disconnect));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar();
        setContentView(R.layout.act_diff_data_source);
        // ButterKnife.bind finds ActDiffDataSource_ViewBinding by class name and runs its
        // constructor; this must come after setContentView and before any method that touches the
        // views.
        ButterKnife.bind(this);
        // EventBus throws if the same subscriber registers twice, so the check guards against a
        // second registration.
        if (!App.eventBus.isRegistered(this)) {
            App.eventBus.register(this);
        }

        // loadPrefs must run first because initState reads App.g_autoLogin and App.g_connectType.
        loadPrefs();
        initState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (App.eventBus.isRegistered(this)) {
            App.eventBus.unregister(this);
        }
        // Stops a running fetch so its handler does not post into a finished screen.
        stopSourceThread();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDateInput(DataInputEvent event) {
        // Example: chunks "AT+ROVER_PARM=SET\r\nO" and then "K" give s = "AT+ROVER_PARM=SET\r\nOK"
        // on the second event, so the OK is found.
        String s = lastResponse + event.data; // 与上一段数据拼接后再解析
        lastResponse = event.data;
        // 1 shows App.m_sourceTable_Array as a pick list and 2 shows a failure toast. Any other
        // value shows nothing.
        int hr = App.parseSourceTable(s);
        if (1 == hr) {
            AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(this);
            alertDialog1.setTitle(R.string.sourlist_title);
            // The array is fixed at this moment, so a tap picks the entry that was shown.
            final String[] items = App.m_sourceTable_Array.toArray(new String[App.m_sourceTable_Array.size()]);
            alertDialog1.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    etSource.setText(items[which]);
                }
            });
            alertDialog1.show();
        } else if (2 == hr) {
            Toast.makeText(this, R.string.msg_get_source_failed,//   获取挂载点失败
                    Toast.LENGTH_SHORT).show();
        }

        if (awaitingSetReply) {
            //解析回复的指令是否是期望的指令并更新UI
            int p = s.indexOf("AT+ROVER_PARM=SET");
            int i = s.indexOf("OK", p);
            int j = s.indexOf("ERROR", p);

            if (0 <= p) {
                if (i > p) {
                    Toast.makeText(this, getString(R.string.msg_setting_ok), Toast.LENGTH_SHORT).show();
                    awaitingSetReply = false;

                    // Records the accepted mode; the rover values are stored except in mode 2, and
                    // updateInputs shows them again later.
                    App.ntripType = sp_sourceType.getSelectedItemPosition();
                    if (2 != sp_sourceType.getSelectedItemPosition()) {
                        App.roverHost = etIP.getText().toString().replace(" ", "");
                        App.roverPort = etPort.getText().toString().replace(" ", "");
                        App.roverMount = etSource.getText().toString().replace(" ", "");
                        App.roverUser = etUserName.getText().toString().replace(" ", "");
                        App.roverPassword = etPassWord.getText().toString().replace(" ", "");
                    }
                }

                if (j > p) {
                    Toast.makeText(this, getString(R.string.msg_setting_fail), Toast.LENGTH_SHORT).show();
                    awaitingSetReply = false;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateUi(UiUpdateEvent event) {
        // The event types are checked one by one, so only the listed values 11, 12 and 15 do
        // anything.
        int position;
        if (11 == event.type) {
            // Type 11 picks the mode with the same rule as initState, but falls back to the mode
            // last accepted by the device instead of the saved type.
            if (App.g_autoLogin || 3 == App.g_connectType) {
                position = 3;
            } else {
                position = App.ntripType;
            }

            updateButtons(position);
            updateInputs(position);
        }

        if (15 == event.type) {
            updateStatusViews();
        }

        if (12 == event.type) {
            // Type 12 carries the new login flag and the byte-count text; these are stored
            // globally before the views are redrawn.
            App.check_send_ntrip_flag = event.value;
            App.m_revDataSize = event.text;
            updateStatusViews();

            // Flags 1 and 3 each show a one-time toast; flag 2 does not, though it counts as
            // connected in updateStatusViews.
            if (1 == App.check_send_ntrip_flag) {
                Toast.makeText(this, R.string.lte_ntrip_login_sta_8, Toast.LENGTH_SHORT).show();
            }

            if (3 == App.check_send_ntrip_flag) {
                Toast.makeText(this, R.string.lte_ntrip_login_sta_9, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @OnItemSelected(R.id.sp_sourceType)
    void onItemSelected_sp_sourceType(int type) {
        updateButtons(type);
        updateInputs(type);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow enabled in setupActionBar closes the screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.img_fresh)
    public void onSourceImgClicked() {

        if (!checkIpPort()) {
            return;
        }

        // Stores the raw text, spaces included, unlike the other save paths; Integer.parseInt
        // throws for a port that is not a number.
        AppPrefs.setConnectIp(etIP.getText().toString());
        AppPrefs.setConnectPort(etPort.getText().toString());
        ntripSource.setTitle(etIP.getText().toString());
        ntripSource.setIndex(Integer.parseInt(etPort.getText().toString()));
        startSourceListThread();
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d("ActDiffDataSource123", "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.d("ActDiffDataSource123", "onStop");
    }
}
