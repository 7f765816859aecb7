/*
 * An activity that reads and writes the device's base-station parameters as AT command strings
 * sent through the shared App.eventBus. onCreate binds the views and registers for DataInputEvent
 * before posting the GET request, so the reply can reach onMessageEvent2. Each incoming chunk is
 * joined to the previous one before parsing, so an echo and its OK can be found even when they
 * arrive in two events. The spinner choice decides which input rows are shown and which SET
 * command the button sends. waitingSetResult tracks a pending SET, and the shared App.sensor_Flag1
 * tracks a pending GET.
 */
package com.quabetia.gboxtools.baseConfig;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.quabetia.gboxtools.event.DataInputEvent;
import com.quabetia.gboxtools.event.SendCommandEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseConfig extends AppCompatActivity {

    @BindView(R.id.etIP)
    EditText etIP;
    @BindView(R.id.etPort)
    EditText etPort;
    @BindView(R.id.etUserName)
    EditText etUserName;
    @BindView(R.id.etPassWord)
    EditText etPassWord;
    @BindView(R.id.btnSet)
    Button btnSet;
    @BindView(R.id.etPoint)
    EditText etPoint;
    @BindView(R.id.sp_transfer)
    Spinner sp_transfer;
    @BindView(R.id.llNoCaster)
    LinearLayout llNoCaster;
    @BindView(R.id.llNo4G)
    LinearLayout llNo4G;
    @BindView(R.id.tv_devSN)
    TextView tvDevSN;
    @BindView(R.id.llNoSN)
    LinearLayout llNoSN;
    @BindView(R.id.etNote)
    TextView etNote;

    /**
     * Set by the button after a SET is posted, and cleared by the first OK or ERROR that follows
     * the SET echo.
     */
    boolean waitingSetResult = false;
    /**
     * Holds only the previous event's data, not everything received, so a match can span at most
     * two consecutive chunks.
     */
    private String receiveBuffer = "";

    private void initExtra() {
    }

    /**
     * Setting App.sensor_Flag1 arms the GET parsing in onMessageEvent2; it stays set until a reply
     * with OK or ERROR after the echo arrives.
     */
    private void requestBaseParams() {
	App.sensor_Flag1 = true;
	App.sensor_Value1 = 10;
	// AT+BASE_PARM=GET
	App.eventBus.post(new SendCommandEvent("AT+BASE_PARM=GET\r\n"));
	App.eventBus.post(new SendCommandEvent("AT+BASE_PARM=GET\r\n"));
    }

    /**
     * Checks only that the fields are non-empty. Only the first empty field gets a toast, because
     * each check returns at once.
     */
    boolean checkIpPort() {
	if (etIP.getText().length() == 0) {
	    Toast.makeText(this, R.string.msg_please_write_ip, Toast.LENGTH_SHORT).show();
	    return false;
	}
	if (etPort.getText().length() == 0) {
	    Toast.makeText(this, R.string.msg_please_write_port, Toast.LENGTH_SHORT).show();
	    return false;
	}
	return true;
    }

    void setupActionBar() {
	ActionBar actionBar = getSupportActionBar();
	if (actionBar != null) {
	    actionBar.setDisplayShowHomeEnabled(false);
	    actionBar.setDisplayHomeAsUpEnabled(true);
	}
    }

    /**
     * Runs after checkIpPort in the button handler; the username, password and mount point must
     * all be non-empty before a SET,0 command is built.
     */
    boolean checkUserInfo() {
	if (etUserName.getText().length() == 0) {
	    Toast.makeText(this, R.string.msg_please_write_username, Toast.LENGTH_SHORT).show();
	    return false;
	}
	if (etPassWord.getText().length() == 0) {
	    Toast.makeText(this, R.string.msg_please_write_password, Toast.LENGTH_SHORT).show();
	    return false;
	}
	if (etPoint.getText().length() == 0) {
	    Toast.makeText(this, R.string.msg_please_write_point, Toast.LENGTH_SHORT).show();
	    return false;
	}
	return true;
    }

    /**
     * 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	//设置标题
	setupActionBar();
	//关联UI布局
	setContentView(R.layout.baseconfig);
	//初始化，view的组件初始化
	ButterKnife.bind(this);
	//注册该事件监听,解析在收到的码流中
	if (!App.eventBus.isRegistered(this)) {
	    App.eventBus.register(this);
	    Log.d("BaseConfig", "-----App.eventBus.register");
	}
	//获取基站参数
	requestBaseParams();
	//预留的扩展入口，目前为空
	initExtra();
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	// Unregistering stops further DataInputEvent deliveries to this destroyed activity.
	if (App.eventBus.isRegistered(this)) {
	    App.eventBus.unregister(this);
	    Log.d("BaseConfig", "-----App.eventBus.unregister");
	}
    }

    //使用了ButterKnife对组件的监听，所以这里不需要对相应的组件添加监控
    //这样的功能监听在onItemSelected_sp_transfer
    @OnItemSelected(value = R.id.sp_transfer, callback = OnItemSelected.Callback.ITEM_SELECTED)
    void onItemSelected_sp_transfer(int selectedIndex) {
	// Index 0 shows the caster and 4G rows and hides the SN row. Index 1 shows the SN row with
	// App.devSn and hides the 4G row, but leaves llNoCaster as it was. Any other index changes
	// nothing.
	switch (selectedIndex) {
	    case 0:
		llNoCaster.setVisibility(View.VISIBLE);
		llNo4G.setVisibility(View.VISIBLE);
		llNoSN.setVisibility(View.GONE);
		etNote.setText("");
		break;
	    case 1:
		llNoSN.setVisibility(View.VISIBLE);
		llNo4G.setVisibility(View.GONE);
		tvDevSN.setText(App.devSn);
		etNote.setText(R.string.note_base_ntrip1);
		break;
	    default:
		break;
	}
    }

    /**
     * 获取返回的AT指令
     *
     * @param event
     */
    //接受事件,并且选用相应的线程,再去解析
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent2(DataInputEvent event) {
	//上一次收到的数据与本次数据拼接后再解析
	String tmpString = receiveBuffer + event.data;
	//缓存更新
	receiveBuffer = event.data;
	//处理参数设置的结果
	if (waitingSetResult) {
	    //判断返回数据中，对应包含的地方是否有ok
	    int pos1 = tmpString.indexOf("AT+BASE_PARM=SET");
	    // When the echo is absent, pos1 is -1, and indexOf treats a negative start as 0. That is
	    // why each test below also requires pos1 >= 0.
	    int posOk = tmpString.indexOf("OK", pos1);
	    int posError = tmpString.indexOf("ERROR", pos1);
	    // Only the first OK after the SET echo counts. Clearing waitingSetResult
	    // keeps the same reply from showing a second toast when it is seen again through
	    // receiveBuffer on the next event.
	    if ((pos1 >= 0) && (posOk >= 0) && (posOk > pos1)) {
		Toast.makeText(this, this.getString(R.string.msg_setting_ok), Toast.LENGTH_SHORT).show();
		this.waitingSetResult = false;
	    }
	    if ((pos1 >= 0) && (posError >= 0) && (posError > pos1)) {
		Toast.makeText(this, this.getString(R.string.msg_setting_fail), Toast.LENGTH_SHORT).show();
		this.waitingSetResult = false;
	    }
	}
	//处理获取设备基站参数结果
	if (App.sensor_Flag1) {
	    // Unlike the SET branch, OK and ERROR are searched from the start of the joined text, not
	    // from the echo. The reply is taken as complete when either of them comes after the echo.
	    int item_pos1 = tmpString.indexOf("AT+BASE_PARM=GET");
	    //返回
	    int posOk = tmpString.indexOf("OK");
	    int posErr = tmpString.indexOf("ERROR");

	    if (item_pos1 >= 0) {
		if ((item_pos1 < posOk) || (item_pos1 < posErr)) {
		    App.sensor_Flag1 = false;
		    if (posErr > item_pos1) {
			Toast.makeText(this, "\u83b7\u53d6\u5931\u8d25", Toast.LENGTH_SHORT).show();
		    } else if (posOk >= 0) {
			String str_params = tmpString.substring(item_pos1, posOk);
			String[] strs = str_params.split(",");//通过(，)把传过来的数据分离出来
			int ct = strs.length;
			Log.d("BaseConfig", ">>>" + ct);
			int baseType = 0;
			if (ct > 1) {
			    baseType = Integer.parseInt(strs[1]);
			    Log.d("BaseConfig", "basetype:" + baseType);
			    // Types outside 0..2 become 0, and 1 and 2 both map to spinner index 1. For
			    // example, a reply type of 2 selects index 1.
			    if (baseType < 0 || baseType > 2) {//0-2中取一个值
				baseType = 0;
			    }
			    //TODO 修改成可定制模式，现在基站类型只有三种类型，可以修改成多种类型
			    if (baseType != 0) {
				baseType = 1;
			    }
			    sp_transfer.setSelection(baseType);
			}
			// The connection fields are filled only for type 0. Each index is guarded by ct, so a
			// short reply fills only the leading fields.
			if (baseType == 0) {
			    if (ct > 2) {
				etIP.setText(strs[2]);
			    }
			    if (ct > 3) {
				etPort.setText(strs[3]);
			    }
			    if (ct > 4) {
				etPoint.setText(strs[4]);
			    }
			    if (ct > 5) {
				etUserName.setText(strs[5]);
			    }
			    if (ct > 6) {
				etPassWord.setText(strs[6].replace("\r\n", ""));
			    }

			} else {
			    tvDevSN.setText(App.devSn);
			}
		    }
		}
	    }
	}
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	// The action bar's Up arrow closes this screen.
	switch (item.getItemId()) {
	    case android.R.id.home:
		finish();
		return true;
	}
	return super.onOptionsItemSelected(item);
    }


    //有关设置参数的点击事件
    @OnClick(R.id.btnSet)
    public void onViewbtnSetClicked(View view) {
	// Index 0 validates the inputs and sends SET,0 followed by IP, port, mount point, user and
	// password, joined by commas. Index 1 sends SET,2 with no validation.
	int selectedIndex = sp_transfer.getSelectedItemPosition();
	if (selectedIndex == 0) {
	    if (!checkIpPort()) {
		return;
	    }
	    if (!checkUserInfo()) {
		return;
	    }

	    String cmd = "AT+BASE_PARM=SET,0"
		+ "," + etIP.getText().toString()
		+ "," + etPort.getText().toString()
		+ "," + etPoint.getText().toString()
		+ "," + etUserName.getText().toString()
		+ "," + etPassWord.getText().toString() + "\r\n";
	    App.eventBus.post(new SendCommandEvent(cmd));
	    //日志中不输出密码
	    Log.d("BaseConfig1", cmd.substring(0, cmd.length() - etPassWord.getText().toString().length() - 2) + "***");
	    waitingSetResult = true;
	    // Clearing the buffer keeps data received before this SET from being joined with, and
	    // matched against, its reply.
	    receiveBuffer = "";

	}
	if (1 == selectedIndex) {
	    String cmd = "AT+BASE_PARM=SET,2" + "\r\n";
	    App.eventBus.post(new SendCommandEvent(cmd));
	    Log.d("BaseConfig1", cmd);
	    // Arms the same SET result check that index 0 uses.
	    waitingSetResult = true;
	    receiveBuffer = "";
	}
    }
}
