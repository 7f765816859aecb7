/*
 * Screen that sets a spinner choice for each of the output messages GGA, GST, RMC, VTG, GSV, GSA,
 * BESTPOS and HEADINGA, and sends all eight together as one AT+NEMATIME command. onCreate binds
 * the views, registers on App.eventBus, sets the shared App.cmd_nmeatime fields and fills the
 * spinners from the per-message state fields held in App. A UiUpdateEvent of type 24 refills the
 * spinners from those fields, so they track any later change to them while the screen is open.
 * Pressing Set builds the command from the spinner positions, posts it as a SendCommandEvent and
 * waits for an OK or ERROR reply in DataInputEvent text, reported with a toast.
 */
package com.quabetia.gboxtools.roverOutConfig;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gboxTools.config.R;
import com.quabetia.gboxtools.base.App;
import com.quabetia.gboxtools.base.AppLog;
import com.quabetia.gboxtools.event.DataInputEvent;
import com.quabetia.gboxtools.event.SendCommandEvent;
import com.quabetia.gboxtools.event.UiUpdateEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class roverOutconfig extends AppCompatActivity {


    @BindView(R.id.btnSet)
    Button btnSet;
    @BindView(R.id.sp_ggaType)
    Spinner sp_ggaType;
    @BindView(R.id.sp_gstType)
    Spinner sp_gstType;
    @BindView(R.id.sp_rmcType)
    Spinner sp_rmcType;
    @BindView(R.id.sp_vtgType)
    Spinner sp_vtgType;
    @BindView(R.id.sp_gsvType)
    Spinner sp_gsvType;
    @BindView(R.id.sp_gsaType)
    Spinner sp_gsaType;
    @BindView(R.id.sp_bestpos)
    Spinner sp_bestpos;
    @BindView(R.id.sp_headinga)
    Spinner sp_headinga;
    @BindView(R.id.llGngga)
    LinearLayout llGngga;
    @BindView(R.id.llGngst)
    LinearLayout llGngst;
    @BindView(R.id.llBestpos)
    LinearLayout llBestpos;
    @BindView(R.id.llHeadinga)
    LinearLayout llHeadinga;


    //是否等待设置返回结果
    boolean waitingForSetResult = false;

    private void prepareData() {
    }

    private void applySavedSettings()
    {
        // Each state is applied only inside its listed range (0..3, or 0..4 for GST, RMC and VTG);
        // an out-of-range value leaves that spinner's selection as it was.
        if ((App.ggaState >= 0) && (App.ggaState <= 3)) {
            sp_ggaType.setSelection(App.ggaState);
        }
        if ((App.gstState >= 0) && (App.gstState <= 4)) {
            sp_gstType.setSelection(App.gstState);
        }
        if ((App.rmcState >= 0) && (App.rmcState <= 4)) {
            sp_rmcType.setSelection(App.rmcState);
        }
        if ((App.vtgState >= 0) && (App.vtgState <= 4)) {
            sp_vtgType.setSelection(App.vtgState);
        }
        if ((App.gsvState >= 0) && (App.gsvState <= 3)) {
            sp_gsvType.setSelection(App.gsvState);
        }
        if ((App.gsaState >= 0) && (App.gsaState <= 3)) {
            sp_gsaType.setSelection(App.gsaState);
        }
        // The BESTPOS and HEADINGA rows are hidden when their state is out of range, for example
        // -1 hides the row; the hidden spinner still supplies its position to the command built in
        // onViewClicked.
        if ((App.bestPosState >= 0) && (App.bestPosState <= 3)) {
            llBestpos.setVisibility(View.VISIBLE);
            sp_bestpos.setSelection(App.bestPosState);
        } else {
            llBestpos.setVisibility(View.GONE);
        }
        if ((App.headingState >= 0) && (App.headingState <= 3)) {
            llHeadinga.setVisibility(View.VISIBLE);
            sp_headinga.setSelection(App.headingState);
        } else {
            llHeadinga.setVisibility(View.GONE);
        }
    }
    private void restoreState() {
        applySavedSettings();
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
        setContentView(R.layout.nmea_freq);
        ButterKnife.bind(this);
        if (!App.eventBus.isRegistered(this)) {
            App.eventBus.register(this);
        }
        // These shared App fields are set before restoreState each time the screen is created.
        App.cmd_nmeatime_flag = true;
        App.cmd_nmeatime_value = 3;
        restoreState();
        prepareData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (App.eventBus.isRegistered(this)) {
            App.eventBus.unregister(this);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDateInput(DataInputEvent event) {
        // Each event's text is matched on its own, and only the CRLF form of the reply counts; a
        // match on either OK or ERROR ends the wait.
        if (waitingForSetResult) {
            if (event.data.indexOf("AT+NEMATIME=SET\r\nOK\r\n") >= 0) {
                Toast.makeText(this, R.string.setsuccess, Toast.LENGTH_SHORT).show();
                waitingForSetResult = false;
            }
            if (event.data.indexOf("AT+NEMATIME=SET\r\nERROR\r\n") >= 0) {
                Toast.makeText(this, R.string.setfail, Toast.LENGTH_SHORT).show();
                waitingForSetResult = false;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateUi(UiUpdateEvent uiEvent) {
        switch (uiEvent.type) {
            // Type 24 reloads the spinner selections and row visibility from the App state fields;
            // other types are ignored.
            case 24:
                AppLog.debug("NMEA", "MESSAGE_UI_NMEA_FREQ rev");
                applySavedSettings();
                break;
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

    @OnClick({R.id.btnSet})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnSet:
                // Positions are zero-based spinner indexes appended in a fixed order; for example
                // GGA at 1 and all others at 0 gives
                // "AT+NEMATIME=SET,GGA,1,GST,0,RMC,0,VTG,0,GSV,0,GSA,0,BESTPOS,0,HEADINGA,0\r\n".
                StringBuilder stringBuffer = new StringBuilder();

                stringBuffer.append("AT+NEMATIME=SET,GGA,").append(sp_ggaType.getSelectedItemPosition()).append(",");
                stringBuffer.append("GST,").append(sp_gstType.getSelectedItemPosition()).append(",");
                stringBuffer.append("RMC,").append(sp_rmcType.getSelectedItemPosition()).append(",");
                stringBuffer.append("VTG,").append(sp_vtgType.getSelectedItemPosition()).append(",");
                stringBuffer.append("GSV,").append(sp_gsvType.getSelectedItemPosition()).append(",");
                stringBuffer.append("GSA,").append(sp_gsaType.getSelectedItemPosition()).append(",");
                stringBuffer.append("BESTPOS,").append(sp_bestpos.getSelectedItemPosition()).append(",");
                stringBuffer.append("HEADINGA,").append(sp_headinga.getSelectedItemPosition());
                stringBuffer.append("\r\n");

                App.eventBus.post(new SendCommandEvent(stringBuffer.toString()));

                // Set after posting, so the next OK or ERROR found in DataInputEvent text is
                // reported.
                waitingForSetResult = true;
                break;
        }
    }

    /**
     * These lifecycle overrides only add log lines; bus registration and cleanup stay in onCreate
     * and onDestroy.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d("roverOutconfig", "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("roverOutconfig", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("roverOutconfig", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("roverOutconfig", "onStop");
    }
}
