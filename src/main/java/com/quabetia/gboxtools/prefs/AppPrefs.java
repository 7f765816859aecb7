/*
 * Static accessors over the App instance's default SharedPreferences, with one private key
 * constant per value. Each getter reads fresh with a fixed default (an empty string, 0 or false),
 * so an unset value looks the same as one holding that default. Each setter opens its own editor
 * and saves with apply, which updates memory at once and writes the file in the background, so a
 * read right after returns the new value. Saving several fields means several separate edits, not
 * one batch.
 */
package com.quabetia.gboxtools.prefs;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.quabetia.gboxtools.base.App;

import java.util.List;

/**
 * The values the app keeps between runs, in the default SharedPreferences (the same file as the
 * settings screen, whose keys App.loadPreferences reads).
 */
public class AppPrefs {

    /**
     * These strings are the keys held in the stored file. Renaming one loses the value saved under
     * the old key.
     */
    private static final String KEY_CONNECT_TYPE = "ntripSourceType";
    private static final String KEY_CONNECT_IP = "ntripHost";
    private static final String KEY_CONNECT_PORT = "ntripPort";
    private static final String KEY_MOUNT_POINT = "ntripMountPoint";
    private static final String KEY_USER_NAME = "ntripUserName";
    private static final String KEY_PASSWORD = "ntripPassword";
    private static final String KEY_AUTO_LOGIN = "ntripAutoLogin";
    private static final String KEY_SOURCE_LIST = "ntripSourceList";
    private static final String KEY_LAST_DEVICE_ADDRESS = "lastDeviceAddress";
    private static final String KEY_NMEA_FILE_NAME = "nmeaFileName";
    private static final String KEY_NTRIP_FILE_NAME = "ntripFileName";
    private static final String KEY_DEV_MODEL = "devModel";
    private static final String KEY_COORDINATE_MODE = "coordinateMode";
    private static final String KEY_FILE_PATH = "upgradeFilePath";
    private static final String KEY_CRLF = "consoleCrlf";
    private static final String KEY_UPDATE_MODE = "consoleUpdateMode";
    private static final String KEY_MOCK_LOCATION = "mockLocationEnabled";

    /**
     * Every accessor gets its context from App.getInstance, so that instance must exist before any
     * of them runs.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance());
    }

    private static void putString(String key, String value) {
        // apply updates memory at once and writes to disk later, without reporting a failure.
        prefs().edit().putString(key, value).apply();
    }

    private static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    private static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /** Differential source type of the rover (the spinner position, 3 = NTRIP through the phone). */
    public static int getConnectType() {
        // Returns 0 until a type has been saved.
        return prefs().getInt(KEY_CONNECT_TYPE, 0);
    }

    public static void setConnectType(int type) {
        putInt(KEY_CONNECT_TYPE, type);
    }

    /** Caster host. */
    public static String getConnectIp() {
        return prefs().getString(KEY_CONNECT_IP, "");
    }

    public static void setConnectIp(String ip) {
        putString(KEY_CONNECT_IP, ip);
    }

    /** Caster port, as typed. */
    public static String getConnectPort() {
        // Returns an empty string when nothing was saved, so a caller parsing it as a number has
        // to handle that case.
        return prefs().getString(KEY_CONNECT_PORT, "");
    }

    public static void setConnectPort(String port) {
        putString(KEY_CONNECT_PORT, port);
    }

    /** Mount point. */
    public static String getMountPoint() {
        return prefs().getString(KEY_MOUNT_POINT, "");
    }

    public static void setMountPoint(String mountPoint) {
        putString(KEY_MOUNT_POINT, mountPoint);
    }

    /** Caster user name. */
    public static String getUserName() {
        return prefs().getString(KEY_USER_NAME, "");
    }

    public static void setUserName(String userName) {
        putString(KEY_USER_NAME, userName);
    }

    /** Caster password. */
    public static String getPassword() {
        return prefs().getString(KEY_PASSWORD, "");
    }

