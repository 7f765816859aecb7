/*
 * Activity that edits the 4G APN settings and sends them to the device as an AT+APN=SET command
 * over App.eventBus. On creation it shows App.apnName and sets App's APN request flag; a later
 * UiUpdateEvent of type 10 fills the spinner and all three fields from App's stored APN values.
 * The spinner position chooses between a bare type 0 command and a type 1 command carrying APN,
 * user and password, and also hides or shows their rows. Replies arrive as DataInputEvent chunks
 * and are checked only while a click has armed waitingSetResult.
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
import com.quabetia.gboxtools.event.UiUpdateEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class set4gApn extends AppCompatActivity{
    @BindView(R.id.et_SimApn)
    EditText et_SimApn;   //apn的编辑框
    @BindView(R.id.et_Simuser)
    EditText et_Simuser; //用户名的编辑框
    @BindView(R.id.et_Simpw)
    EditText et_Simpw;  //密码的编辑框
    @BindView(R.id.btnSet)
    Button btnSet;
    @BindView(R.id.sp_sim_type)
    Spinner sp_sim_type;
    @BindView(R.id.llNOAPN)
    LinearLayout llNOAPN;
    @BindView(R.id.llNOUSERNAME)
    LinearLayout llNOUSERNAME;
    @BindView(R.id.llNOPW)
    LinearLayout llNOPW;

    /**
     * Armed by each send and cleared by the first OK or ERROR found after the echo.
     */
    boolean waitingSetResult = false;
    /**
     * Holds only the previous chunk, so an echo and its status split over two events still match:
     * a chunk with AT+APN=SET,0 followed by a chunk with OK joins into one string with OK after
     * the echo.
     */
    private String lastReceived = "";

    private void setupListeners(){
        //使用了butterknife,这里就不用写了.
    }
    /**
     * Fills only the APN field; user, password and SIM type wait for the type 10 UiUpdateEvent.
     */
    private void initApnFields() {
        //获取基本信息的反馈包的apn信息
            et_SimApn.setText( App.apnName);

            App.cmd_4gapn_flag = true;
            App.cmd_4gapn_value =2;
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
        setContentView(R.layout.set_4g_apn); //调用原 setContentView 进行渲染
        ButterKnife.bind(this);	//视图注解

        //注册EventBus
        if (!App.eventBus.isRegistered(this)) {
            App.eventBus.register(this);
            Log.d("set4gApn","-----App.eventBus.register");
        }


        // Runs after ButterKnife.bind, which assigns et_SimApn.
        initApnFields();

        setupListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //反注册EventBus
        if (App.eventBus.isRegistered(this)) {
            App.eventBus.unregister(this);
            Log.d("set4gApn","-----App.eventBus.unregister");
        }
    }

    //EventBus注解
    @Subscribe(threadMode = ThreadMode.MAIN)//声明UI线程
    public  void onEventUpdateUi(UiUpdateEvent uiEvent) {
        // Only type 10 is handled. App.apnType 0 maps to position 0 with the rows hidden; any
        // other value maps to position 1 with them shown. Visibility is set here as well as in
        // onItemSelected_sp_sim_type.
        switch (uiEvent.type) {
            case 10:
                if(App.apnType==0) {
                    sp_sim_type.setSelection(0);
                    llNOAPN.setVisibility(View.GONE);
                    llNOUSERNAME.setVisibility(View.GONE);
                    llNOPW.setVisibility(View.GONE);
                }else {
                    sp_sim_type.setSelection(1);
                    llNOAPN.setVisibility(View.VISIBLE);
                    llNOUSERNAME.setVisibility(View.VISIBLE);
                    llNOPW.setVisibility(View.VISIBLE);
                }
                et_SimApn.setText(App.apnName);
                et_Simuser.setText(App.apnUser);
                et_Simpw.setText(App.apnPassword);
                break;
        }
    }

    @OnItemSelected(R.id.sp_sim_type)//OnItemSelected
    void onItemSelected_sp_sim_type(int position) {
        // Positions other than 0 and 1 leave the rows as they are.
        switch (position) {
            case 0:
                llNOAPN.setVisibility(View.GONE);
                llNOUSERNAME.setVisibility(View.GONE);
                llNOPW.setVisibility(View.GONE);
                break;
            case 1:
                llNOAPN.setVisibility(View.VISIBLE);
                llNOUSERNAME.setVisibility(View.VISIBLE);
                llNOPW.setVisibility(View.VISIBLE);
                break;
        }
    }

    //消息事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent2(DataInputEvent event) {
        String recvData = lastReceived + event.data;
        lastReceived = event.data;

        if (waitingSetResult) {
            // When the echo is absent cmdPos is -1; indexOf treats that start as 0, and the early
            // return below discards those results.
            int cmdPos = recvData.indexOf("AT+APN=SET");
            int okPos = recvData.indexOf("OK", cmdPos);
            int errorPos = recvData.indexOf("ERROR", cmdPos);

            if (cmdPos < 0) {
                return;
            }
            // OK or ERROR must come after the echo. Either one clears waitingSetResult, so later
            // data is ignored until the next click.
            if (okPos > cmdPos) {
                //提示成功
                Toast.makeText(this, getString(R.string.msg_setting_ok), Toast.LENGTH_SHORT).show();
                //设置成功
                waitingSetResult = false;
            }
            // Not an else: if both OK and ERROR follow the echo, both toasts show.
            if (errorPos > cmdPos) {
                //提示错误
                Toast.makeText(this, getString(R.string.msg_setting_fail), Toast.LENGTH_SHORT).show();
                waitingSetResult = false;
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

    @OnClick(R.id.btnSet)
    public void onViewbtnSetClicked(View source) {
        //提取APN信息
        int sim_len = et_SimApn.getText().toString().replace(" ","").length();
        //发送用户编辑的APN信息
        int type = sp_sim_type.getSelectedItemPosition();
        // Type 0 sends no credentials and skips the empty-APN check.
        if(type == 0) {
            App.eventBus.post(new SendCommandEvent("AT+APN=SET,0"+"\r\n"));
            waitingSetResult = true;
            // Cleared so a chunk received before this send cannot join with the reply.
            lastReceived = "";
        }else {
            if (sim_len == 0) {
                Toast.makeText(this, R.string.msg_please_write_apn, Toast.LENGTH_SHORT).show();
                return;
            }
            // Fields are joined with commas after the type 1, in the order APN, user, password.
            String apna= "AT+APN=SET,1,"+et_SimApn.getText().toString()+","+
                    et_Simuser.getText().toString()+","+et_Simpw.getText().toString()+"\r\n";
            App.eventBus.post(new SendCommandEvent(apna));
            waitingSetResult = true;
            lastReceived = "";
        }
    }
}
