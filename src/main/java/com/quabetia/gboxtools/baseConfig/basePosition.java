/*
 * An activity that reads and writes the base station's fixed latitude, longitude and altitude as
 * AT commands over App.eventBus. onCreate registers for DataInputEvent before posting the GET
 * request. onMessageEvent2 joins the previous chunk with the current one, then checks for a
 * pending SET result and for a pending GET reply. The button validates the three fields and sends
 * SET,1 with them.
 */
package com.quabetia.gboxtools.baseConfig;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gboxTools.config.R;
import com.quabetia.gboxtools.base.App;
import com.quabetia.gboxtools.event.DataInputEvent;
import com.quabetia.gboxtools.event.SendCommandEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class basePosition extends AppCompatActivity {

	@BindView(R.id.etLat)
	EditText etLat;
	@BindView(R.id.etLon)
	EditText etLon;
	@BindView(R.id.btnSet)
	Button btnSet;
	@BindView(R.id.etAlt)
	EditText etAlt;
	@BindView(R.id.tvNote)
	TextView tvNote;

	boolean waitingSetResult = false;
	boolean getPending = false;

	/**
	 * Holds only the previous event's data, so an echo and its status must fall within two
	 * consecutive chunks.
	 */
	private String recive_bufferStr = "";

	private void initExtra() {
		
	}
	
	/**
	 * Setting App.sensor_Flag2 arms the GET parsing in onMessageEvent2; it is cleared on ERROR, on
	 * a type 0 reply, or once the fields are filled.
	 */
	private void requestPosition() {
		App.sensor_Flag2 = true;
		App.sensor_Value2 = 3;
		// AT+BASEPOSITION=GET
		App.eventBus.post(new SendCommandEvent("AT+BASEPOSITION=GET\r\n"));
	}
	
	/**
	 * Checks only that the fields are non-empty; the numeric format is not checked. Only the first
	 * empty field gets a toast.
	 */
	boolean checkPosition() {
		//检测纬度
		if (etLat.getText().length() == 0) {
			Toast.makeText(this, R.string.msg_please_write_lat, Toast.LENGTH_SHORT).show();
			return false;
		}
		//检测经度
		if (etLon.getText().length() == 0) {
			Toast.makeText(this, R.string.msg_please_write_lon, Toast.LENGTH_SHORT).show();
			return false;
		}
		//检测高度
		if (etAlt.getText().length() == 0) {
			Toast.makeText(this, R.string.msg_please_write_alt, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	//设置标题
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
		//设置标题
		setupActionBar();
		//关联UI布局
		setContentView(R.layout.baseposition);
		//view的组件的关联
		ButterKnife.bind(this);
		//注册,这样才会解析返回的数据
		if (!App.eventBus.isRegistered(this)) {
			App.eventBus.register(this);
			Log.d("basePosition", "-----App.eventBus.register");
		}
		requestPosition();
		//预留的扩展入口，目前为空
		initExtra();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering stops further DataInputEvent deliveries to this destroyed activity.
		if (App.eventBus.isRegistered(this)) {
			App.eventBus.unregister(this);
			Log.d("basePosition", "-----App.eventBus.unregister");
		}
	}
	
    // This method will be called when a MessageEvent is posted (in the UI thread for Toast)
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent2(DataInputEvent event) {
		String tmpString = recive_bufferStr + event.data;
		recive_bufferStr = event.data;
		if (waitingSetResult) {
			//AT+BASEPOSITION=SET\r\n
			//OK\r\n
			int pos_h1 = tmpString.indexOf("AT+BASEPOSITION=SET\r\nOK\r\n");
			if (pos_h1 >= 0) {
				Toast.makeText(this, this.getString(R.string.msg_setting_ok),  Toast.LENGTH_SHORT).show();
				waitingSetResult = false;
			}
			//ERROR\r\n
			pos_h1 = tmpString.indexOf("AT+BASEPOSITION=SET\r\nERROR\r\n");
			if (pos_h1 >= 0) {
				Toast.makeText(this, this.getString(R.string.msg_setting_fail),  Toast.LENGTH_SHORT).show();
				waitingSetResult = false;
			}
		}
		//解析数据
		if (App.sensor_Flag2) {
			//查找AT+BASEPOSITION=GET
			int item_pos1 = tmpString.indexOf("+BASEPOSITION=GET");
			//OK
			int posOk = tmpString.indexOf("OK");
			//错误信息
			int posErr = tmpString.indexOf("ERROR");
			//查找AT+BASEPOSITION=GET,0
			int pos_h1 = tmpString.indexOf("AT+BASEPOSITION=GET,0");

			if (item_pos1 >= 0) {
				// A type 0 reply counts as a successful read, but it clears the flag without
				// filling any field. An ERROR after the echo clears the flag first.
				if (posErr > item_pos1) {
					//获取失败
					App.sensor_Flag2 = false;
					Toast.makeText(this, this.getString(R.string.msg_getting_fail), Toast.LENGTH_SHORT).show();
					return;
				}
				if (pos_h1 >= 0) {
					App.sensor_Flag2 = false;
					Toast.makeText(this, this.getString(R.string.msg_getting_ok), Toast.LENGTH_SHORT).show();
					return;
				}
				//获取数据
				if (posOk > item_pos1) {
					String str_params = tmpString.substring(item_pos1, posOk);
					String strs[] = str_params.split(",");
					int ct = strs.length;
					Log.d("basePosition", ">>>"+ct);
					//AT+BASEPOSITION=GET,1,纬度,经度,高度
					if (ct > 2) {
						etLat.setText(strs[2]);
					}
					if (ct > 3) {
						etLon.setText(strs[3]);
					}
					if (ct > 4) {
						etAlt.setText(strs[4].trim());
					}
					// Reached only when OK follows the echo. Otherwise the flag stays set, and the
					// next chunk is tried again.
					App.sensor_Flag2 = false;
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Respond to the action bar's Up/Home button
		switch (item.getItemId()) {
		  case android.R.id.home: {
		  	finish();     
		  	return true;
		  }
		  default:
		  	return super.onOptionsItemSelected(item);
		}
	}

	@OnClick(R.id.btnSet)
	
	public void onViewbtnSetClicked(View view) {
		if (!checkPosition()) {
			return;
		}
		//AT+BASEPOSITION=SET,1,纬度,经度,高度
		String cmd = "AT+BASEPOSITION=SET,1"
			+ "," + etLat.getText().toString()
			+ "," + etLon.getText().toString()
			+ "," + etAlt.getText().toString()
			+ "\r\n";
		// Armed after posting, so the check in onMessageEvent2 looks for this command's SET echo.
		App.eventBus.post(new SendCommandEvent(cmd));
		Log.d("basePosition1", cmd);
		waitingSetResult = true;
		// Clearing the buffer keeps data received before this SET from matching its reply.
		recive_bufferStr = "";
	}
}
