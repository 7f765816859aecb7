/*
 * Screen for configuring how a connected device uploads data: upload frequency, upload type, data
 * format, server address, login fields, topics and an alarm string. On creation it binds views,
 * registers on the shared App event bus, raises several App command flags and fills the form from
 * stored App values. Incoming UiUpdateEvents re-apply stored settings or refresh the status texts.
 * The set button validates the fields for the chosen type, then posts two AT command strings as
 * SendCommandEvents. A later DataInputEvent carrying the device's OK or ERROR reply shows a toast,
 * and on OK saves frequency, IP and port back into App.
 */
package com.quabetia.gboxtools.uploaddata;

import android.os.Bundle;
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
import com.quabetia.gboxtools.event.UiUpdateEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UploadData extends AppCompatActivity {
    @BindView(R.id.etAlarmStr)
    EditText etAlarmStr;
    @BindView(R.id.etClientId)
    EditText etClientId;
    @BindView(R.id.etIP)
    EditText etIP;
    @BindView(R.id.etMsg)
    TextView etMsg;
    @BindView(R.id.etNote)
    TextView etNote;
    @BindView(R.id.etPackets)
    TextView etPackets;
    @BindView(R.id.etPassword)
    EditText etPassword;
    @BindView(R.id.etPort)
    EditText etPort;
    @BindView(R.id.etPubTopic)
    EditText etPubTopic;
    @BindView(R.id.etSta)
    TextView etSta;
    @BindView(R.id.etSubTopic)
    EditText etSubTopic;
    @BindView(R.id.etUsername)
    EditText etUsername;
    @BindView(R.id.llAlarmStr)
    LinearLayout llAlarmStr;
    @BindView(R.id.llDataformat)
    LinearLayout llDataformat;
    @BindView(R.id.llMqtt)
    LinearLayout llMqtt;
    @BindView(R.id.llNoIP)
    LinearLayout llNoIP;
    @BindView(R.id.llNoPort)
    LinearLayout llNoPort;
    @BindView(R.id.llUserPw)
    LinearLayout llUserPw;
    @BindView(R.id.sp_uploaddata_format)
    Spinner sp_uploaddata_format;
    @BindView(R.id.btnSet)
    Button btnSet;
    @BindView(R.id.sp_uploaddata_freq)
    Spinner sp_uploaddata_freq;
    @BindView(R.id.sp_uploaddata_type)
    Spinner sp_uploaddata_type;
    /**
     * True from posting the commands until a reply with OK or ERROR arrives; onEventDateInput
     * ignores all input while it is false.
     */
    boolean boolClickbtnSet =false;

    /**
     * Copies the shared status values into the read-only texts. The count is joined to "packets"
     * with no space, so 12 shows as "12packets".
     */
    private void refreshStatus() {
        this.etSta.setText(App.connectMsg);
        this.etPackets.setText(App.uploadCount + "packets");
        this.etMsg.setText(App.dataFileInfo);
    }

    /**
     * Rebuilds the layout from the stored App values rather than the spinners. A stored mode of 0
     * hides every group. Otherwise all groups are hidden first, so only the ones for the stored
     * type end up visible.
     */
    private void updateFieldVisibility() {
        if (App.uploadParmMode == 0) {
            this.llNoIP.setVisibility(View.GONE);
            this.llNoPort.setVisibility(View.GONE);
            this.llMqtt.setVisibility(View.GONE);
            this.llDataformat.setVisibility(View.GONE);
            this.llAlarmStr.setVisibility(View.GONE);
            return;
        }
        this.llNoPort.setVisibility(View.GONE);
        this.llNoIP.setVisibility(View.GONE);
        this.llMqtt.setVisibility(View.GONE);
        this.llDataformat.setVisibility(View.GONE);
        this.llAlarmStr.setVisibility(View.GONE);
        if (App.uploadTypeMode == 0) {
            this.llNoIP.setVisibility(View.VISIBLE);
            this.llNoPort.setVisibility(View.VISIBLE);
            if (App.dataFormatEnabled) {
                this.llDataformat.setVisibility(View.VISIBLE);
            }
        }
        // Type 1 shows the IP group but not the port group.
        if (App.uploadTypeMode == 1) {
            this.llNoIP.setVisibility(View.VISIBLE);
            if (App.dataFormatEnabled) {
                this.llDataformat.setVisibility(View.VISIBLE);
            }
        }
        if (App.uploadTypeMode == 2) {
            this.llNoIP.setVisibility(View.VISIBLE);
            this.llNoPort.setVisibility(View.VISIBLE);
            this.llMqtt.setVisibility(View.VISIBLE);
            if (App.dataFormatEnabled) {
                this.llDataformat.setVisibility(View.VISIBLE);
            }
            if (App.alarmEnabled) {
                this.llAlarmStr.setVisibility(View.VISIBLE);
            }
        }
        // Type 3 never shows the data-format or alarm groups, whatever App's enable flags say.
        if (App.uploadTypeMode == 3) {
            this.llNoIP.setVisibility(View.VISIBLE);
            this.llNoPort.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps stored frequency values 0, 1, 2, 5 and 10 to spinner positions 0 to 4, the inverse of
     * selectedFreqValue; for example, a stored 5 selects position 3. Any other value falls back to
     * position 0, which the spinner handlers treat as off. Type and format codes are used directly
     * as positions, with unknown codes falling back to 0. Changing a selection can fire the bound
     * item-selected handlers, which recompute visibility from the spinner positions.
     */
    private void restoreSettings() {
        switch (App.uploadParmMode) {
            case 0:
                this.sp_uploaddata_freq.setSelection(0);
                break;
            case 1:
                this.sp_uploaddata_freq.setSelection(1);
                break;
            case 2:
                this.sp_uploaddata_freq.setSelection(2);
                break;
            case 5:
                this.sp_uploaddata_freq.setSelection(3);
                break;
            case 10:
                this.sp_uploaddata_freq.setSelection(4);
                break;
            default:
                this.sp_uploaddata_freq.setSelection(0);
                break;
        }
        switch (App.uploadTypeMode) {
            case 0:
                this.sp_uploaddata_type.setSelection(0);
                break;
            case 1:
                this.sp_uploaddata_type.setSelection(1);
                break;
            case 2:
                this.sp_uploaddata_type.setSelection(2);
                break;
            case 3:
                this.sp_uploaddata_type.setSelection(3);
                break;
            default:
                this.sp_uploaddata_type.setSelection(0);
                break;
        }
        switch (App.dataFormatCode) {
            case 0:
                this.sp_uploaddata_format.setSelection(0);
                break;
            case 1:
                this.sp_uploaddata_format.setSelection(1);
                break;
            case 2:
                this.sp_uploaddata_format.setSelection(2);
                break;
            default:
                this.sp_uploaddata_format.setSelection(0);
                break;
        }
        // The text fields are refilled from App, so any unsaved edits are overwritten.
        this.etIP.setText(App.uploadIp);
        this.etPort.setText(App.uploadPort);
        this.etUsername.setText(App.uploadUsername);
        this.etPassword.setText(App.uploadPassword);
        this.etClientId.setText(App.uploadClientId);
        this.etPubTopic.setText(App.uploadPubTopic);
        this.etSubTopic.setText(App.uploadSubTopic);
        this.etAlarmStr.setText(App.alarmText);
    }

    /**
     * Sets visibility from App before the spinners change, so the layout matches the stored mode
     * even if no selection event follows.
     */
    private void restoreUiState() {
        updateFieldVisibility();
        restoreSettings();
    }

    /**
     * Only an empty field fails.
     */
    boolean checkIpEntered() {
        if (this.etIP.getText().length() == 0) {
            Toast.makeText(this, R.string.msg_please_write_ip, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Checks in a fixed order (publish topic, username, password, client id) and stops at the
     * first empty field, so only one toast appears. Sub topic and alarm string are not required.
     */
    boolean checkMqttFields() {
        if (this.etPubTopic.getText().length() == 0) {
            Toast.makeText(this, R.string.msg_please_write_pubtopic, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (this.etUsername.getText().length() == 0) {
            Toast.makeText(this, R.string.msg_please_write_username, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (this.etPassword.getText().length() == 0) {
            Toast.makeText(this, R.string.msg_please_write_password, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (this.etClientId.getText().length() == 0) {
            Toast.makeText(this, R.string.msg_please_write_clientid, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    boolean checkPortEntered() {
        if (this.etPort.getText().length() == 0) {
            Toast.makeText(this, R.string.msg_please_write_port, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Called before setContentView; the up arrow it enables is handled in onOptionsItemSelected,
     * which finishes the activity.
     */
    void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Turns the frequency spinner position into the value sent to the device: 0→0, 1→1, 2→2, 3→5,
     * 4→10. For example, position 3 sends 5.
     */
    private int selectedFreqValue() {
        int selectedItemPosition = sp_uploaddata_freq.getSelectedItemPosition();
        if (selectedItemPosition != 0) {
            if (selectedItemPosition != 1) {
                if (selectedItemPosition != 2) {
                    if (selectedItemPosition != 3) {
                        // Any position beyond 4 yields 0, the same as the first entry.
                        return selectedItemPosition != 4 ? 0 : 10;
                    }
                    return 5;
                }
                return 2;
            }
            return 1;
        }
        return 0;
    }

    /**
     * The order matters: the layout must be set before ButterKnife.bind can find views. The bus is
     * registered before the form is restored, so UI events posted from then on reach this screen.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setupActionBar();
        setContentView(R.layout.upload_data);
        ButterKnife.bind(this);
        App.eventBus.register(this);
        // Writes fixed command values into shared App state; onDestroy resets only the sta flag
        // and value, leaving the other two as set here.
        App.cmd_upload_parm_flag = true;
        App.cmd_upload_parm_value = 2;
        App.cmd_upload_type_flag = true;
        App.cmd_upload_type_value = 3;
        App.cmd_upload_sta_flag = true;
        App.cmd_upload_sta_value = 18000;
        restoreUiState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering events to a destroyed activity.
        App.eventBus.unregister(this);
        App.cmd_upload_sta_flag = false;
        App.cmd_upload_sta_value = 0;
    }

    // Only reacts to the device's reply after the set button was pressed
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDateInput(DataInputEvent eventDataInput) {
        int indexOf;
        int indexOf2;
        int indexOf3;
        int indexOf4;
        if (boolClickbtnSet) {
            // Matches the reply with either CRLF or LF line endings, anywhere within the received
            // chunk. Only the reply to the PARM command is examined; the TYPE command's reply is
            // not checked.
            indexOf = eventDataInput.data.indexOf("AT+UPLOADDATA_PARM=SET\r\nOK\r\n");
            indexOf2 = eventDataInput.data.indexOf("AT+UPLOADDATA_PARM=SET\nOK\n");
            if (indexOf >= 0 || indexOf2 >= 0) {
                Toast.makeText(this, R.string.setsuccess, Toast.LENGTH_SHORT).show();
                // Values are read from the widgets when the reply arrives, not when the button was
                // pressed, and are stored as the new App state used by restoreSettings.
                App.uploadParmMode = selectedFreqValue();
                App.uploadIp = etIP.getText().toString();
                App.uploadPort = etPort.getText().toString();
                boolClickbtnSet = false;
            }
            // An ERROR reply only clears the waiting flag; App state is left unchanged.
            indexOf3 = eventDataInput.data.indexOf("AT+UPLOADDATA_PARM=SET\r\nERROR\r\n");
            indexOf4 = eventDataInput.data.indexOf("AT+UPLOADDATA_PARM=SET\nERROR\n");
            if (indexOf3 >= 0 || indexOf4 >= 0) {
                Toast.makeText(this, R.string.setfail, Toast.LENGTH_SHORT).show();
                boolClickbtnSet = false;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateUi(UiUpdateEvent eventUpdateUI) {
        // Type 6 reloads layout and fields from App, type 22 refreshes the status texts, and all
        // other types are ignored.
        if (6 == eventUpdateUI.type) {
            updateFieldVisibility();
            restoreSettings();
        }
        if (22 == eventUpdateUI.type) {
            refreshStatus();
        }
    }

    /**
     * Position 0 hides every group, including username and password. Any other position shows the
     * groups for the currently selected type and reloads IP and port from App. Unlike
     * updateFieldVisibility, this uses the spinner positions rather than stored values, and it
     * also drives the username/password group.
     */
    @OnItemSelected({R.id.sp_uploaddata_freq})
    void onItemSelected_sp_uploaddata_freq(int i) {
        int selectedItemPosition = this.sp_uploaddata_type.getSelectedItemPosition();
        if (i != 0) {
            this.llNoIP.setVisibility(View.GONE);
            this.llNoPort.setVisibility(View.GONE);
            this.llMqtt.setVisibility(View.GONE);
            this.llUserPw.setVisibility(View.GONE);
            this.llDataformat.setVisibility(View.GONE);
            this.llAlarmStr.setVisibility(View.GONE);
            if (selectedItemPosition == 0) {
                this.llNoIP.setVisibility(View.VISIBLE);
                this.llNoPort.setVisibility(View.VISIBLE);
                if (App.dataFormatEnabled) {
                    this.llDataformat.setVisibility(View.VISIBLE);
                }
            }
            if (selectedItemPosition == 1) {
                this.llNoIP.setVisibility(View.VISIBLE);
                this.llUserPw.setVisibility(View.VISIBLE);
                if (App.dataFormatEnabled) {
                    this.llDataformat.setVisibility(View.VISIBLE);
                }
            }
            if (selectedItemPosition == 2) {
                this.llNoIP.setVisibility(View.VISIBLE);
                this.llNoPort.setVisibility(View.VISIBLE);
                this.llMqtt.setVisibility(View.VISIBLE);
                this.llUserPw.setVisibility(View.VISIBLE);
                if (App.dataFormatEnabled) {
                    this.llDataformat.setVisibility(View.VISIBLE);
                }
                if (App.alarmEnabled) {
                    this.llAlarmStr.setVisibility(View.VISIBLE);
                }
            }
            if (selectedItemPosition == 3) {
                this.llNoIP.setVisibility(View.VISIBLE);
                this.llNoPort.setVisibility(View.VISIBLE);
            }
            // Any IP or port typed but not yet saved is replaced by the stored values.
            this.etIP.setText(App.uploadIp);
            this.etPort.setText(App.uploadPort);
            return;
        }
        this.llNoIP.setVisibility(View.GONE);
        this.llNoPort.setVisibility(View.GONE);
        this.llMqtt.setVisibility(View.GONE);
        this.llUserPw.setVisibility(View.GONE);
        this.llDataformat.setVisibility(View.GONE);
        this.llAlarmStr.setVisibility(View.GONE);
    }

    /**
     * Hides every group, then shows the ones for the new type only when the frequency spinner is
     * not at position 0. It also sets hints and the note: type 1 marks username and password as
     * not needed and shows the HTTP note. Type 2 marks them as needed and clears the note.
     */
    @OnItemSelected({R.id.sp_uploaddata_type})
    void onItemSelected_sp_uploaddata_type(int i) {
        int selectedItemPosition = this.sp_uploaddata_freq.getSelectedItemPosition();
        this.llMqtt.setVisibility(View.GONE);
        this.llUserPw.setVisibility(View.GONE);
        this.llNoIP.setVisibility(View.GONE);
        this.llNoPort.setVisibility(View.GONE);
        this.llDataformat.setVisibility(View.GONE);
        this.llAlarmStr.setVisibility(View.GONE);
        // Cases 0 and 2 reach the end of the method and clear the note; cases 1, 3 and default
        // return early.
        switch (i) {
            case 0:
                if (selectedItemPosition != 0) {
                    this.llNoIP.setVisibility(View.VISIBLE);
                    this.llNoPort.setVisibility(View.VISIBLE);
                    if (App.dataFormatEnabled) {
                        this.llDataformat.setVisibility(View.VISIBLE);
                        break;
                    }
                }
                break;
            case 1:
                if (selectedItemPosition != 0) {
                    this.llNoIP.setVisibility(View.VISIBLE);
                    this.llUserPw.setVisibility(View.VISIBLE);
                    if (App.dataFormatEnabled) {
                        this.llDataformat.setVisibility(View.VISIBLE);
                    }
                }
                this.etUsername.setHint(R.string.edit_text_noneed);
                this.etPassword.setHint(R.string.edit_text_noneed);
                this.etNote.setText(R.string.note_http_upload);
                return;
            case 2:
                if (selectedItemPosition != 0) {
                    this.llNoIP.setVisibility(View.VISIBLE);
                    this.llNoPort.setVisibility(View.VISIBLE);
                    this.llMqtt.setVisibility(View.VISIBLE);
                    this.llUserPw.setVisibility(View.VISIBLE);
                    if (App.dataFormatEnabled) {
                        this.llDataformat.setVisibility(View.VISIBLE);
                    }
                    if (App.alarmEnabled) {
                        this.llAlarmStr.setVisibility(View.VISIBLE);
                    }
                }
                this.etUsername.setHint(R.string.edit_text_need);
                this.etPassword.setHint(R.string.edit_text_need);
                break;
            // Type 3 leaves the hints and note as the previous type set them.
            case 3:
                if (selectedItemPosition != 0) {
                    this.llNoIP.setVisibility(View.VISIBLE);
                    this.llNoPort.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            // Unlike the listed types, the default case shows IP and port even when the frequency
            // is at position 0.
            default:
                this.llNoIP.setVisibility(View.VISIBLE);
                this.llNoPort.setVisibility(View.VISIBLE);
                return;
        }
        this.etNote.setText("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

    /**
     * Builds two commands from the form, posts them in order, then waits for the device reply.
     */
    @OnClick({R.id.btnSet})
    public void onViewbtnSetClicked(View view) {
        int selectedItemPosition;
        // All spaces are removed from every text value, not just leading and trailing ones.
        String username = this.etUsername.getText().toString().replace(" ", "");
        String password = this.etPassword.getText().toString().replace(" ", "");
        String clientId = this.etClientId.getText().toString().replace(" ", "");
        String pubTopic = this.etPubTopic.getText().toString().replace(" ", "");
        String subTopic = this.etSubTopic.getText().toString().replace(" ", "");
        String alarmStr = this.etAlarmStr.getText().toString().replace(" ", "");
        int selectedTypePosition = this.sp_uploaddata_type.getSelectedItemPosition();
        StringBuilder stringBuilder;
        String typeCommand;
        // Validation only runs when the frequency is not position 0. For type 0, the port is
        // checked only if the IP passed, so at most one toast shows.
        if (selectedTypePosition == 0 && (selectedItemPosition = this.sp_uploaddata_freq.getSelectedItemPosition()) != 0 && (!checkIpEntered() || !checkPortEntered())) {
            return;
        }
        // Type 1 requires only an IP.
        if (1 == selectedTypePosition && (selectedItemPosition = this.sp_uploaddata_freq.getSelectedItemPosition()) != 0 && !checkIpEntered()) {
            return;
        }
        // Type 2 checks the login and topic fields but not IP or port, and type 3 is sent without
        // checks.
        if (2 == selectedTypePosition) {
            selectedItemPosition = this.sp_uploaddata_freq.getSelectedItemPosition();
            if (selectedItemPosition != 0 && !checkMqttFields()) {
                return;
            }
        }
        int selectedFormatPosition = this.sp_uploaddata_format.getSelectedItemPosition();
        // The variable now holds the mapped frequency value instead of a spinner position.
        selectedItemPosition = selectedFreqValue();
        // Example: frequency position 3, IP "host" and port "80" give
        // "AT+UPLOADDATA_PARM=SET,5,host,80\r\n".
        stringBuilder = new StringBuilder("AT+UPLOADDATA_PARM=SET,");
        stringBuilder.append(selectedItemPosition);
        stringBuilder.append(",");
        stringBuilder.append(this.etIP.getText().toString().replace(" ", ""));
        stringBuilder.append(",");
        stringBuilder.append(this.etPort.getText().toString().replace(" ", ""));
        stringBuilder.append("\r\n");
        String parmCommand = stringBuilder.toString();
        // Each value follows its label, and empty fields leave nothing between the commas, as in
        // ",USERNAME,,PASSWORD,". DATAFORMAT carries the format spinner position.
        stringBuilder = new StringBuilder("AT+UPLOADDATA_TYPE=SET,");
        stringBuilder.append(selectedTypePosition);
        stringBuilder.append(",USERNAME,");
        stringBuilder.append(username);
        stringBuilder.append(",PASSWORD,");
        stringBuilder.append(password);
        stringBuilder.append(",CLIENTID,");
        stringBuilder.append(clientId);
        stringBuilder.append(",TOPIC,");
        stringBuilder.append(pubTopic);
        stringBuilder.append(",SUBTOPIC,");
        stringBuilder.append(subTopic);
        stringBuilder.append(",DATAFORMAT,");
        stringBuilder.append(selectedFormatPosition);
        stringBuilder.append(",ALARMSTR,");
        stringBuilder.append(alarmStr);
        stringBuilder.append("\r\n");
        typeCommand = stringBuilder.toString();
        // PARM is posted before TYPE. The waiting flag is set only after both posts, so a reply
        // can be matched only after a press.
        App.eventBus.post(new SendCommandEvent(parmCommand));
        App.eventBus.post(new SendCommandEvent(typeCommand));
        this.boolClickbtnSet = true;
    }
}
