/*
 * Screen that switches the receiver between two GNSS work modes, rover (0) and base (1), over a
 * text command link. restoreMode checks the radio button matching App.workMode, and the
 * checked-change callback this triggers copies that mode into gnssMode. The Set button posts an
 * AT+GNSS_MODE command carrying gnssMode through App.eventBus and starts waiting for a reply.
 * Incoming DataInputEvent text is scanned for the OK or ERROR reply, and only OK writes gnssMode
 * back into App.workMode. The activity stays registered on the bus from onCreate to onDestroy.
 */
package com.quabetia.gboxtools.mode;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.gboxTools.config.R;
import com.quabetia.gboxtools.base.App;
import com.quabetia.gboxtools.event.DataInputEvent;
import com.quabetia.gboxtools.event.SendCommandEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class mode extends AppCompatActivity {

    @BindView(R.id.radio_rover)
    RadioButton radio_rover;
    @BindView(R.id.radio_base)
    RadioButton radio_base;
    @BindView(R.id.rg_mode)
    RadioGroup rg_mode;
    @BindView(R.id.btnSet)
    Button btnSet;

    //是否等待 mode设置返回结果
    boolean waitingForSetResult = false;
    boolean settingFlag = false;
    //目标模式
    int gnssMode = 0;
    /**
     * Holds only the previous DataInputEvent's text, so a reply split across two consecutive
     * events can still be matched.
     */
    private String receivedBuffer = "";

    private void prepareData() {
    }

    private void prepareView() {
    }

    private void restoreMode() {
        // check() fires onRadioCheck for the chosen button, which sets gnssMode; for example
        // workMode 1 checks radio_base and gnssMode becomes 1.
        if (0 == App.workMode) {
            rg_mode.check(R.id.radio_rover);
        } else {
            rg_mode.check(R.id.radio_base);
        }
        prepareView();
    }

    void setupActionBar() {
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayShowHomeEnabled(false);
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        setContentView(R.layout.mode);
        ButterKnife.bind(this);

        if (!App.eventBus.isRegistered(this)) {
            App.eventBus.register(this);
            Log.d("mode", "-----App.eventBus.register");
        }

        restoreMode();
        prepareData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (App.eventBus.isRegistered(this)) {
            App.eventBus.unregister(this);
            Log.d("mode", "-----App.eventBus.unregister");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent2(final DataInputEvent event) {
        //载入前一缓冲区的内容
        String totalBuffer = receivedBuffer + event.data;
        //保存现在的数据的缓冲区
        receivedBuffer = event.data;

        // Example: the events "AT+GNSS_MODE=SET\r\nO" and then "K\r\n" join into the full OK
        // reply. Both CRLF and LF line endings count as OK, and any other text leaves the wait on.
        if (waitingForSetResult) {
            int i_ok1 = totalBuffer.indexOf("AT+GNSS_MODE=SET\r\nOK\r\n");
            int i_ok2 = totalBuffer.indexOf("AT+GNSS_MODE=SET\nOK\n");

            if ((i_ok1 >= 0) || (i_ok2 >= 0)) {
                Toast.makeText(this, getString(R.string.msg_setting_ok), Toast.LENGTH_SHORT).show();

                // App.workMode takes the gnssMode value selected at the moment the reply arrives.
                App.workMode = gnssMode;
                waitingForSetResult = false;
            }
            // An ERROR reply ends the wait without changing App.workMode.
            if (totalBuffer.indexOf("AT+GNSS_MODE=SET\r\nERROR\r\n") >= 0) {
                Toast.makeText(this, getString(R.string.msg_setting_fail), Toast.LENGTH_SHORT).show();
                waitingForSetResult = false;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @OnClick(value = {R.id.btnSet})
    public void onViewClicked(View view) {

        // For example, with mode 1 selected this sends "AT+GNSS_MODE=SET,1\r\n".
        App.eventBus.post(new SendCommandEvent("AT+GNSS_MODE=SET," + gnssMode + "\r\n"));

        waitingForSetResult = true;
        // Clearing the buffer keeps text received before this command from joining with the first
        // reply chunk.
        receivedBuffer = "";
    }

    @OnCheckedChanged(value = { R.id.radio_rover, R.id.radio_base,})
    public void onRadioCheck(CompoundButton button, boolean checked) {

        switch (button.getId()) {
            case R.id.radio_rover:
                // Only the newly checked button updates gnssMode; the button being unchecked also
                // calls here with false and is ignored.
                if (checked) {
                    gnssMode = 0;
                    Log.d("mode", "radio_rover select");
                }
                break;
            case R.id.radio_base:
                if (checked) {
                    gnssMode = 1;
                    Log.d("mode", "radio_base select");
                }
                break;
        }
    }
}