    public static void setPassword(String password) {
        putString(KEY_PASSWORD, password);
    }

    /** Auto-login to the caster after connecting. */
    public static boolean isAutoLogin() {
        // Off until turned on and saved.
        return prefs().getBoolean(KEY_AUTO_LOGIN, false);
    }

    public static void setAutoLogin(boolean autoLogin) {
        putBoolean(KEY_AUTO_LOGIN, autoLogin);
    }

    /** The mount points last read from a caster, joined with ';'. */
    public static void setSourceList(List<String> sourceList) {
        // The separator goes before every element but the first, so ["A", "B"] becomes "A;B" and
        // an empty list stores "".
        StringBuilder sb = new StringBuilder();
        for (String s : sourceList) {
            if (sb.length() > 0) sb.append(';');
            sb.append(s);
        }
        putString(KEY_SOURCE_LIST, sb.toString());
    }

    /** Address of the last Bluetooth device connected, for the reconnect at start. */
    public static String getLastDeviceAddress() {
        // Empty until a device has connected. BluetoothConnection saves the address only after a
        // successful connect, never after a failed one.
        return prefs().getString(KEY_LAST_DEVICE_ADDRESS, "");
    }

    public static void setLastDeviceAddress(String address) {
        putString(KEY_LAST_DEVICE_ADDRESS, address);
    }

    public static String getNmeaFileName() {
        // Empty until a file name has been saved.
        return prefs().getString(KEY_NMEA_FILE_NAME, "");
    }

    public static void setNmeaFileName(String fileName) {
        putString(KEY_NMEA_FILE_NAME, fileName);
    }

    public static String getNtripFileName() {
        return prefs().getString(KEY_NTRIP_FILE_NAME, "");
    }

    public static void setNtripFileName(String fileName) {
        putString(KEY_NTRIP_FILE_NAME, fileName);
    }

    /** The receiver model read from the last DEVINFO reply; getDevModel returns it. */
    public static void setDevModel(String devModel) {
        putString(KEY_DEV_MODEL, devModel);
    }

    public static String getDevModel() {
        return prefs().getString(KEY_DEV_MODEL, "");
    }

    /** Home tab coordinates: 0 latitude/longitude/height, 1 X/Y/Z. */
    public static int getCoordinateMode() {
        // 0 is also the default for an unset value, so until a mode is saved the home tab uses
        // latitude/longitude/height.
        return prefs().getInt(KEY_COORDINATE_MODE, 0);
    }

    public static void setCoordinateMode(int mode) {
        putInt(KEY_COORDINATE_MODE, mode);
    }

    /** Firmware file picked in the debug console. */
    public static String getFilePath() {
        // Empty until a file has been picked.
        return prefs().getString(KEY_FILE_PATH, "");
    }

    public static void setFilePath(String path) {
        putString(KEY_FILE_PATH, path);
    }

    /** Debug console: append CRLF to a typed command. */
    public static boolean isCrlfEnabled() {
        // Off until turned on, so typed commands are sent without CRLF by default.
        return prefs().getBoolean(KEY_CRLF, false);
    }

    public static void setCrlfEnabled(boolean enabled) {
        putBoolean(KEY_CRLF, enabled);
    }

    /** Debug console: firmware upgrade mode. */
    public static boolean isUpdateMode() {
        return prefs().getBoolean(KEY_UPDATE_MODE, false);
    }

    public static void setUpdateMode(boolean enabled) {
        putBoolean(KEY_UPDATE_MODE, enabled);
    }

    /** Mock location chosen on the MockPosition screen. */
    public static boolean isMockLocationEnabled() {
        // Off until turned on and saved.
        return prefs().getBoolean(KEY_MOCK_LOCATION, false);
    }

    public static void setMockLocationEnabled(boolean enabled) {
        putBoolean(KEY_MOCK_LOCATION, enabled);
    }
}
