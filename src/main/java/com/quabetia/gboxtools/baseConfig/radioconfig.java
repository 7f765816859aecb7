/*
 * Activity that reads and writes a radio module's settings through AT commands exchanged on
 * App.eventBus. On creation it binds the views, registers for events and posts the radio and TX
 * power GET commands, setting App's request flags. onMessageEvent3 matches each incoming
 * DataInputEvent against those flags and the two local waiting flags, fills the spinners from the
 * reply and clears the flag it served. The button handler builds a radio SET frame from three
 * spinner positions plus a separate power SET command, and arms both waiting flags. A reply is
 * only acted on while its flag is set.
 */
package com.quabetia.gboxtools.baseConfig;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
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

public class radioconfig extends AppCompatActivity{
    @BindView(R.id.sp_rate)
    Spinner sp_rate;
    @BindView(R.id.sp_freq)
    Spinner sp_freq;
    @BindView(R.id.sp_type)
    Spinner sp_type;
    @BindView(R.id.sp_powertype)
    Spinner sp_powertype;
    @BindView(R.id.btn_powerset1)
    Button btn_powerset1;
    /**
     * Mode position captured at click time; it is copied into App.workMode only once the radio SET
     * reply reports OK.
     */
    int t_type=0;
    /**
     * waitingRadioSetResult waits for the radio set reply and waitingPowerSetResult for the TX
     * power set reply. Each is cleared on OK or ERROR.
     */
    boolean waitingRadioSetResult = false;
    boolean waitingPowerSetResult = false;

    /**
     * Four frequency lists, each loaded from a string array and wrapped in its own adapter; the RF
     * type byte of a GET reply picks which adapter sp_freq shows.
     */
    String[] freq400Items;
    ArrayAdapter freq400Adapter;

    String[] freq900Items;
    ArrayAdapter freq900Adapter;

	String[] rf9v4Items;
    ArrayAdapter rf9v4Adapter;

	String[] rf4v4Items;
    ArrayAdapter rf4v4Adapter;

