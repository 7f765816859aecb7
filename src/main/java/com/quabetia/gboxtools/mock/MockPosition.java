/*
 * Screen that lets the user switch mock positioning on or off and shows whether the system allows
 * test location providers. onCreate binds the views, then refreshCheckbox loads the saved choice
 * from AppPrefs into the checkbox and into MainActivity's shared mockLocationActive flag before
 * refreshStatus checks the providers. Clicking the checkbox saves the choice and enables or
 * removes the test providers through the MainActivity instance. Each resume repeats refreshStatus
 * so the screen follows any later change to provider availability.
 */
package com.quabetia.gboxtools.mock;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gboxTools.config.R;
import com.quabetia.gboxtools.MainActivity;
import com.quabetia.gboxtools.prefs.AppPrefs;

public class MockPosition extends AppCompatActivity {

    @BindView(R.id.tv_system_mock_position_status)
    TextView tvSystemMockPositionStatus;

    @BindView(R.id.cb_app_select_mock_pos)
    CheckBox cbAppSelectMockPos;
    @BindView(R.id.llappmockPos)
    LinearLayout llappmockPos;
    @BindView(R.id.tv_app_select_mock_pos)
    TextView tvAppSelectMockPos;
    boolean waitingForResult = false;

    private void setupExtras() {

    }

    /**
     * The boolean result of enableTestProviders picks the branch: false shows the disabled status,
     * locks the checkbox and forces mockLocationActive off, so the user cannot choose an option
     * the providers will not accept.
     */
    void refreshStatus() {
        if (!MainActivity.getInstance().enableTestProviders()) {
            tvSystemMockPositionStatus.setText(getString(R.string.sta_mockPos_disable));

            cbAppSelectMockPos.setEnabled(false);
            MainActivity.getInstance().mockLocationActive = false;

            return;
        }

        tvSystemMockPositionStatus.setText(getString(R.string.sta_mockPos_enable));
        cbAppSelectMockPos.setEnabled(true);

        // Providers are kept only while the user's choice is on; with the choice off they are
        // removed again right after the check above.
        if (!MainActivity.getInstance().mockLocationActive) {
            MainActivity.getInstance().removeTestProviders();
        }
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
        setContentView(R.layout.mock_position);
        // ButterKnife.bind has to follow setContentView, because the generated binding throws when
        // a required view id is not in the inflated layout.
        ButterKnife.bind(this);

        refreshCheckbox();
        setupExtras();
    }

    /**
     * setChecked here does not run the click handler, so the preference is not written back;
     * refreshStatus may still clear mockLocationActive afterwards if the providers are
     * unavailable.
     */
    private void refreshCheckbox() {
        boolean mockPos = AppPrefs.isMockLocationEnabled();
        cbAppSelectMockPos.setChecked(mockPos);
        MainActivity.getInstance().mockLocationActive = mockPos;

        refreshStatus();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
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

    /**
     * refreshStatus is called from both onResume and onPostResume, so it runs twice for each
     * resume.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        refreshStatus();
        Log.d("MockPosition", "onPostResume");

    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshStatus();
        Log.d("MockPosition", "onResume");

    }

    @OnClick(R.id.cb_app_select_mock_pos)
    public void onViewClicked() {
        // The choice is saved before any provider call; checking marks mock location active only
        // when enableTestProviders returns true, while unchecking clears the flag and removes the
        // providers.
        AppPrefs.setMockLocationEnabled(cbAppSelectMockPos.isChecked());
        if (cbAppSelectMockPos.isChecked()) {
            if (MainActivity.getInstance().enableTestProviders()) {
                MainActivity.getInstance().mockLocationActive = true;
            }
        } else {
            MainActivity.getInstance().mockLocationActive = false;
            MainActivity.getInstance().removeTestProviders();
        }
    }
}
