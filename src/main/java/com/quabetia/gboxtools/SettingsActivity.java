/*
 * An activity that hosts a PreferenceFragmentCompat built from the preferences resource. The
 * fragment listens for SharedPreferences changes only between onResume and onPause and turns each
 * change into UiUpdateEvent(7) on the app's event bus. Tapping the export folder preference opens
 * the document tree picker. The picked folder gets a persistable read/write grant, is stored
 * through App and is shown as the preference summary. Up in the action bar only finishes the
 * activity.
 */
package com.quabetia.gboxtools;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.gboxTools.config.R;
import com.quabetia.gboxtools.base.App;
import com.quabetia.gboxtools.event.UiUpdateEvent;

/**
 * The settings screen (xml/preferences.xml). Any change posts UiUpdateEvent(7). The export folder
 * is chosen with the system folder picker and stored through App.saveExportFolder.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The fragment is added only on a first start. After recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * onActivityResult compares against this code to tell the folder picker's result from any
         * other.
         */
        private static final int REQUEST_EXPORT_FOLDER = 1;
        private Preference exportFolder;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);
            exportFolder = findPreference("prefExportFolder");
            // Shows the saved folder at once. With no folder saved, the summary from the xml
            // stays.
            showExportFolder();
            exportFolder.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_EXPORT_FOLDER);
                    // Returning true marks the click as handled, so no default preference handling
                    // runs.
                    return true;
                }
            });
        }

        private void showExportFolder() {
            if (!App.exportFolder.isEmpty()) {
                exportFolder.setSummary(App.getInstance().getDisplayName(App.exportFolder));
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // A cancelled picker gives another result code or no data, and then nothing changes.
            if (requestCode == REQUEST_EXPORT_FOLDER && resultCode == Activity.RESULT_OK && data != null
                    && data.getData() != null) {
                Uri uri = data.getData();
                // Keep the access after a restart; App.isExportFolderWritable looks for this grant.
                getActivity().getContentResolver().takePersistableUriPermission(uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                App.getInstance().saveExportFolder(uri.toString());
                // Refreshes the summary from App.exportFolder right after saving.
                showExportFolder();
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // The listener is registered in onResume and removed in onPause, so changes made while
            // the screen is hidden post nothing.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // key is not checked, so one event type covers a change to any setting.
            App.eventBus.post(new UiUpdateEvent(7));
        }
    }
}