    private void setupListeners(){
        //使用了butterknife,这里就不用写了.
    }
    /**
     * Must run after ButterKnife.bind, because it sets sp_freq's adapter, and after EventBus
     * registration, so the GET replies reach onMessageEvent3.
     */
    private void initRadioData()
	{
        freq400Items = getResources().getStringArray(R.array.device_freq400);
        freq900Items = getResources().getStringArray(R.array.device_freq900);
		rf9v4Items = getResources().getStringArray(R.array.device_gl2rf9v4);
		rf4v4Items = getResources().getStringArray(R.array.device_gl2rf4v4);

        freq400Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, freq400Items);
        freq900Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, freq900Items);
        rf9v4Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rf9v4Items);
        rf4v4Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rf4v4Items);

		// The 400 list is the default and stays unless a GET reply reports RF type 9, 10 or 5.
		sp_freq.setAdapter(freq400Adapter);


        // 获取本机配置
		String cmd = "AT+RADIO=GET"+"\r\n";
        App.eventBus.post(new SendCommandEvent(cmd));
		App.cmd_radio_flag = true;
		App.cmd_radio_value =10;


        // 获取功率
		String cmd2 = "AT+RADIOTXPOWER=GET"+"\r\n";	
        App.eventBus.post(new SendCommandEvent(cmd2));
		// Same pattern as above for the power reply, gated by App.cmd_radio_power_flag.
		App.cmd_radio_power_flag = true;
		App.cmd_radio_power_value =10;    
    }



    //AppCompatActivity这个类的getSupportActionBar（）就是得到ActionBar
    void setupActionBar() {
        ActionBar ab = getSupportActionBar();
        if(ab != null){
            ab.setDisplayShowHomeEnabled(false);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar(); //显示左上角的回退箭头
        setContentView(R.layout.radioconfig); //调用原 setContentView 进行渲染
        // Binding must come before initRadioData, which touches sp_freq.
        ButterKnife.bind(this);	//视图注解

        //注册EventBus
        if (!App.eventBus.isRegistered(this)) {
            App.eventBus.register(this);
        }


		initRadioData();
		
        setupListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //反注册EventBus
        if (App.eventBus.isRegistered(this)) {
            App.eventBus.unregister(this);
        }
    }
	
	//消息事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent3(DataInputEvent event) {

        if(waitingRadioSetResult)
        {
            // The echo and its status must arrive in the same event.data chunk for either branch
            // to match.
            if(event.data.indexOf("AT+RADIO=SET\r\nOK\r\n")>=0)
            {
                Toast.makeText(this,"设置成功", Toast.LENGTH_SHORT).show();

                waitingRadioSetResult=false;
                // t_type was stored when the command was sent, so the mode recorded is the one
                // chosen then, not the spinner's current value.
                App.workMode=t_type;
            }
            if(event.data.indexOf("AT+RADIO=SET\r\nERROR\r\n")>=0)
            {
                Toast.makeText(this,"设置失败", Toast.LENGTH_SHORT).show();
                waitingRadioSetResult=false;
            }
        }
        // Power SET replies only clear the wait flag; no toast is shown.
        if(waitingPowerSetResult&&event.data.indexOf("AT+RADIOTXPOWER=SET\r\nOK\r\n")>=0)
        {
            waitingPowerSetResult=false;
        }
        if(waitingPowerSetResult&&event.data.indexOf("AT+RADIOTXPOWER=SET\r\nERROR\r\n")>=0)
        {
            waitingPowerSetResult=false;
        }  


        if(App.cmd_radio_flag ) //获取本机的射频模块的参数
        {
            int cmdPos = event.data.indexOf("AT+RADIO=GET");			//AT指令识别
            int okPos = event.data.indexOf("OK\r\n");				//AT指令成功判断
            int errorPos = event.data.indexOf("ERROR\r\n");			//AT指令失败判断

            // OK or ERROR may sit anywhere in the chunk, before or after the echo; the flag is
            // cleared on the first such chunk so later ones are not parsed again.
            if(cmdPos>=0 && (okPos>=0 || errorPos>=0))
            {
				Log.d("radioconfig",event.data);
				App.cmd_radio_flag=false;

				if(errorPos>=0)		//数据获取失败
				{
					Toast.makeText(this, "获取失败", Toast.LENGTH_SHORT).show();
				}
				
				if(okPos>=0)		//数据获取成功
				{
					byte[] respByte = event.data.getBytes();	//提取出回复的数据
					String temp = new String(respByte, 0, respByte.length);
					int pos = temp.indexOf("AT+RADIO=GET");
					// The RF type byte sits 15 bytes past the echo start, right after the three
					// value bytes read below; with the echo at pos 4 it is respByte[19]. Types
					// other than 9, 10 and 5 keep the adapter already set.
					if(9 == respByte[pos+15] )				//根据回复的射频类型，choose频点列表
					{
						sp_freq.setAdapter(freq900Adapter);
					}
					if(10 == respByte[pos+15] )				
					{
						sp_freq.setAdapter(rf9v4Adapter);
					}
					if(5 == respByte[pos+15] )				
					{
						sp_freq.setAdapter(rf4v4Adapter);
					}
					int a_rate = respByte[pos+12]; //波特率
					int a_type = respByte[pos+13]; //工作模式
					int a_freq = respByte[pos+14]; //工作频点 

					// The adapter is swapped before these calls so the frequency index selects
					// from the list matching the reported RF type; each byte is used directly as a
					// spinner position.
					sp_rate.setSelection(a_rate);
					sp_type.setSelection(a_type);
					sp_freq.setSelection(a_freq);
					Log.d("radioconfig", "RF_type：" + respByte[pos+15]);
					Log.d("radioconfig", "freqNumber：" + respByte[pos+14]);
        			Toast.makeText(this, "获取成功", Toast.LENGTH_SHORT).show();
				}
            }
        }
		
		
        if(App.cmd_radio_power_flag ) //获取本机功率参数
        {
            int cmdPos = event.data.indexOf("AT+RADIOTXPOWER=GET");  //AT指令识别
            int okPos = event.data.indexOf("OK\r\n");				//AT指令成功判断
            int errorPos = event.data.indexOf("ERROR\r\n");			//AT指令失败判断

            if(cmdPos>=0 && (okPos>=0 || errorPos>=0))
            {
				Log.d("radioconfig",event.data);
				App.cmd_radio_power_flag=false;
				
				if(okPos>=0)		//数据获取成功
				{
					byte[] respByte = event.data.getBytes();
					String temp = new String(respByte, 0, respByte.length);
					// The prefix with its comma is 20 characters, so the two power digits are at
					// pos+20 and pos+21. The length check keeps that substring in range; a shorter
					// reply leaves the selection unchanged even though the flag is already
					// cleared.
					int pos = temp.indexOf("AT+RADIOTXPOWER=GET,");
					// 例：AT+RADIOTXPOWER=GET,22 OK
					// 逗号后的两位数字是功率值
					if(pos >= 0 && temp.length() >= pos+22)
					{
						// Positions mirror onViewClicked: 22 to 0, 17 to 1, 13 to 2, 10 to 3; any
						// other value falls back to position 0.
						if(temp.substring(pos + 20, pos + 20 + 2).equals("17"))
						{
							sp_powertype.setSelection(1);
						}else if(temp.substring(pos + 20, pos + 20 +2).equals("13")){
							sp_powertype.setSelection(2);
						}else if(temp.substring(pos + 20, pos + 20 +2).equals("10")){
							sp_powertype.setSelection(3);
						}
						else
						{
							sp_powertype.setSelection(0);       //默认 22
							return;
						}
					}
				}
            }
        }		
    }

    //菜单事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("radioconfig", "onPause");

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("radioconfig", "onResume");

    }
    @Override
    public void onStart() {
        super.onStart();
        Log.d("radioconfig", "onStart");

    }
    @Override
    public void onStop() {
        super.onStop();
        Log.d("radioconfig", "onStop");

    }

    //设置射频模块的所有参数
    @OnClick(R.id.btn_powerset1)
    public void onViewClicked() {
		// Spinner position read before the frames are built and mapped to a power string further
		// down.
		byte rf_power = (byte)sp_powertype.getSelectedItemPosition();

        String txpowerString = "";

		// Fixed 20-byte frame: bytes 0 to 11 are the command header, bytes 12 to 14 carry the
		// rate, mode and frequency positions, and bytes 15 to 19 stay zero and go into the string
		// as they are.
		byte[] bb = new byte[20];
		byte output;
		// Armed before sending, so a reply that arrives at any point after the post is matched.
		waitingRadioSetResult = true;
		//指令
		bb[0] = 0x41; //"A"
		bb[1] = 0x54; //"T"
		bb[2] = 0x2B; //"+"
		bb[3] = 0x52; //"R"
		bb[4] = 0x41; //"A"
		bb[5] = 0x44; //"D"
		bb[6] = 0x49; //"I"
		bb[7] = 0x4F; //"O"
		bb[8] = 0x3D; //"="
		bb[9] = 0x53; //"S"
		bb[10] = 0x45; //"E"
		bb[11] = 0x54; //"T"

		//波特率
		output = (byte)sp_rate.getSelectedItemPosition();
		bb[12] = output;
		//模式
		output =(byte)sp_type.getSelectedItemPosition();
		bb[13] = output;
		//频点
		output = (byte)sp_freq.getSelectedItemPosition();			
		bb[14] = output;

        String txt=new String(bb);
        App.eventBus.post(new SendCommandEvent(txt));
		t_type= sp_type.getSelectedItemPosition();
        waitingPowerSetResult = true;
		
		// Position to value: 0 to 22, 1 to 17, 2 to 13, 3 to 10, the same table onMessageEvent3
		// uses when it reads the power back.
		if(3 == rf_power) //3
		{
			txpowerString = "AT+RADIOTXPOWER=SET,10";
		}
		else if(2 == rf_power) //2
		{
			txpowerString = "AT+RADIOTXPOWER=SET,13";
		}
		else if(1 == rf_power) //1
		{
			txpowerString = "AT+RADIOTXPOWER=SET,17";
		}
		else if(rf_power == 0)		//0
		{
			txpowerString = "AT+RADIOTXPOWER=SET,22";
		}
		txpowerString += "\r\n";
		// Posted right after the radio SET frame; both waiting flags are now armed together and
		// each is cleared by its own reply.
		App.eventBus.post(new SendCommandEvent(txpowerString));
    }
}
