/*
 * Links the app to a GNSS receiver and holds the receiver's latest state in static fields. A USB
 * serial callback queues raw byte chunks, and a timer drains the queue into one DataInputEvent on
 * the shared eventBus every 200 ms after a 2 s delay. The parse methods fill those fields from two
 * kinds of input: AT command replies, which echo the command, then comma fields, then an OK or
 * ERROR line; and checksummed NMEA lines, which parseNmeaStream splits, checks and sends to the
 * GGA, GST, GSV, VTG, GNPOS and GNDEV parsers, carrying an unfinished tail line over to the next
 * call. When the preferences enable it, raw input and NTRIP bytes are appended to files in an
 * export folder, given either as a content tree URI or as a plain path. onCreate must run first,
 * because it sets the instance that string lookups, toasts and file writes depend on, then loads
 * preferences and starts the USB monitor and the flush timer.
 */
package com.quabetia.gboxtools.base;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.hardware.usb.UsbDevice;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;
import androidx.preference.PreferenceManager;

import app.usb.UsbSerialManager;
import uart.usb.serial.callback.DataCallback;
import uart.usb.serial.callback.UsbStateListener;
import uart.exception.UartException;
import uart.exception.UartParamException;
import uart.exception.UsbPermissionException;

import com.gboxTools.config.R;
import com.quabetia.gboxtools.GPSService;
import com.quabetia.gboxtools.event.BytesEvent;
import com.quabetia.gboxtools.event.CommandEvent;
import com.quabetia.gboxtools.event.DataInputEvent;
import com.quabetia.gboxtools.event.UiUpdateEvent;
import com.quabetia.gboxtools.prefs.AppPrefs;
import com.quabetia.gboxtools.serial.SerialConfig;
import com.quabetia.gboxtools.serial.SerialManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Only one object of this class exists per process, stored in instance by onCreate. Almost every
 * member is static, so parsers and settings can be reached from anywhere without a reference.
 * Parsers only write the static fields and return a flag. The UI learns of changes through
 * UiUpdateEvent posts on eventBus or by reading the fields. No field is guarded by a lock or
 * marked volatile.
 */
public class App extends Application {
    /**
     * Holds the text after the ALARMSTR key in the upload-type reply. parseUploadType empties it
     * when the key is the last field and leaves it unchanged when the key is absent.
     */
    public static String alarmText = "";
    /**
     * Localized connection text chosen by parseUploadStatus: a status field of 0 picks the
     * unconnected string, and any other number picks the connected one.
     */
    public static String connectMsg = "";
    public static int uploadCount = 0;
    /**
     * Holds the text after the first "---" in the upload-status reply, up to the next "---" if
     * there is one.
     */
    public static String dataFileInfo = "";
    /**
     * True when the upload-type reply contains DATAFORMAT anywhere before OK; alarmEnabled follows
     * the same rule for ALARMSTR. Both flags are set again on every reply that reaches OK.
     */
    public static boolean dataFormatEnabled = false;
    public static boolean alarmEnabled = false;
    /**
     * SSID and password from AT+WIFI=GET. Each becomes empty when the reply stops before its
     * field.
     */
    public static String wifiSsid = "";
    public static String wifiPassword = "";
    /**
     * Localized status texts and raw counters from AT+WFSTATE=GET, written by parseWifiState.
     */
    public static String wifiInitText = "";
    public static String wifiNtripText = "";
    public static String wifiMqttText = "";
    public static String wifiRevSize = "";
    public static String wifiMqttPackets = "";
    /**
     * Wired network settings from AT+ETH_NET=GET: the type as a number, then IP, subnet mask and
     * gateway as raw text. Each is reset to 0 or empty when the reply omits it.
     */
    public static int ethNetType = 0;
    public static String ethIp = "";
    public static String ethSubmask = "";
    public static String ethGateway = "";
    /**
     * Fields of AT+ETH_STATE=GET filled by parseEthState. ethFlowText holds field 7 divided by
     * 1024 with two decimals.
     */
    public static int ethStateMode = 0;
    public static int ethStateCode = 0;
    public static String ethStateLabel = "";
    public static String ethDiffConnText = "";
    public static String ethStateValue = "";
    public static String ethDiffText = "";
    public static String ethFlowText = "";
    /**
     * State and sign numbers from AT+NET_LINK=GET, each 0 when the reply omits it.
     */
    public static int netLinkState = 0;
    public static int netLinkSign = 0;
    /**
     * The five numeric fields of AT+DTU=GET in order. parseDtuParm sets any missing one to 0.
     */
    public static int dtuType = 0;
    public static int dtuParm2 = 0;
    public static int dtuParm3 = 0;
    public static int dtuParm4 = 0;
    public static int dtuParm5 = 0;
    /**
     * Set in onCreate and read through getInstance. Parsers that pick localized text call
     * instance.getString, and the file writers use it for the content resolver, so they throw on a
     * null reference if they run before onCreate.
     */
    private static App instance;
    /**
     * 0 while disconnected and 2 after connectUsb finds a device or onConnected runs. No other
     * value is written in this class.
     */
    public static int connectMode = 0;
    /**
     * Device identity text. imei, imsi and devSn come from parseGnDev, and devModel from
     * parseDevInfo or parseDevModel. clearGpsFields empties these but leaves hardVer and iccid as
     * they are.
     */
    public static String devModel = "";
    /**
     * Stays "Null" until connectUsb finds a USB device, then becomes "USB". Disconnecting does not
     * reset it.
     */
    public static String connectSource = "Null";
    public static String imei = "";
    public static int workMode = 0;
    public static String imsi = "";
    /**
     * States of the GGA, GST, RMC, VTG, GSV, GSA, BESTPOS and HEADINGA outputs as read by
     * parseNmeaTime. -1 means no reply has set them yet.
     */
    public static int ggaState = -1;
    public static String swVersion = "";
    public static int gstState = -1;
    public static String mac = "";
    public static int rmcState = -1;
    public static String devSn = "";
    public static int vtgState = -1;
    /**
     * APN settings from parse4gApn. The type starts at 2, and each field keeps its old value when
     * the reply ends before it.
     */
    public static int apnType = 2;
    public static int gsvState = -1;
    public static String apnName = "";
    public static int gsaState = -1;
    public static String apnUser = "";
    public static long uploadLength;
    public static int bestPosState = -1;
    public static String apnPassword = "";
    public static int headingState = -1;
    public static String hardVer = "";
    /**
     * Upload target from AT+UPLOADDATA_PARM=GET: a mode, host text and port text, set together
     * only when the reply has at least four comma fields.
     */
    public static int uploadParmMode = 0;
    public static String iccid = "";
    /**
     * Transfer format, credentials and topics from parseUploadType. Each text field is emptied
     * when its position lies beyond the end of the reply.
     */
    public static int uploadTypeMode = 0;
    public static String uploadIp = "";
    public static String uploadPort = "";
    public static String uploadUsername = "";
    public static String uploadPassword = "";
    public static String uploadClientId = "";
    public static String uploadPubTopic = "";
    public static String uploadSubTopic = "";
    /**
     * The number after the DATAFORMAT key, or 0 when the key is the last field.
     */
    public static int dataFormatCode = 0;
    /**
     * Satellites collected by parseGpGsv since the current 100 ms window opened. When a new window
     * starts, logSatelliteList counts the list and parseGpGsv clears it.
     */
    public static List<SatelliteInfo> satelliteList = new ArrayList<>();
    /**
     * NTRIP type from the rover reply, with 255 stored as 2.
     */
    public static int ntripType = 0;

    /**
     * Rover NTRIP server settings read from the device by parseRoverParm, kept apart from the g_
     * fields that come from the app's own preferences.
     */
    public static String roverHost = "";
    public static String roverPort = "";
    public static String roverMount = "";
    public static String roverUser = "";
    public static String roverPassword = "";

    /**
     * Connection settings copied from AppPrefs by initConnectionFromPrefs. loadPrefsState
     * refreshes all of them except g_connectType.
     */
    public static int g_connectType = 0;
    public static String g_connectIPStr = "";
    public static String g_connectPortStr = "";
    public static String g_mountPoint = "";
    public static String g_userName = "";
    public static String g_password = "";
    public static boolean g_autoLogin = false;

    /**
     * Decoded and in-view satellite counts. parseBestPos, parseGnDat1 and parseGnPos all write
     * both, and parseDevInitState also writes totalViewStars, so the last parser to run wins.
     */
    public static int gnssDecodedStars = 0;
    public static int totalViewStars = 0;
    /**
     * Number of satellites with an SNR at or above 40, 45, 48 and 50, counted by logSatelliteList.
     * parseDevInitState overwrites the last three with the device's own counts.
     */
    public static int satInfo_Star40 = 0;
    public static int satInfo_Star45 = 0;
    public static int satInfo_Star48 = 0;
    public static int satInfo_Star50 = 0;

    /**
     * Motion and position values. Latitude and longitude are signed decimal degrees, negative for
     * south and west, taken from whichever of parseGpGga, parseGnPos or parseGnDat1 wrote last.
     * speed comes from GNPOS or from the VTG km/h field.
     */
    public static double heading = 0;
    public static double speed = 0;
    public static double direction = 0;
    public static double latitude = 0;
    public static double longitude = 0;
    public static double altitude = 0;

    /**
     * Solution quality code, 10 until a parser sets it. parseGpGga writes 0 for a sentence with 11
     * or fewer fields.
     */
    public static int fix_type_mate = 10;
    /**
     * Horizontal and vertical error estimates. parseGst derives h_RMS from the latitude and
     * longitude errors, while GNPOS and GNDAT1 carry the value directly.
     */
    public static double h_RMS = 0;
    public static double v_RMS =0;
    /**
     * Altitude plus geoid separation as computed by parseGpGga and parseGnPos. parseGnDat1 stores
     * its field 5 here unchanged.
     */
    public static double ellipsoidHeight = 0;
    /**
     * HDOP and correction age kept as text. The age is formatted with one decimal or left empty.
     */
    public static String hdopText = "";
    public static String correctionAge = "";
    public static double geoidSeparation = 0;
    public static double battVoltage = 0;
    public static int battPower = 0;
    /**
     * Correction bytes received, from GNPOS. corsRevSizeText shows the count in whole kB, and
     * parseDevInitState can replace that text with the device's own value.
     */
    public static int corsRevDatSize = 0;
    /**
     * Seconds since the Unix epoch of the last GNPOS. The phone's clock is used instead when the
     * field is missing or below 1710000000.
     */
    public static long fixTimeUnix = 0;
    public static double rtkAge = 0;
    public static int radioValue = 0;
    public static int fourGStat1 = 0;
    public static int fourGStat2 = 0;
    /**
     * Written by both parseGnPos (field 15) and parseDevInitState (field 3 of the 4G section).
     */
    public static int lteInitCorsFlag = 0;
    public static int fourGStat4 = 0;
    public static int fourGStat5 = 0;
    public static int csqValue = 0;
    public static String corsRevSizeText = "0.00kB";
    public static int gnssState = 0;
    public static String battInfoText2 = "";
    public static String battInfoText1 = "";
    /**
     * Three numbers after the ETHNET key of the init-status reply.
     */
    public static int ethnetFlag1 = 0;
    public static int ethnetFlag2 = 0;
    public static int ethnetFlag3 = 0;
    /**
     * Size and name after the eMMC key, and the two texts after the file key, from the init-status
     * reply.
     */
    public static int emmcSize = 0;
    public static String emmcName = "";
    public static String fileName1 = "";
    public static String fileName2 = "";
    /**
     * Values after the RTC, Angle, Solar, TempHum, heading and gaplen keys of the init-status
     * reply.
     */
    public static int rtcValue = 0;
    public static int angleValue = 0;
    public static String angleText = "";
    public static int solarValue = 0;
    public static String solarText = "";
    public static int tempValue = 0;
    public static String tempText1 = "";
    public static String tempText2 = "";
    public static int headingValue = 0;
    public static String headingText = "";
    public static String gapLength = "";

    public static boolean sensor_Flag1 = false;
    public static int sensor_Value1 = 0;
    public static boolean sensor_Flag2 = false;
    public static int sensor_Value2 = 0;
    public static boolean sensor_Flag3 = false;
    public static int sensor_Value3 = 0;
    public static boolean sensor_Flag4 = false;
    public static int sensor_Value4 = 0;

    /**
     * Each GET text is what the matching parser searches for as the echoed command at the start of
     * a reply. A reply that lacks this echo is ignored by that parser.
     */
    public static String cmd_upload_parm_get =  "AT+UPLOADDATA_PARM=GET";  //GPS服务器转发参数获取
    public static String cmd_upload_parm_set =  "AT+UPLOADDATA_PARM=SET";  //GPS服务器转发参数设置
    public static boolean cmd_upload_parm_flag = false;
    public static int cmd_upload_parm_value = 0;

    public static String cmd_upload_type_get = "AT+UPLOADDATA_TYPE=GET";   //GPS服务器传输格式获取
    public static String cmd_upload_type_set = "AT+UPLOADDATA_TYPE=SET";   //GPS服务器传输格式设置
    public static boolean cmd_upload_type_flag = false;
    public static int cmd_upload_type_value = 0;

    public static String cmd_upload_sta_get = "AT+UPLOADDATA_STA_MSG=GET";  //GPS服务器上传状态信息获取
    public static boolean cmd_upload_sta_flag = false;
    public static int cmd_upload_sta_value = 0;

    public static String cmd_wifi_get = "AT+WIFI=GET";
    public static boolean cmd_wifi_flag = false;
    public static int cmd_wifi_value = 0;

    public static String cmd_wifi_state_get = "AT+WFSTATE=GET";
    public static boolean cmd_wifi_state_flag = false;
    public static int cmd_wifi_state_value = 0;

    public static String cmd_eth_net_get = "AT+ETH_NET=GET";
    public static boolean cmd_eth_net_flag = false;
    public static int cmd_eth_net_value = 0;

    public static String cmd_netlink_get = "AT+NET_LINK=GET";
    public static boolean cmd_netlink_flag = false;
    public static int cmd_netlink_value = 0;

    public static String cmd_dtu_get = "AT+DTU=GET";
    public static boolean cmd_dtu_flag = false;
    public static int cmd_dtu_value = 0;

    public static String cmd_eth_state_get = "AT+ETH_STATE=GET";
    public static boolean cmd_eth_state_flag = false;
    public static int cmd_eth_state_value = 0;

    public static String cmd_rover_get = "AT+ROVER_PARM=GET";
    public static String cmd_rover_set = "AT+ROVER_PARM=SET";
    public static boolean cmd_rover_flag = false;
    public static int cmd_rover_value = 0;
    public static boolean cmd_nmeatime_flag = false;
    public static int cmd_nmeatime_value = 0;

    public static boolean cmd_4gapn_flag = false;
    public static int cmd_4gapn_value = 0;
    public static String cmd_4gapn_get = "AT+APN=GET";

    public static boolean cmd_gnss_mode_flag = false;
    public static int cmd_gnss_mode_value = 0;
    public static String cmd_gnssmode_get = "AT+GNSS_MODE=GET";
    public static String cmd_gnssmode_set = "AT+GNSS_MODE=SET";

    public static int devinfo_check_dev_counter = 0;
    public static int devinfo_check_dev_counter_limit = 15;

    public static boolean cmd_devinfo_flag = false;
    public static int cmd_devinfo_value = 0;

    public static boolean bIsRtkWifiModel = false;

    /**
     * prevNmeaChunk holds the last raw chunk given to parseBestPos, prevGnDat1Chunk the one given
     * to parseGnDat1; prevNmeaBuffer holds the incomplete tail line for parseNmeaStream.
     */
    private static String prevNmeaChunk = "";
    private static String prevGnDat1Chunk = "";
    private static String prevNmeaBuffer = "";
    /**
     * The last GGA line that parseGpGga accepted, from its '$' through the checksum.
     */
    public static String lastNmeaLine = "";

    public static boolean cmd_radio_flag = false;
    public static int cmd_radio_value = 0;
    public static boolean cmd_radio_power_flag = false;
    public static int cmd_radio_power_value = 0;
    public static int check_send_ntrip_flag = 0;
    public static String m_revDataSize = "0.00kB";
    public static boolean cmd_source_table_flag = false;
    /**
     * Mountpoint names from the last successful source-table reply, one per comma field after the
     * echo.
     */
    public static ArrayList<String> m_sourceTable_Array = new ArrayList<String>();

    /**
     * Read from field 4 of AT+DEVINFO=GET by parseDevModel. When it is 2, parseGnDat1 also writes
     * position, height, quality and h_RMS.
     */
    public static int gnssCardNumber = 0;

    /**
     * A private bus rather than EventBus.getDefault(). Subscribers must register on this instance
     * to receive DataInputEvent, UiUpdateEvent, CommandEvent or BytesEvent.
     */
    public static final EventBus eventBus = new EventBus();

    public static List<String> stringList = null;

    public static boolean firstRunFlag = true;
    /**
     * Connection type from the prefConnectType preference, 1 by default. On first run
     * loadPreferences switches it to 2 when the built-in serial port opens.
     */
    public static int connectType = 1;
    /**
     * The first device in UsbSerialManager's list at the last connect. usbIndex 0 is the port
     * passed to setPortConfig.
     */
    public static UsbDevice usbDevice = null;
    public static int usbIndex = 0;

    /**
     * Preference values
     */
    public static boolean exportNmeaEnabled = false;
    public static boolean saveNtripEnabled = false;
    public static boolean wifiPrefEnabled = false;
    public static boolean ethPrefEnabled = false;
    public static boolean apnPrefEnabled = false;
    public static boolean mockPrefEnabled = false;
    public static boolean headSpeedEnabled = false;

    /**
     * USB callbacks add byte chunks here and flushTask removes them. The concurrent queue lets the
     * two run on different threads without a lock.
     */
    private static ConcurrentLinkedQueue<byte[]> usbByteQueue = new ConcurrentLinkedQueue<>();

    /**
     * Either a content tree URI string (starting with "content") or a plain file path. Each writer
     * chooses DocumentFile.fromTreeUri or fromFile by that prefix.
     */
    public static String exportFolder = "";
    /**
     * Current export file names, chosen by exportNmeaFile and exportNtripFile and kept in
     * AppPrefs, so later launches append to the same files.
     */
    public static String nmeaFileName = "";
    public static String ntripFileName = "";

    /**
     * Looked up again by name on every write, so the value left here between writes is never read
     * first.
     */
    private static DocumentFile mDocumentFile = null;
    private static DocumentFile mDocumentFileNTRIP = null;
    public static int uploadState = 0;

    /**
     * Time in ms at which parseGpGsv last counted and cleared satelliteList.
     */
    private static long lastFlushTime = 0;

    /**
     * Set by gpsConnection's callbacks. gpsBound turns false when the service disconnects.
     */
    GPSService gpsService;
    boolean gpsBound=false;
    private LocationManager locationManager = null; //安卓系统的定位管理类

    /**
     * One background thread runs flushTask, so DataInputEvent posts come from that thread and not
     * from the main one.
     */
    Timer timer = new Timer();
    /**
     * Passes queued USB bytes to subscribers as one DataInputEvent per run, merging the many small
     * callback buffers into one piece of text.
     */
    TimerTask flushTask = new TimerTask() {
        @Override
        public void run() {

            // Takes every chunk queued so far as one array. The bytes become text through the
            // platform default charset.
            byte[] drainedBytes = drainQueue(usbByteQueue);
            // An empty drain posts nothing, so subscribers see only non-empty input.
            if(drainedBytes.length>0){
                eventBus.post(new DataInputEvent(new String(drainedBytes)));
            }
        }
    };

    /* Main Service */
    private final ServiceConnection gpsConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast holds only for a LocalBinder returned by GPSService in this process.
            GPSService.LocalBinder binder = (GPSService.LocalBinder) service;
            gpsService = binder.getService();
            AppLog.debug("App1", "[#] GPSApplication.java - GPSSERVICE CONNECTED - onServiceConnected event");
            gpsBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            AppLog.debug("App1", "[#] GPSApplication.java - GPSSERVICE DISCONNECTED - onServiceDisconnected event");
            gpsBound = false;
        }
    };

    /**
     * Reads which outputs are on from an AT+NEMATIME=GET reply, where each name is followed by its
     * state. Example: echo,GGA,1,RMC,0 then an OK line gives ggaState 1 and rmcState 0. A name
     * matches by contains, so any field holding GGA counts. Returns true once the fields before OK
     * are read. A bad number stops the loop, keeps the states already set, and makes the result
     * depend on whether an ERROR line was seen.
     */
    public static boolean parseNmeaTime(String result) {
        int startIdx = result.indexOf("AT+NEMATIME=GET");
        boolean isParseSuccess = false;
        if (startIdx >= 0) {
            AppLog.debug("App1", result);
            String uploadGetResult = result.substring(startIdx);
            // A reply may use CRLF or bare LF line ends, so each marker is searched in both forms.
            // Index 0 cannot hold a marker because the echo starts there.
            int okIdx = uploadGetResult.indexOf("\r\nOK\r\n");
            if (okIdx < 0) {
                okIdx = uploadGetResult.indexOf("\nOK\n");
            }
            int errIdx = uploadGetResult.indexOf("\r\nERROR\r\n");
            if (errIdx < 0) {
                errIdx = uploadGetResult.indexOf("\nERROR\n");
            }
            // An ERROR line makes the result true as well, so a refused command still counts as
            // answered.
            isParseSuccess = errIdx > 0;
            if (okIdx > 0) {
                try {
                    String temp[] = uploadGetResult.substring(0, okIdx).split(",");
                    int ArrayCount = temp.length;
                    // Each sentence name is followed by its output state
                    for (int i = 0; i < ArrayCount - 1; i++) {
                        if (temp[i].contains("GGA")) {
                            ggaState = Integer.parseInt(temp[i + 1]);
                        }
                        if (temp[i].contains("GST")) {
                            gstState = Integer.parseInt(temp[i + 1]);
                        }
                        if (temp[i].contains("RMC")) {
                            rmcState = Integer.parseInt(temp[i + 1]);
                        }
                        if (temp[i].contains("VTG")) {
                            vtgState = Integer.parseInt(temp[i + 1]);
                        }
                        if (temp[i].contains("GSV")) {
                            gsvState = Integer.parseInt(temp[i + 1]);
                        }
                        if (temp[i].contains("GSA")) {
                            gsaState = Integer.parseInt(temp[i + 1]);
                        }
                        if (temp[i].contains("BESTPOS")) {
                            bestPosState = Integer.parseInt(temp[i + 1]);
                        }
                        if (temp[i].contains("HEADINGA")) {
                            headingState = Integer.parseInt(temp[i + 1]);
                        }
                    }
                    return true;
                } catch (NumberFormatException e) {
                }
            }
        }
        return isParseSuccess;
    }

    /**
     * Reads the rover settings from an AT+ROVER_PARM=GET reply, up to the first OK after the echo.
     * Example: echo,255,host,2101,mnt,usr,pw then OK gives ntripType 2, roverPort "2101" and
     * roverPassword "pw". Fields beyond the end of the reply keep their old values. A non-numeric
     * type throws NumberFormatException to the caller, since nothing here catches it.
     */
    public static boolean parseRoverParm(String result)
    {
        boolean isParseSuccess = false;
        int idx1 = result.indexOf(cmd_rover_get);
        if (idx1 >= 0) {
            String re1 = result.substring(idx1);
            int idx2 = re1.indexOf("OK");
            if (idx2 >= 0) {
                String re2 = re1.substring(0, idx2);
                AppLog.debug("App1", "ROVER_PARM:" + re2);
                String temp1[] = re2.split(",");
                int ArrayCount = temp1.length;
                if (ArrayCount >= 2) {
                    ntripType = Integer.parseInt(temp1[1]);
                    if (255 == ntripType) ntripType = 2;
                    AppLog.debug("App1", "ROVER_PARM:ntrip_type=" + ntripType);
                }
                if (ArrayCount >= 3) {
                    roverHost = temp1[2];
                }
                if (ArrayCount >= 4) {
                    roverPort = temp1[3];
                }
                if (ArrayCount >= 5) {
                    roverMount = temp1[4];
                }
                if (ArrayCount >= 6) {
                    roverUser = temp1[5];
                }
                if (ArrayCount >= 7) {
                    // The password is the last field before OK, so it ends with whatever line
                    // break came before OK.
                    String temp = temp1[6].replaceAll("[\r\n]+", "");
                    roverPassword = temp;
                }
                isParseSuccess = true;
            }
        }
        return isParseSuccess;
    }

    /**
     * Returns 0 when no source table was requested (cmd_source_table_flag false) or the echo is
     * absent, 1 after filling m_sourceTable_Array, and 2 on ERROR, a missing OK or no names.
     * Example: echo,MP1,MP2 then OK gives [MP1, MP2] and clears the flag, so later replies are
     * ignored until a caller sets the flag again.
     */
    public static int parseSourceTable(String result)
    {
        int iFlag = 0;
        if(cmd_source_table_flag == false) return 0;
        int idx1 = result.indexOf("AT+SOURCETABLE=GET");
        if (idx1 >= 0) {
            String re1 = result.substring(idx1);
            int idx2 = re1.indexOf("OK");
            int errIdx = re1.indexOf("ERROR");
            // When OK is present, an ERROR anywhere after the echo still wins.
            if (idx2 >= 0)
            {
                if(errIdx>=0) return 2;
                else {
                    String re2 = re1.substring(0, idx2);
                    // Line breaks are removed before splitting, so the last name does not keep the
                    // break that came before OK.
                    String temp[] = re2.replaceAll("[\r\n]+", "").split(",");
                    if (temp.length >= 2) {
                        cmd_source_table_flag = false;
                        m_sourceTable_Array.clear();
                        for (int i = 1; i < temp.length; i++) {
                            m_sourceTable_Array.add(temp[i]);
                        }
                        AppLog.debug("App1", "sourceTable_Array:" + m_sourceTable_Array);
                        iFlag = 1;
                    } else {
                        iFlag = 2;
                    }
                }
            }
            else
            {
                // An echo with no OK yet, as when a reply is still arriving, also returns 2.
                return 2;
            }
        }
        return iFlag;
    }

    /**
     * Reads the upload link state from AT+UPLOADDATA_STA_MSG=GET. Example: echo,1,25,---log.txt
     * then OK gives the connected text, uploadCount 25 and dataFileInfo "log.txt". A bad count
     * stops the rest but keeps connectMsg and the true result, since the status was read first.
     */
    public static boolean parseUploadStatus(String result) {
        String uploadGetCmd = cmd_upload_sta_get;
        int startIdx = result.indexOf(uploadGetCmd);
        boolean isParseSuccess = false;
        if (startIdx >= 0) {
            AppLog.debug("App1", result);
            String uploadGetResult = result.substring(startIdx);
            int okIdx1 = uploadGetResult.indexOf("\r\nOK\r\n");
            if (okIdx1 < 0) {
                okIdx1 = uploadGetResult.indexOf("\nOK\n");
            }
            int errIdx1 = uploadGetResult.indexOf("\r\nERROR\r\n");
            if (errIdx1 < 0) {
                errIdx1 = uploadGetResult.indexOf("\nERROR\n");
            }
            // With ERROR and no OK, the fields stay as they were but the result is true.
            if (errIdx1 > 0) {
                isParseSuccess = true;
            } else {
                isParseSuccess = false;
            }
            if (okIdx1 > 0) {
                try {
                    String uploadGetResult1 = uploadGetResult.substring(0, okIdx1);

                    String temp1[] = uploadGetResult1.split(",");
                    int nCount = temp1.length;

                    AppLog.debug("App1", "nCount" + nCount);
                    if (nCount > 1) {
                        int conn_Status = Integer.parseInt(temp1[1]);
                        if (conn_Status == 0) {
                            // instance must already be set, since the text comes from the app's
                            // string resources.
                            connectMsg = instance.getString(R.string.msg_cnn_unconn);
                        } else {
                            connectMsg = instance.getString(R.string.msg_cnn_succeed);
                        }
                        isParseSuccess = true;
                    }
                    if (nCount > 2) {
                        uploadCount = Integer.parseInt(temp1[2]);
                    }
                    String temp4[] = uploadGetResult1.split("---");
                    if (temp4.length > 1) {
                        dataFileInfo = temp4[1];
                    }
                } catch (NumberFormatException e) {
                    AppLog.debug("analystGetUpStaString", "NumberFormatException error==========================");
                }
            }
        }
        return isParseSuccess;
    }

    /**
     * Reads the upload target from AT+UPLOADDATA_PARM=GET. Example: echo,1,host,9000 then OK sets
     * uploadParmMode 1, uploadIp "host" and uploadPort "9000". With fewer than four comma fields
     * nothing changes, and the result depends only on whether ERROR was seen.
     */
    public static boolean parseUploadParm(String result) {
        String uploadGetCmd = "AT+UPLOADDATA_PARM=GET";
        int startIdx = result.indexOf(uploadGetCmd);
        boolean isParseSuccess = false;
        if (startIdx >= 0) {
            AppLog.debug("App1", result);
            String uploadGetResult = result.substring(startIdx);
            int okIdx1 = uploadGetResult.indexOf("\r\nOK\r\n");
            if (okIdx1 < 0) {
                okIdx1 = uploadGetResult.indexOf("\nOK\n");
            }
            int errIdx1 = uploadGetResult.indexOf("\r\nERROR\r\n");
            if (errIdx1 < 0) {
                errIdx1 = uploadGetResult.indexOf("\nERROR\n");
            }
            if (errIdx1 > 0) {
                isParseSuccess = true;
            } else {
                isParseSuccess = false;
            }
            if (okIdx1 > 0) {
                try {
                    String uploadGetResult1 = uploadGetResult.substring(0, okIdx1);

                    String temp1[] = uploadGetResult1.split(",");
                    int ArrayCount = temp1.length;
                    AppLog.debug("App1", "nCount" + ArrayCount);
                    if (ArrayCount > 3) {
                        uploadParmMode = Integer.parseInt(temp1[1]);
                        uploadIp = temp1[2];
                        uploadPort = temp1[3];
                        isParseSuccess = true;
                    }
                } catch (NumberFormatException e) {

                }
            }
        }
        return isParseSuccess;
    }

    /**
     * Reads the transfer format: mode at [1], the user name, password, client id and the two
     * topics at the odd positions 3 to 11, and the values after the DATAFORMAT and ALARMSTR keys.
     * Example: "AT+UPLOADDATA_TYPE=GET,1,a,X,b,Y" gives mode 1, uploadUsername "X",
     * uploadPassword "Y" and an empty client id and topics.
     */
    public static boolean parseUploadType(String result) {
        String uploadGetCmd = cmd_upload_type_get;
        int startIdx = result.indexOf(uploadGetCmd);
        boolean isParseSuccess = false;
        if (startIdx >= 0) {
            AppLog.debug("App1", result);
            String uploadGetResult = result.substring(startIdx);
            int okIdx1 = uploadGetResult.indexOf("\r\nOK\r\n");
            if (okIdx1 < 0) {
                okIdx1 = uploadGetResult.indexOf("\nOK\n");
            }
            int errIdx1 = uploadGetResult.indexOf("\r\nERROR\r\n");
            if (errIdx1 < 0) {
                errIdx1 = uploadGetResult.indexOf("\nERROR\n");
            }
            // As in the other GET parsers, an ERROR line alone still returns true.
            if (errIdx1 > 0) {
                isParseSuccess = true;
            } else {
                isParseSuccess = false;
            }
            if (okIdx1 > 0) {
                try {
                    String uploadGetResult1 = uploadGetResult.substring(0, okIdx1);

                    String temp1[] = uploadGetResult1.split(",");
                    int ArrayCount = temp1.length;
                    // The keys are found anywhere in the reply rather than at set positions, so
                    // their flags do not depend on how many credential fields come first.
                    int tFlag =uploadGetResult1.indexOf("DATAFORMAT");
                    int tAlarm =uploadGetResult1.indexOf("ALARMSTR");
                    if(tFlag>=0) dataFormatEnabled=true;
                    else dataFormatEnabled=false;

                    if(tAlarm>=0) alarmEnabled=true;
                    else alarmEnabled=false;
                    // Only a numeric mode makes the result true. A bad mode throws before any text
                    // field is read, which leaves them all unchanged.
                    if (ArrayCount > 1) {
                        uploadTypeMode = Integer.parseInt(temp1[1]);
                        isParseSuccess = true;
                    }
                    if (ArrayCount > 3) {
                        uploadUsername=temp1[3];
                    } else {
                        uploadUsername="";
                    }
                    if (ArrayCount > 5) {
                        uploadPassword=temp1[5];
                    } else {
                        uploadPassword="";
                    }
                    if (ArrayCount > 7) {
                        uploadClientId=temp1[7];
                    } else {
                        uploadClientId="";
                    }
                    if (ArrayCount > 9) {
                        uploadPubTopic=temp1[9];
                    } else {
                        uploadPubTopic="";
                    }
                    if (ArrayCount > 11) {
                        uploadSubTopic=temp1[11];
                    } else {
                        uploadSubTopic="";
                    }

                    // The key is itself a comma field, so its value is the next field of the text
                    // from the key onward. A non-number there leaves alarmText untouched, because
                    // the catch skips the ALARMSTR step.
                    int dIndex=uploadGetResult1.indexOf("DATAFORMAT");
                    if (dIndex >= 0) {
                        String uploadGetResult11 = uploadGetResult1.substring(dIndex);
                        String[] temp3 = uploadGetResult11.split(",");
                        ArrayCount=temp3.length;
                        if (ArrayCount > 1) {
                            dataFormatCode = Integer.parseInt(temp3[1]);
                        }
                        else
                        {
                            dataFormatCode=0;
                        }
                        AppLog.debug("DATAFORMAT1", ""+dataFormatCode);

                    }

                    int aIndex=uploadGetResult1.indexOf("ALARMSTR");
                    if (aIndex >= 0) {
                        String uploadGetResult12 = uploadGetResult1.substring(aIndex);
                        String[] temp3 = uploadGetResult12.split(",");
                        ArrayCount=temp3.length;
                        if (ArrayCount > 1) {
                            alarmText = temp3[1];
                        }
                        else
                        {
                            alarmText="";
                        }
                        AppLog.debug("ALARMSTR1", ""+alarmText);
                    }

                } catch (NumberFormatException e) {
                    AppLog.debug("analystGetUploadTypeString", "NumberFormatException error==========================");
                }
            }
        }
        return isParseSuccess;
    }

    /**
     * Maps the AT+WFSTATE=GET codes to localized text. Field 1: 1 and 2 have their own strings and
     * anything else gets the _0 string. Field 2: only 0, 1, 3 and 7 change the text. Field 3: 0
     * and 1 have their own strings, otherwise _2. Example: echo,1,3,0,512,7 then OK gives the _1,
     * _3 and _0 texts, wifiRevSize "512" and wifiMqttPackets "7". Numbers are parsed outside any
     * try, so a bad one throws to the caller after the earlier fields are set.
     */
    public static boolean parseWifiState(String result) {
        String wifiParmCmd = "AT+WFSTATE=GET";
        int startIdx = result.indexOf(wifiParmCmd);
        boolean isParseSuccess = false;
        if (startIdx >= 0) {
            AppLog.debug("WIFI", result);
            String uploadGetResult = result.substring(startIdx);
            int okIdx = uploadGetResult.indexOf("\r\nOK\r\n");
            if (okIdx < 0) {
                okIdx = uploadGetResult.indexOf("\nOK\n");
            }
            int errIdx = uploadGetResult.indexOf("\r\nERROR\r\n");
            if (errIdx < 0) {
                errIdx = uploadGetResult.indexOf("\nERROR\n");
            }
            // ERROR returns true at once and leaves every wifi field as it was.
            if (errIdx > 0) {
                return true;
            }
            if (okIdx > 0) {
                String uploadGetResult1 = uploadGetResult.substring(0, okIdx);

                String temp[] = uploadGetResult1.split(",");
                int ArrayCount = temp.length;
                AppLog.debug("WIFI", "nCount" + ArrayCount);
                if (ArrayCount > 1) {
                    int init_result = Integer.parseInt(temp[1]);
                    if (init_result == 1) {
                        wifiInitText = instance.getString(R.string.wifi_init_1);
                    } else if (init_result == 2) {
                        wifiInitText = instance.getString(R.string.wifi_init_2);
                    } else {
                        wifiInitText = instance.getString(R.string.wifi_init_0);
                    }
                }
                if (ArrayCount > 2) {
                    int ntrip_result = Integer.parseInt(temp[2]);
                    if (ntrip_result == 0) {
                        wifiNtripText = instance.getString(R.string.wifi_ntrip_0);
                    } else if (ntrip_result == 1) {
                        wifiNtripText = instance.getString(R.string.wifi_ntrip_1);
                    } else if (ntrip_result == 3) {
                        wifiNtripText = instance.getString(R.string.wifi_ntrip_3);
                    } else if (ntrip_result == 7) {
                        wifiNtripText = instance.getString(R.string.wifi_ntrip_7);
                    }
                }
                if (ArrayCount > 3) {
                    int mqtt_result = Integer.parseInt(temp[3]);
                    if (mqtt_result == 0) {
                        wifiMqttText = instance.getString(R.string.wifi_mqtt_0);
                    } else if (mqtt_result == 1) {
                        wifiMqttText = instance.getString(R.string.wifi_mqtt_1);
                    } else {
                        wifiMqttText = instance.getString(R.string.wifi_mqtt_2);
                    }
                }
                if (ArrayCount > 4) {
                    wifiRevSize = temp[4];
                }
                if (ArrayCount > 5) {
                    // The packet count is the last field, so it is cut at the first space or
                    // newline that follows it.
                    String temp4[] = temp[5].split("[ \n]");
                    wifiMqttPackets = temp4[0];
                }
                AppLog.debug("WIFI123", "wifi_flag:"+wifiInitText+",wifi_ntrip_sta:"+wifiNtripText+",wifi_mqtt_sta:"+wifiMqttText+",wifi_ntrip_revSize:"+wifiRevSize+",wifi_mqtt_revPackets:"+wifiMqttPackets);
                isParseSuccess = true;
            }
        }
        return isParseSuccess;
    }

    /**
     * Reads SSID and password from AT+WIFI=GET, and an ERROR reply returns true with nothing
     * changed. Example: echo,home,secret then OK sets wifiSsid "home" and wifiPassword "secret".
     * Only the part of the password before the first space is kept.
     */
    public static boolean parseWifiConfig(String result) {
        String wifiParmCmd = "AT+WIFI=GET";
        int startIdx = result.indexOf(wifiParmCmd);
        boolean isParseSuccess = false;
        if (startIdx >= 0) {
            AppLog.debug("WIFI", result);
            String uploadGetResult = result.substring(startIdx);
            int okIdx1 = uploadGetResult.indexOf("\r\nOK\r\n");
            if (okIdx1 < 0) {
                okIdx1 = uploadGetResult.indexOf("\nOK\n");
            }
            int errIdx1 = uploadGetResult.indexOf("\r\nERROR\r\n");
            if (errIdx1 < 0) {
                errIdx1 = uploadGetResult.indexOf("\nERROR\n");
            }
            if (errIdx1 > 0) {
                return true;
            }
            if (okIdx1 > 0) {
                String uploadGetResult1 = uploadGetResult.substring(0, okIdx1);

                String temp1[] = uploadGetResult1.split(",");
                int ArrayCount = temp1.length;
                AppLog.debug("WIFI", "nCount" + ArrayCount);
                if (ArrayCount > 1) {
                    wifiSsid = temp1[1];
                } else {
                    wifiSsid = "";
                }
                if (ArrayCount > 2) {
                    String wifi_param_pw_message[] = temp1[2].split(" ");
                    wifiPassword = wifi_param_pw_message[0];
                } else {
                    wifiPassword = "";
                }

                AppLog.debug("WIFI", "wifi_ssid:" + wifiSsid + ",wifi_pw:"+wifiPassword);
                isParseSuccess = true;
            }
        }
        return isParseSuccess;
    }

    /**
     * Copies the NTRIP settings from AppPrefs. When auto login is on and host, port, user, mount
     * point and password are all non-empty, it posts a CommandEvent to start the connection. The
     * port must be numeric: Integer.parseInt throws on anything else, and the exception reaches
     * the caller.
     */
    public static void initConnectionFromPrefs() {
        g_connectType = AppPrefs.getConnectType();
        g_connectIPStr = AppPrefs.getConnectIp();
        g_connectPortStr = AppPrefs.getConnectPort();
        g_userName = AppPrefs.getUserName();
        g_password = AppPrefs.getPassword();

        g_mountPoint = AppPrefs.getMountPoint();
        g_autoLogin = AppPrefs.isAutoLogin();

        if (g_autoLogin && !g_connectIPStr.isEmpty() && !g_connectPortStr.isEmpty()
                && !g_userName.isEmpty() && !g_mountPoint.isEmpty() && !g_password.isEmpty()) {
            eventBus.post(new CommandEvent(g_connectIPStr,
                    Integer.parseInt(g_connectPortStr), g_mountPoint, g_userName, g_password, true));
        }
    }

    /**
     * Chooses the NMEA export name. A saved name is reused so writes keep appending to one file,
     * and a new timestamped name is made and saved only when none is stored.
     */
    public static void exportNmeaFile() {
        if (AppPrefs.getNmeaFileName().isEmpty()) {
            nmeaFileName = createNmeaFileName();
            AppPrefs.setNmeaFileName(nmeaFileName);
        } else {
            nmeaFileName = AppPrefs.getNmeaFileName();
        }

        // Resolve a real folder path
        if (exportFolder.startsWith("content")) {
            Uri exportFolderActual = Uri.parse(exportFolder);
            DocumentFile.fromTreeUri(App.getInstance(), exportFolderActual);
        } else {
            DocumentFile.fromFile(new File(exportFolder));
        }
        AppLog.debug("App1", "FileName_NEMA:" + nmeaFileName);
    }

    /**
     * Works like exportNmeaFile, for the NTRIP capture file and its own saved name.
     */
    public static void exportNtripFile() {
        if (AppPrefs.getNtripFileName().isEmpty()) {
            ntripFileName = createNtripFileName();
            AppPrefs.setNtripFileName(ntripFileName);
        } else {
            ntripFileName = AppPrefs.getNtripFileName();
        }

        // Resolve a real folder path
        if (exportFolder.startsWith("content")) {
            Uri exportFolderActual = Uri.parse(exportFolder);
            DocumentFile.fromTreeUri(App.getInstance(), exportFolderActual);
        } else {
            DocumentFile.fromFile(new File(exportFolder));
        }
        AppLog.debug("App1", "ntripFile:" + ntripFileName);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized App getInstance() {
        return instance;
    }

    /**
     * Refreshes the NTRIP fields and picks the export file names for the exports that are switched
     * on. It relies on loadPreferences having set the export flags and exportFolder first.
     */
    private void loadPrefsState() {
        g_autoLogin = AppPrefs.isAutoLogin();
        g_connectIPStr = AppPrefs.getConnectIp();
        g_connectPortStr = AppPrefs.getConnectPort();
        g_mountPoint = AppPrefs.getMountPoint();
        g_userName = AppPrefs.getUserName();
        g_password = AppPrefs.getPassword();

        if (exportNmeaEnabled) {
            exportNmeaFile();
        }
        if(saveNtripEnabled) {
            exportNtripFile();
        }
    }

    /**
     * Uses a one-time flag in the "MyPrefs" file, which is separate from the default preferences.
     * It returns true until it has stored false once, and false after that. loadPreferences calls
     * it on every reload, so only its first run on a fresh install sees true.
     */
    public static boolean isFirstRun() {
        SharedPreferences prefs = getInstance().getSharedPreferences("MyPrefs", MODE_PRIVATE);
        boolean isFirstRun = prefs.getBoolean("isFirstRun", true);

        if (isFirstRun) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isFirstRun", false);
            editor.apply();

            return true;
        }

        return false; // 非首次启动应用程序
    }

    /**
     * Recounts the SNR thresholds over the given list. Counts are cumulative, so SNRs 42, 46 and
     * 51 give 3, 2, 1 and 1 for the 40, 45, 48 and 50 counters. The type codes 1 to 4 match the
     * ones parseGpGsv assigns.
     */
    public static void logSatelliteList(List<SatelliteInfo> satelliteList) {
        Log.d("App1", "list size:" + satelliteList.size());
        satInfo_Star40 = 0;
        satInfo_Star45 = 0;
        satInfo_Star48 = 0;
        satInfo_Star50 = 0;
        for (int i = 0; i < satelliteList.size(); i++) {
            SatelliteInfo info = satelliteList.get(i);
            String satType;
            if (info.type == 1) {
                satType = "GPS";
            } else if (info.type == 2) {
                satType = "GLONASS";
            } else if (info.type == 3) {
                satType = "Galileo";
            } else if (info.type == 4) {
                satType = "BDS";
            } else {
                satType = "OTHER";
            }

            Log.d("App1", satType + "，频点:" + info.signalId + "，编号:" + info.satId +
                    "，高度角:" + info.elevation + "°，方位角:" + info.azimuth + "°，信噪比:" + info.snr + "dB");
            if (info.snr >= 40) satInfo_Star40++;
            if (info.snr >= 45) satInfo_Star45++;
            if (info.snr >= 48) satInfo_Star48++;
            if (info.snr >= 50) satInfo_Star50++;
        }
    }

    /**
     * Sizes the result from the chunks present at the start, then polls until that many bytes are
     * copied, so chunks added during the drain stay queued for the next run. Example: chunks of 3
     * and 5 bytes give an 8-byte array with the second chunk at offset 3.
     */
    private static byte[] drainQueue(Queue<byte[]> queue) {
        int total = 0;
        for (byte[] chunk : queue) {
            total += chunk.length;
        }

        byte[] result = new byte[total];
        // An empty queue returns a zero-length array without polling.
        if (total == 0) {
            return result;
        }

        int offset = 0;
        byte[] chunk;
        // poll removes chunks in the order they were added, so the bytes keep their arrival order.
        while ((chunk = queue.poll()) != null) {
            System.arraycopy(chunk, 0, result, offset, chunk.length);
            offset += chunk.length;
            if (offset >= total) {
                break;
            }
        }

        return result;
    }

    /**
     * Registers a callback that queues a copy of each received buffer. No text decoding happens
     * here; that waits for flushTask.
     */
    public static void startUsbReading(UsbDevice usbDevice) {
        try {
            UsbSerialManager.getInstance().registerDataCallback(usbDevice, new DataCallback() {
                @Override
                public void onDataReceived(int portIndex, byte[] buffer, int size) {
                    // Only the first size bytes are copied, into a new array, so the queued chunk
                    // does not share the callback's buffer.
                    byte[] copy = Arrays.copyOf(buffer, size);
                    usbByteQueue.offer(copy);
                }
            });
        } catch (Exception e) {
            Log.e("App1", e.getMessage());
        }
    }

    /**
     * openUsbDevice calls this when opening fails for lack of permission. Errors are only logged.
     */
    public static void requestUsbPermission(UsbDevice device) {
        try {
            UsbSerialManager.getInstance().requestPermission(App.getInstance(), device);
        } catch (Exception e) {
            Log.e("App1usb", e.getMessage());

        }
    }

    /**
     * Reads the decoded and in-view satellite counts from a #BESTPOSA log, only for device models
     * containing G20. Fields are counted from the first SOL_COMPUTED in the joined text up to the
     * next '*': field 13 goes to totalViewStars and field 14 to gnssDecodedStars. Returns false
     * when the marker, SOL_COMPUTED, the '*' or 15 fields are missing, or when either count is not
     * a number.
     */
    public static boolean parseBestPos(String nmea) {
        String SolComputed = "SOL_COMPUTED";
        String ssid = "#BESTPOSA";
        // Join with the previous chunk so a sentence split across two reads is still found
        String combined = prevNmeaChunk + nmea;
        // Only one chunk is kept,
        // so a sentence spread over three reads is not found. A sentence wholly inside one chunk
        // is found again on the next call through the join.
        prevNmeaChunk = nmea;
        boolean isParseSuccess = false;
        int index1 = combined.indexOf(ssid);
        if (index1 < 0) {
            return false;
        }
        int index2 = combined.indexOf(SolComputed);
        if (index2 < 0) {
            return false;
        }
        // devModel comes from parseDevInfo or parseDevModel, so every log is rejected here until
        // one of them has run.
        if (!devModel.contains("G20")) return false;
        if (index2 >= 0) {
            // The split starts at SOL_COMPUTED, so ary[0] is that word and the count fields sit at
            // set positions after it.
            combined = combined.substring(index2);
            String end = "*";
            int index3 = combined.indexOf(end);
            if (index3 < 0) return false;

            String result = combined.substring(0, index3);
            String[] ary = result.split(",");
            int ArrayCount = ary.length;
            AppLog.debug("BESTPOSA", "Rev" + ArrayCount + ">>>" + result);
            if (ArrayCount < 15) return false;
            try {
                gnssDecodedStars = Integer.parseInt(ary[14]);
                totalViewStars = Integer.parseInt(ary[13]);
                isParseSuccess = true;
            } catch (NumberFormatException e) {
            }
        }
        return isParseSuccess;
    }

    /**
     * Clears the identity fields shown while connected. hardVer and iccid keep their values.
     */
    public static void clearGpsFields() {
        devModel = "";
        imei = "";
        imsi = "";
        swVersion = "";
        mac = "";
        devSn = "";
    }

    /**
     * Every raw chunk from the receiver goes to the NMEA export file (writeNmeaData does nothing
     * unless export is enabled).
     */
    public static void handleInput(String data) {
        writeNmeaData(data);
    }

    /**
     * Marks the connection, starts the NTRIP auto-login and arms the init-status polling that
     * MainActivity's timer sends while the counter is above 0.
     */
    public static void onConnected() {
        connectMode = 2;
        initConnectionFromPrefs();
        devinfo_check_dev_counter = devinfo_check_dev_counter_limit;
    }

    /**
     * Only the state is reset here; connectUsb(false) is what closes the USB ports.
     */
    public static void onDisconnected() {
        connectMode = 0;
        clearGpsFields();
    }

    /**
     * Connects to the first listed USB device, or closes all of them. Returns false only when no
     * device is listed or listing throws. connectMode becomes 2 as soon as a device is listed,
     * because openUsbDevice handles its own open errors without reporting them back.
     */
    public static boolean connectUsb(boolean connect) {
        boolean isConnected = true;
        int size = 0;
        if (connect) {
            try {
                ArrayList<UsbDevice> devices = UsbSerialManager.getInstance().getDevices();
                size = devices.size();
                if (size > 0) {
                    // Only the first listed device is used, whatever else is attached.
                    usbDevice = devices.get(0);
                    usbIndex = 0;
                    openUsbDevice(usbDevice);
                    connectMode = 2;
                    connectSource = "USB";
                } else {
                    isConnected = false;
                }
                // A failure from here on does not mark the connection as failed
                try {
                    if (size > 0) {
                        // Auto login starts only when a device was found.
                        initConnectionFromPrefs();
                        Toast.makeText(instance, instance.getString(R.string.msg_USB_CONNECT_SUCCESS), Toast.LENGTH_SHORT).show();
                    }
                    Log.e("App1usb", "size:" + size);
                } catch (Exception e) {
                    Log.e("App1", e.getMessage());
                }
            } catch (Exception e) {
                isConnected = false;
                Log.e("App1", e.getMessage());
            }

            if (size > 0) {
                try {
                    // Port index 0 is set to 115200, the same rate loadPreferences uses for the
                    // built-in serial port. A failure here is only logged and does not change the
                    // result.
                    UsbSerialManager.getInstance().setPortConfig(usbDevice, usbIndex, 115200, 8, 1, 0, false);
                } catch (Exception e) {
                    Log.e("App1", e.getMessage());
                }
            }
        } else {
            closeUsbDevices();
            connectMode = 0;
        }
        // Posted on every path, including a failed connect and a disconnect, so the UI can refresh
        // either way.
        eventBus.post(new UiUpdateEvent(9));
        return isConnected;
    }

    /**
     * Disconnects every listed device that is connected. An exception stops the loop and is
     * printed.
     */
    public static void closeUsbDevices() {
        try {
            ArrayList<UsbDevice> devices = UsbSerialManager.getInstance().getDevices();
            for (UsbDevice usbDevice : devices) {
                if (UsbSerialManager.getInstance().isConnected(usbDevice)) {
                    UsbSerialManager.getInstance().disconnect(usbDevice);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The attach handler reconnects through connectUsb(true), which takes the first listed device
     * rather than the one just attached, and detach closes every device. A granted permission is
     * only logged and does not reconnect here.
     */
    public static void registerUsbMonitor() {
        UsbSerialManager.getInstance().setListener(new UsbStateListener() {
            @Override
            public void onDeviceDetach(UsbDevice usbDevice) {
                Log.e("App1", "usbMonitorState:usbDeviceDetach");
                connectUsb(false);
                Toast.makeText(instance, instance.getString(R.string.msg_USB_CONNECT_DETACH), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDeviceAttach(UsbDevice usbDevice) {
                Log.e("App1", "usbMonitorState:usbDeviceAttach");
                connectUsb(true);
            }

            @Override
            public void onDevicePermission(UsbDevice usbDevice, boolean granted) {
                Log.e("App1", "usbMonitorState:usbDevicePermission");
            }
        });
    }

    /**
     * NMEA checksum: XOR of all characters, as two upper-case hex digits
     */
    private static String calcChecksum(String sentence) {
        int checksum = 0;
        for (int i = 0; i < sentence.length(); i++) {
            checksum ^= sentence.charAt(i);
        }
        // Upper case matters because parseNmeaStream compares with equals. For "AB", 0x41 XOR 0x42
        // gives 3, written as "3" and padded below to "03".
        String hex = Integer.toHexString(checksum).toUpperCase(Locale.ENGLISH);
        while (hex.length() < 2) {
            hex = "0" + hex;
        }
        return hex;
    }

    /**
     * Does nothing for a device that is already open, so repeated attach events do not reopen it.
     * Only a successful connect starts reading. A permission error calls requestUsbPermission, and
     * other errors are only logged.
     */
    public static void openUsbDevice(UsbDevice usbDevice) {
        Log.e("App1usb", usbDevice.toString());
        if (UsbSerialManager.getInstance().isConnected(usbDevice)) {
            return;
        }

        try {
            String msg;
            if (UsbSerialManager.getInstance().connect(usbDevice)) {
                startUsbReading(usbDevice);
                msg = "打开成功";
            } else {
                msg = "打开失败";
            }
            Log.e("App1usb", msg);
        } catch (UartParamException e) {
            Log.e("App1usb", e.getMessage());
        } catch (UsbPermissionException e) {
            Log.e("App1usb", "没有权限打开该设备");
            // Permission is requested, but this call does not retry the open.
            requestUsbPermission(usbDevice);
        } catch (UartException e) {
            e.printStackTrace();
        }
    }

    /**
     * Generate file name per instant
     */
    public static String createNmeaFileName() {
        // 获取当前日期和时间
        LocalDateTime now = LocalDateTime.now();
        // 定义日期时间格式
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
        // 格式化日期时间
        String fileName = "NMEA_" + now.format(formatter) + ".txt";

        AppLog.debug("App1", "生成的文件名：" + fileName);
        // The name uses local time to the second in yyyyMMdd_HHmmss form, so two calls within the
        // same second return the same name.
        return fileName;
    }

    /**
     * Generate file name per instant
     */
    public static String createNtripFileName() {
        String suffix = ".bin";
        // 获取当前日期和时间
        LocalDateTime now = LocalDateTime.now();
        // 定义日期时间格式
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
        // 格式化日期时间
        String fileName = "NTRIP_" + now.format(formatter) + suffix;

        AppLog.debug("App1", "生成的文件名：" + fileName);
        // Uses the same time pattern as the NMEA name, with an NTRIP_ prefix and a .bin suffix.
        return fileName;
    }

    /**
     * Reads the settings screen's values into the static flags. prefConnectType is stored as text,
     * so a non-numeric value makes Integer.parseInt throw. Must run before loadPrefsState, which
     * depends on the export flags and exportFolder set here.
     */
    private void loadPreferences() {
        // Preference values
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());
        SharedPreferences.Editor edit = prefs.edit();
        connectType = Integer.parseInt(prefs.getString("prefConnectType", "1"));
        exportNmeaEnabled = prefs.getBoolean("prefExportTXT", false);
        saveNtripEnabled = prefs.getBoolean("prefSaveNtrip", false);
        wifiPrefEnabled = prefs.getBoolean("prefWifi", false);
        ethPrefEnabled = prefs.getBoolean("prefEth", false);
        apnPrefEnabled = prefs.getBoolean("pref4gApn", false);
        mockPrefEnabled = prefs.getBoolean("prefMock", false);
        headSpeedEnabled = prefs.getBoolean("prefHeadSpeed", false);

        AppLog.debug("App1", "prefConnectType:" + connectType);
        if(isFirstRun()) {
            // A device with the built-in serial port defaults to the serial connection
            if (SerialManager.getInstance().open(new SerialConfig("/dev/ttyMT0", "115200")) != null) {
                // The port is closed again at once: the probe only decides the default, and the
                // choice is stored so later launches keep type 2.
                SerialManager.getInstance().close();
                connectType = 2;
                edit.putString("prefConnectType", "2");
                edit.apply();
            }
        }

        // From Android 5 the folder comes from preferences. Older versions use a set folder under
        // external storage, saved through saveExportFolder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            exportFolder = prefs.getString("prefExportFolder", "");
        } else {
            saveExportFolder(Environment.getExternalStorageDirectory() + "/GboxTools");
        }
    }

    /**
     * Reads satellite counts from a $GNDAT1 sentence joined with the previous chunk: field 9 is
     * the decoded count and field 10 the in-view count. Example:
     * $GNDAT1,31.5,S,121.2,E,10.0,4,x,0.02,20,30* gives 20 and 30; with gnssCardNumber 2 it also
     * gives latitude -31.5, longitude 121.2, ellipsoidHeight 10.0, quality 4 and h_RMS 0.02. The
     * result reflects only the two counts.
     */
    public static boolean parseGnDat1(String nmea)
    {
        String ssid = "$GNDAT1";
        // Join with the previous chunk so a sentence split across two reads is still found
        String combined = prevGnDat1Chunk + nmea;
        prevGnDat1Chunk = nmea;
        boolean isParseSuccess = false;
        int index1 = combined.indexOf(ssid);
        if (index1 < 0) {
            return false;
        }
        if(index1>=0)
        {
            combined = combined.substring(index1);
            String end = "*";
            int index3 = combined.indexOf(end);
            if (index3 < 0) return false;

            String result = combined.substring(0, index3);
            String[] ary = result.split(",");
            int ArrayCount = ary.length;
            AppLog.debug("ParseGNDAT1", "Rev"+ArrayCount+">>>"+result);
            // Fewer than 11 fields cannot reach index 10.
            if(ArrayCount<11) return false;
            try {
                gnssDecodedStars = Integer.parseInt(ary[9]);
                totalViewStars = Integer.parseInt(ary[10]);
                isParseSuccess = true;
            } catch (NumberFormatException e) {
            }

            // Coordinates are taken here as decimal degrees as they stand, unlike the
            // degrees-and-minutes conversion in parseGpGga. These parses sit outside the try, so a
            // malformed number is thrown to the caller.
            if(2 == gnssCardNumber)
            {
                double latEntirety = 0.0;// 纬度
                double longEntirety = 0.0;// 经度
                if(ArrayCount > 1)
                {
                    latEntirety = Double.parseDouble(ary[1]);
                    if(ArrayCount > 2 && ary[2].contains("S"))
                    {
                        latEntirety *= -1.0;
                    }
                }
                if(ArrayCount > 3)
                {
                    longEntirety = Double.parseDouble(ary[3]);
                    if(ArrayCount > 4 && ary[4].contains("W"))
                    {
                        longEntirety *= -1;
                    }
                }
                if(ArrayCount > 5) ellipsoidHeight = Double.parseDouble(ary[5]);
                latitude = latEntirety;
                longitude = longEntirety;
                if(ArrayCount > 6) fix_type_mate = Integer.parseInt(ary[6]);
                if(ArrayCount > 8) h_RMS = Double.parseDouble(ary[8]);
            }
        }
        return isParseSuccess;
    }

    /**
     * Copies device identity from a GNDEV sentence by position: serial, hardware version, software
     * version, IMEI, IMSI and ICCID in fields 1 to 6. At least five fields are needed, and fields
     * 5 and 6 keep their old values when absent. Nothing is parsed as a number, so the result is
     * true whenever the length check passes.
     */
    public static Boolean parseGnDev(String nmea) {
        String[] ary = nmea.split(",");
        Boolean isParseSuccess = false;
        AppLog.debug("ParseGNDEV", "Len:" + String.valueOf(ary.length) + ":" + nmea);
        if (ary.length >= 5) {
            try {
                if (ary.length > 1) {
                    devSn = ary[1];
                }
                if (ary.length > 2) {
                    hardVer = ary[2];
                }
                if (ary.length > 3) {
                    swVersion = ary[3];
                }
                if (ary.length > 4) {
                    imei = ary[4];
                }
                if (ary.length > 5) {
                    imsi = ary[5];
                }
                if (ary.length > 6) {
                    iccid = ary[6];
                }
                isParseSuccess = true;
                AppLog.debug("ParseGNDEV", "dev_sn:" + devSn + ",HardVer:" + hardVer + ",sw_ver:" + swVersion);
                AppLog.debug("ParseGNDEV", "Imei:" + imei + ",Imsi:" + imsi + ",Iccid:" + iccid);
            } catch (NumberFormatException e) {
                isParseSuccess = false;
            }
        }
        return isParseSuccess;
    }

    /**
     * Uses the GST error fields 6, 7 and 8 (latitude, longitude and altitude error). h_RMS
     * combines the first two as sqrt(lat² + lon²): 0.03 and 0.04 give about 0.05 after each value
     * is rounded through float. An empty field returns false before anything changes.
     */
    public static Boolean parseGst(String nmea) {
        String[] ary = nmea.split(",");
        Boolean isParseSuccess = false;
        double lat;
        double lon;
        AppLog.debug("ParseGST", String.valueOf(ary.length));
        if (ary.length > 8) {
            if (ary[6].length() == 0) {
                return isParseSuccess;
            }
            if (ary[7].length() == 0) {
                return isParseSuccess;
            }
            if (ary[8].length() == 0) {
                return isParseSuccess;
            }
            try {
                lat = Double.valueOf(ary[6].trim()).floatValue();
                lon = Double.valueOf(ary[7].trim()).floatValue();
                v_RMS = Double.valueOf(ary[8].trim()).floatValue();
                h_RMS = Math.sqrt((lat) * (lat) + (lon) * (lon));
                isParseSuccess = true;
            } catch (NumberFormatException e) {
                isParseSuccess = false;
            }
        }
        return isParseSuccess;
    }

    /**
     * Reads the combined position sentence GNPOS, which needs at least 17 fields. Values are
     * written one by one, so a bad number stops partway, leaves the earlier fields updated and
     * returns false. A true result leads parseNmeaStream to post a UI update.
     */
    public static Boolean parseGnPos(String nmea) {
        String[] ary = nmea.split(",");
        Boolean isParseSuccess = false;
        AppLog.debug("ParseGNPOS", "Len:" + String.valueOf(ary.length) + ":" + nmea);
        if (ary.length >= 17) {
            try {
                latitude = Double.valueOf(ary[1].trim());
                longitude = Double.valueOf(ary[2].trim());
                altitude = Double.valueOf(ary[3].trim());
                geoidSeparation = Double.valueOf(ary[4].trim());
                fix_type_mate = Integer.parseInt(ary[5]);
                hdopText = ary[6];
                h_RMS = Double.valueOf(ary[7].trim());
                v_RMS = Double.valueOf(ary[8].trim());
                gnssDecodedStars = Integer.parseInt(ary[9]);
                totalViewStars = Integer.parseInt(ary[10]);
                speed = Double.valueOf(ary[11].trim());
                heading = Double.valueOf(ary[12].trim());
                battVoltage = Double.valueOf(ary[13].trim());
                battPower = Integer.parseInt(ary[14]);
                lteInitCorsFlag = Integer.parseInt(ary[15]);
                corsRevDatSize = Integer.parseInt(ary[16]);
                // split() drops a trailing empty correction age field
                if (ary.length > 17 && !ary[17].isEmpty()) {
                    double correctionAgeValue = Double.parseDouble(ary[17].trim());
                    correctionAge = String.format("%.1f", correctionAgeValue);
                } else {
                    correctionAge = "";
                }
                // Integer division: 1536 bytes shows as "1kB", and anything under 1024 shows as
                // "0kB".
                corsRevSizeText = ((corsRevDatSize/1024)+"")+"kB";

                if(ary.length>18) {
                    // A value below 1710000000 is replaced by the phone's clock in seconds, as is
                    // a missing field.
                    fixTimeUnix = Integer.parseInt(ary[18]);
                    if (fixTimeUnix < 1710000000) {
                        fixTimeUnix = System.currentTimeMillis() / 1000L;
                    }
                }
                else
                {
                    fixTimeUnix = System.currentTimeMillis()/1000L;
                }
                // rtkAge is optional and keeps its old value when the sentence stops at field 18.
                if(ary.length>19) {
                    rtkAge = Double.valueOf(ary[19].trim());
                }

                // Height above the ellipsoid is the altitude plus field 4: 100.0 and -10.0 give
                // 90.0.
                ellipsoidHeight = altitude+geoidSeparation;
                isParseSuccess = true;
                AppLog.debug("ParseGNPOS123", "[POS]Latitude:" + latitude
                        + ",Longitude:" + longitude + ",Altitude:" + altitude);
                AppLog.debug("ParseGNPOS", "FixType:" + fix_type_mate
                        + ",Hdop:" + hdopText + ",hRMS:" + h_RMS);
                AppLog.debug("ParseGNPOS", "vRMS:" + v_RMS + ",totalViewStars:" + totalViewStars
                        + ",totalDecodeStars:" + gnssDecodedStars);
                AppLog.debug("ParseGNPOS", "speed:" + speed + ",heading:" + heading
                        + ",BattVol:" + battVoltage);
                AppLog.debug("ParseGNPOS", "BattPower:" + battPower + ",lteInitCorsFlag:"
                        + lteInitCorsFlag + ",CorsRevDatSize:" + corsRevDatSize);
                AppLog.debug("ParseGNPOS", "CorrectionAge:" + correctionAge);
                AppLog.debug("ParseGNPOS", "time:" + fixTimeUnix);
            } catch (NumberFormatException e) {
                isParseSuccess = false;
            }
        }
        return isParseSuccess;
    }

    /**
     * Parses a GGA body without its '$' and checksum. Returns true only for a quality above 0, but
     * position, height and HDOP are stored even for quality 0. Example:
     * GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,, gives latitude 48 + 7.038/60 =
     * 48.1173, longitude 11 + 31.000/60 = 11.5167 and ellipsoidHeight 545.4 + 46.9 = 592.3.
     */
    public static Boolean parseGpGga(String nmea) {
        double latEntirety;
        double longEntirety;
        Boolean isParseSuccess = false;
        AppLog.debug("ParseGPGGA", nmea);
        String[] ary = nmea.split(",");
        try {
            // Eleven or fewer fields cannot hold the geoid separation at index 11, so the quality
            // and height are reset and the sentence is rejected.
            if (ary.length <= 11) {
                fix_type_mate = 0;
                ellipsoidHeight = 0;
                return isParseSuccess;
            }
            // Latitude needs at least three characters and longitude four, so the two- and
            // three-digit degree substrings below stay inside the text.
            if (ary[2].length() < 3) {
                return isParseSuccess;
            }
            if (ary[3].length() == 0) {
                return isParseSuccess;
            }
            if (ary[4].length() < 4) {
                return isParseSuccess;
            }
            if (ary[5].length() == 0) {
                return isParseSuccess;
            }
            if (ary[6].length() == 0) {
                return isParseSuccess;
            }
            if (ary[7].length() == 0) {
                return isParseSuccess;
            }
            if (ary[9].length() == 0) {
                return isParseSuccess;
            }
            String latString = ary[2];
            String latDire = ary[3];
            String longString = ary[4];
            String longDire = ary[5];
            int latInt = Integer.parseInt(latString.substring(0, 2));
            double latDecimal = Double.parseDouble(latString.substring(2));
            int longDegree = Integer.parseInt(longString.substring(0, 3));
            double longDecimal = Double.parseDouble(longString.substring(3));
            latEntirety = latInt + latDecimal / 60; // 纬度
            longEntirety = longDegree + longDecimal / 60; // 经度
            if (latDire.contains("S")) {
                latEntirety *= -1;
            }
            if (longDire.contains("W")) {
                longEntirety *= -1;
            }


            // Latitude and longitude are stored before the quality and heights are parsed, so a
            // later bad number leaves the new position with the old quality.
            latitude = latEntirety;
            longitude = longEntirety;


            fix_type_mate = Integer.parseInt(ary[6]);
            ellipsoidHeight = Double.parseDouble(ary[9].trim()) + Double.parseDouble(ary[11].trim());
            altitude = Double.parseDouble(ary[9].trim());
            hdopText = ary[8];
            // split drops trailing empty fields, so an empty age at the end of the sentence (as in
            // the example above) leaves correctionAge unchanged. An empty field 13 followed by
            // more fields empties it.
            if (ary.length > 13) {
                if (ary[13].isEmpty()) {
                    correctionAge = "";
                } else {
                    double number = Double.parseDouble(ary[13].trim());
                    correctionAge = String.format("%.1f", number);
                }
            }

            // Quality 0 means no valid position in GGA, so the result is false even though the
            // fields above were written.
            if (fix_type_mate > 0) isParseSuccess = true;
        } catch (NumberFormatException e) {
            isParseSuccess = false;
        }
        return isParseSuccess;
    }

    /**
     * Adds one entry per satellite block of a GSV body. Blocks of four fields (id, elevation,
     * azimuth, SNR) start at index 4. A length not divisible by 4 means a trailing signal id: 21
     * fields are four blocks plus the signal id in field 20. Type is 1 for GP, 2 for GL, 3 for GA
     * and 4 for BD. Returns true for any body of at least five characters.
     */
    public static Boolean parseGpGsv(String nmea) {
        String[] ary = nmea.split(",");
        // More than 100 ms since the last flush starts a new window: the old list is counted by
        // logSatelliteList and then cleared, so the counters describe the previous burst of GSV
        // sentences.
        if (System.currentTimeMillis() - lastFlushTime > 100) {
            logSatelliteList(satelliteList);
            lastFlushTime = System.currentTimeMillis();
            satelliteList.clear();
        }
        int satType = 0;
        int signalid = 0;

        // substring(0, 5) needs at least five characters; parseNmeaStream passes only sentences
        // longer than 5.
        if (nmea.substring(0, 5).equals("GPGSV") ) {
            satType = 1;
        } else if (nmea.substring(0, 5).equals("GLGSV")) {
            satType = 2;
        } else if (nmea.substring(0, 5).equals("GAGSV")) {
            satType = 3;
        } else if (nmea.substring(0, 5).equals("BDGSV")) {
            satType = 4;
        }

        // A non-numeric value in any parsed field jumps to the catch, which keeps the entries
        // already added and still returns true.
        try {
            if (ary.length % 4 > 0) {
                signalid = Integer.parseInt(ary[ary.length - 1]);
            }
            int satID = 0;
            int elevation = 0;
            int azimuth = -1;
            int SNR = -1;
            if (ary.length >= 8) {
                if (!ary[1].isEmpty()) {
                    Integer.parseInt(ary[1]);
                }
                if (!ary[2].isEmpty()) {
                    Integer.parseInt(ary[2]);
                }
                if (!ary[4].isEmpty()) {
                    satID = Integer.parseInt(ary[4]);
                }
                if (!ary[5].isEmpty()) {
                    elevation = Integer.parseInt(ary[5]);
                }
                if (!ary[6].isEmpty()) {
                    azimuth = Integer.parseInt(ary[6]);
                }
                if (!ary[7].isEmpty()) {
                    SNR = Integer.parseInt(ary[7]);
                }
                // satID, elevation, azimuth and SNR carry over between blocks, so an empty field
                // repeats the previous satellite's value. An empty SNR in the first block stays -1
                // and is still added; only an SNR of exactly 0 is skipped.
                if (SNR != 0) {
                    SatelliteInfo satelliteInfo = new SatelliteInfo(satType, 1, signalid, satID, elevation, azimuth, SNR);
                    satelliteList.add(satelliteInfo);
                }
            }
            if (ary.length >= 12) {
                if (!ary[8].isEmpty()) {
                    satID = Integer.parseInt(ary[8]);
                }
                if (!ary[9].isEmpty()) {
                    elevation = Integer.parseInt(ary[9]);
                }
                if (!ary[10].isEmpty()) {
                    azimuth = Integer.parseInt(ary[10]);
                }
                if (!ary[11].isEmpty()) {
                    SNR = Integer.parseInt(ary[11]);
                }
                if (SNR != 0) {
                    SatelliteInfo satelliteInfo = new SatelliteInfo(satType, 1, signalid, satID, elevation, azimuth, SNR);
                    satelliteList.add(satelliteInfo);
                }
            }

            if (ary.length >= 16) {
                if (!ary[12].isEmpty()) {
                    satID = Integer.parseInt(ary[12]);
                }
                if (!ary[13].isEmpty()) {
                    elevation = Integer.parseInt(ary[13]);
                }
                if (!ary[14].isEmpty()) {
                    azimuth = Integer.parseInt(ary[14]);
                }
                if (!ary[15].isEmpty()) {
                    SNR = Integer.parseInt(ary[15]);
                }
                AppLog.debug("ParseGPGSV", "ary[12]:" + ary[12] + ",ary[13]:" + ary[13] + ",ary[14]:" + ary[14]);
                if (SNR != 0) {
                    SatelliteInfo satelliteInfo = new SatelliteInfo(satType, 1, signalid, satID, elevation, azimuth, SNR);
                    satelliteList.add(satelliteInfo);
                }
            }
            if (ary.length >= 20) {
                if (!ary[16].isEmpty()) {
                    satID = Integer.parseInt(ary[16]);
                }
                if (!ary[17].isEmpty()) {
                    elevation = Integer.parseInt(ary[17]);
                }
                if (!ary[18].isEmpty()) {
                    azimuth = Integer.parseInt(ary[18]);
                }
                if (!ary[19].isEmpty()) {
                    SNR = Integer.parseInt(ary[19]);
                }
                if (SNR != 0) {
                    SatelliteInfo satelliteInfo = new SatelliteInfo(satType, 1, signalid, satID, elevation, azimuth, SNR);
                    satelliteList.add(satelliteInfo);
                }
            }
        } catch (NumberFormatException e) {
        }
        AppLog.debug("ParseGPGSV", "Len:" + nmea);
        AppLog.debug("ParseGPGSV", "Len:" + String.valueOf(ary.length) + ",satType：" + satType + ",signalid:" + signalid);
        return true;
    }

    /**
     * Speed is VTG field 7, the ground speed in km/h, stored through float. An empty field returns
     * false with speed unchanged.
     */
    public static Boolean parseGpVtg(String nmea) {
        Boolean isParseSuccess = false;
        String[] ary = nmea.split(",");
        if (ary.length > 7) {
            if (ary[7].length() == 0) {
                return isParseSuccess;
            }
            {
                try {
                    float speedLocal = Double.valueOf(ary[7].trim()).floatValue();
                    speed = speedLocal;
                    isParseSuccess = true;
                } catch (NumberFormatException e) {
                    isParseSuccess = false;
                }
            }
        }
        return isParseSuccess;
    }

    /**
     * Splits the buffered text into lines and handles each line longer than 8 that ends in '*'
     * plus two characters. The sentence runs from the last '$' to that '*', so noise before '$' is
     * dropped, and it is used only when calcChecksum matches the two characters exactly, upper
     * case included. Returns true when at least one GGA or GST was parsed. GNPOS and GNDEV post
     * UiUpdateEvent 15 and 23 instead of counting.
     */
    public static boolean parseNmeaStream(String nmeastring) {
        AppLog.debug("ParseNMEA", "ParseNMEAStream>>>");
        prevNmeaBuffer = prevNmeaBuffer + nmeastring;
        // CRLF and LF both split. A chunk ending in a line break leaves no empty last element,
        // because split drops trailing empty strings, so nothing is carried over.
        String[] lines = prevNmeaBuffer.split("\\r?\\n");
        int parsedCount = 0;
        if (lines.length > 0) {
            // Whether the last line seen ended with a checksum, i.e. was complete
            boolean lastLineComplete = false;
            for (int idx = 0; idx < lines.length; idx++) {
                String line = lines[idx];
                if (line.length() > 8 && line.lastIndexOf("*") + 3 == line.length()) {
                    String checksum = line.substring(line.lastIndexOf("*") + 1);
                    String body = line.substring(0, line.lastIndexOf("*"));
                    if (body.lastIndexOf("$") > -1) {
                        String sentence = body.substring(body.lastIndexOf("$") + 1);
                        if (sentence.length() > 5 && calcChecksum(sentence).equals(checksum)) {
                            String type = sentence.substring(0, 5);
                            if (type.equals("GPGGA") || type.equals("GNGGA") || type.equals("GLGGA")
                                    || type.equals("GBGGA") || type.equals("BDGGA")) {
                                AppLog.debug("linedata13", sentence);
                                if (parseGpGga(sentence)) {
                                    parsedCount++;
                                    // Kept from the '$' on, so the stored line includes the talker
                                    // and checksum.
                                    lastNmeaLine = line.substring(line.lastIndexOf("$"));
                                }
                            } else if (type.equals("GNRMC")) {
                                // RMC sentences are accepted but not parsed
                            } else if (type.equals("GNGST") || type.equals("GPGST") || type.equals("BDGST")) {
                                AppLog.debug("ParseGNGST", sentence);
                                if (parseGst(sentence)) {
                                    parsedCount++;
                                }
                            } else if (type.equals("GNGSA") || type.equals("GPGSA")) {
                                AppLog.debug("ParseNMEA", "GNGSA：" + sentence);
                            } else if (type.equals("GPGSV") || type.equals("BDGSV")
                                    || type.equals("GAGSV") || type.equals("GLGSV")) {
                                parseGpGsv(sentence);
                                AppLog.debug("ParseNMEA", "GSV：" + sentence);
                            } else if (type.equals("GPVTG")) {
                                parseGpVtg(sentence);
                                AppLog.debug("ParseNMEA", "GPVTG：" + sentence);
                            } else if (type.equals("GNPOS")) {
                                if (parseGnPos(sentence)) {
                                    eventBus.post(new UiUpdateEvent(15));
                                }
                                AppLog.debug("GNPOS", "GNPOS：" + sentence);
                            } else if (type.equals("GNDEV")) {
                                if (parseGnDev(sentence)) {
                                    eventBus.post(new UiUpdateEvent(23));
                                }
                                AppLog.debug("GNDEV", "GNDEV：" + sentence);
                            }
                        }
                    }
                    // Set for any well-formed line, even one with a bad checksum, so such a line
                    // is dropped rather than carried over.
                    lastLineComplete = true;
                } else {
                    lastLineComplete = false;
                }
            }
            // Example: text ending in "*4F", a line break, then "$GPG" ends with the incomplete
            // "$GPG", which is kept and joined with the next chunk. A tail of 1000 characters or
            // more is dropped.
            prevNmeaBuffer = "";
            // Keep an incomplete trailing line for the next chunk
            if (!lastLineComplete && lines[lines.length - 1].length() < 1000) {
                prevNmeaBuffer = lines[lines.length - 1];
            }
        }
        return parsedCount > 0;
    }

    /**
     * Appends one chunk to the NMEA export file when export is on. The folder is resolved from
     * exportFolder, and the file is found by name and opened in "wa" (write-append) mode, or
     * created as text/plain when missing. Each call searches the folder and opens and closes the
     * file once. The writer uses the platform default charset. An IOException is only logged, so
     * that chunk is lost.
     */
    public static void writeNmeaData(String nmeaData){
        if(!exportNmeaEnabled) return;

        // Only the content branch uses the parsed Uri; a plain path goes through File instead.
        Uri exportFolderActual = Uri.parse(exportFolder);

        DocumentFile pickedDir = null ;
        if (exportFolder.startsWith("content")) {
            pickedDir = DocumentFile.fromTreeUri(App.getInstance(), exportFolderActual);

        }
        else {
            pickedDir = DocumentFile.fromFile(new File(exportFolder));
        }

        try {
            mDocumentFile = pickedDir.findFile(nmeaFileName);

            OutputStream hOutputStream;

            if (mDocumentFile != null && mDocumentFile.exists()) {
                hOutputStream = App.getInstance().getContentResolver().openOutputStream(mDocumentFile.getUri(), "wa");
            } else {
                // NMEA - CREATE FILE
                mDocumentFile = pickedDir.createFile("text/plain", nmeaFileName);

                if (mDocumentFile == null) {
                    AppLog.error("File", "无法创建文件！");
                    return;
                }

                // A newly created file is empty, so the default mode writes from its start.
                hOutputStream = App.getInstance().getContentResolver().openOutputStream(mDocumentFile.getUri());
            }

            // The size is read before this chunk is written, so the logged kB trails the file by
            // one write.
            long fileSize = mDocumentFile.length();
            AppLog.debug("App1", nmeaFileName+":" + fileSize / 1024L +"kB");

            BufferedWriter hBufWriter = new BufferedWriter(new OutputStreamWriter(hOutputStream));

            hBufWriter.append(nmeaData);

            hBufWriter.flush();
            hBufWriter.close();

        }
        catch (IOException e) {
            Log.w("App1", "[#] Exporter.java - Unable to write the file: " + e.toString());
        }
    }

    /**
     * Same steps as writeNmeaData, for the NTRIP file. The data arrives as a String of one char per
     * byte (ISO-8859-1), and the writer encodes it back to the same bytes.
     */
    public static void writeNtripData(String ntripData){

        if(!saveNtripEnabled) return;

        Uri exportFolderActual = Uri.parse(exportFolder);

        DocumentFile pickedDir = null ;
        if (exportFolder.startsWith("content")) {
            pickedDir = DocumentFile.fromTreeUri(App.getInstance(), exportFolderActual);

        }
        else {
            pickedDir = DocumentFile.fromFile(new File(exportFolder));
        }

        try {
            mDocumentFileNTRIP = pickedDir.findFile(ntripFileName);

            OutputStream hOutputStream;

            if (mDocumentFileNTRIP != null && mDocumentFileNTRIP.exists()) {
                hOutputStream = App.getInstance().getContentResolver().openOutputStream(mDocumentFileNTRIP.getUri(), "wa");
            } else {
                // NTRIP - CREATE FILE
                mDocumentFileNTRIP = pickedDir.createFile("", ntripFileName);

                if (mDocumentFileNTRIP == null) {
                    AppLog.error("File", "无法创建文件！"+ntripFileName);
                    return;
                }

                hOutputStream = App.getInstance().getContentResolver().openOutputStream(mDocumentFileNTRIP.getUri());
            }

            long fileSize = mDocumentFileNTRIP.length();
            AppLog.debug("App1", ntripFileName+":" + fileSize / 1024L +"kB");

            // ISO-8859-1 maps chars 0 to 255 one to one onto bytes, so a char 0xFF goes out as
            // byte 0xFF and binary correction data keeps every byte value.
            BufferedWriter hBufWriter = new BufferedWriter(new OutputStreamWriter(hOutputStream, StandardCharsets.ISO_8859_1));

            hBufWriter.append(ntripData);

            hBufWriter.flush();
            hBufWriter.close();

        }
        catch (IOException e) {
            Log.w("App1", "[#] Exporter.java - Unable to write the file: " + e.toString());
        }
    }

    /**
     * 4G APN类型参数获取
     * @param result
     * @return
     */
    public static boolean parse4gApn(String result) {
        // Returns true whenever the echo is followed by an OK, even when the type fails to parse.
        // The reply ends at the first "OK" anywhere. Line breaks are stripped from name, user and
        // password because any one of them can be the last field before OK.
        String cmd =  cmd_4gapn_get;
        int startIdx = result.indexOf(cmd);
        if(startIdx < 0){
            return false;
        }
        String apnGetResult = result.substring(startIdx);
        int endIdx = apnGetResult.indexOf("OK");
        if(endIdx < 0){
            return false;
        }
        apnGetResult = apnGetResult.substring(0, endIdx);
        // Example: echo,1,net,u,p, a line break, then OK gives apnType 1, apnName "net", apnUser
        // "u" and apnPassword "p" once the break is stripped. A reply that ends sooner leaves the
        // later fields as they were.
        String temp[] = apnGetResult.split(",");
        int nLength = temp.length;
        try {
            if (nLength >= 2) {
                apnType = Integer.parseInt(temp[1]);
            }
            if (nLength >= 3) {
                apnName = temp[2].replaceAll("[\r\n]+", "");
            }
            if (nLength >= 4) {
                apnUser = temp[3].replaceAll("[\r\n]+", "");
            }
            if (nLength >= 5) {
                apnPassword = temp[4].replaceAll("[\r\n]+", "");
            }
        }catch(NumberFormatException e){
            AppLog.debug("analystGet4gApnString", "NumberFormatException error==========================");
        }
        return true;
    }

    /**
     * Takes the device model from field 2 of an AT+DEVINFO=GET reply that has an OK line. Unlike
     * parseDevModel, it neither reads gnssCardNumber nor saves the model, and an ERROR reply
     * returns false.
     */
    public static boolean parseDevInfo(String result) {
        int startIdx = result.indexOf("AT+DEVINFO=GET");
        boolean isParseSuccess = false;
        if (startIdx >= 0) {
            AppLog.debug("App1", result);
            String test2 = result.substring(startIdx);
            int test3 = test2.indexOf("\r\nOK\r\n");
            if (test3 < 0) {
                test3 = test2.indexOf("\nOK\n");
            }
            if (test3 > 0) {
                String test5 = test2.substring(0, test3);

                String temp[] = test5.split(",");
                int nCount = temp.length;
                AppLog.debug("App1", "nCount" + nCount);

                if (nCount >=3) {
                    devModel = temp[2];
                    isParseSuccess = true;
                }
            }
        }
        return isParseSuccess;
    }

    /**
     * Reads a status report made of keyword sections (GNSS, 4G, star, ETHNET, Batt, RADIO, eMMC,
     * file, Angle, Solar, RTC, TempHum, heading, gaplen). Each section is found by its first
     * occurrence in the text before the first OK and read from the fields after it. Returns true
     * whenever OK is present, even when a bad number stops the sections that follow.
     */
    public static boolean parseDevInitState(String result) {
        int startIdx = result.indexOf("AT+DEV_INIT_STA=GET");
        boolean isParseSuccess = false;
        if (startIdx >= 0) {
            String uploadGetResult = result.substring(startIdx);
            int okIdx = uploadGetResult.indexOf("OK");
            if (okIdx >= 0) {
                uploadGetResult = uploadGetResult.substring(0, okIdx);
                String temp2[] = uploadGetResult.split(",");
                AppLog.debug("DEV_INIT_STA", "Rev" + temp2.length + ">>>" + uploadGetResult);
                try {
                    // Splitting the literal only yields the keyword itself without its comma.
                    String GNSSIndex[] = "GNSS,".split(",");
                    int index1 = uploadGetResult.indexOf(GNSSIndex[0]);
                    // Example: echo,GNSS,1,4G,1,2,1,0,0,25,3.2kB,star,10,8,5,30, a line break,
                    // then OK gives gnssState 1, csqValue 25, corsRevSizeText "3.2kB",
                    // satInfo_Star45 10, satInfo_Star48 8, satInfo_Star50 5 and totalViewStars 30.
                    if (index1 >= 0) {
                        result = uploadGetResult.substring(index1);
                        String temp[] = result.split(",");
                        if (temp.length >= 2) {
                            gnssState = Integer.parseInt(temp[1]);
                        }
                    }


                    String g4Index[] = "4G,".split(",");
                    int index2 = uploadGetResult.indexOf(g4Index[0]);
                    if (index2 >= 0) {
                        result = uploadGetResult.substring(index2);
                        String temp1[] = result.split(",");
                        int ArrayCount = temp1.length;
                        if (ArrayCount >= 2) {
                            fourGStat1 = Integer.parseInt(temp1[1]);
                        }
                        if (ArrayCount >= 3) {
                            fourGStat2 = Integer.parseInt(temp1[2]);
                        }
                        if (ArrayCount >= 4) {
                            lteInitCorsFlag = Integer.parseInt(temp1[3]);
                        }
                        if (ArrayCount >= 5) {
                            fourGStat4 = Integer.parseInt(temp1[4]);
                        }
                        if (ArrayCount >= 6) {
                            fourGStat5 = Integer.parseInt(temp1[5]);
                        }
                        if (ArrayCount >= 7) {
                            csqValue = Integer.parseInt(temp1[6]);
                        }
                        if (ArrayCount >= 8) {
                            corsRevSizeText = temp1[7];
                        }
                        AppLog.debug("DEV_INIT_STA", "csq=" + csqValue);
                    }

                    String starIndex[] = "star".split(",");
                    int index3 = uploadGetResult.indexOf(starIndex[0]);
                    if (index3 >= 0) {
                        result = uploadGetResult.substring(index3);
                        // Sections split on commas and carriage returns end their last value at
                        // the carriage return. Those split on commas alone, such as gaplen, keep
                        // any line break in their final text field.
                        String temp3[] = result.split("[,\r]");
                        int ArrayCount = temp3.length;
                        if (ArrayCount >= 2) {
                            satInfo_Star45 = Integer.parseInt(temp3[1]);
                        }
                        if (ArrayCount >= 3) {
                            satInfo_Star48 = Integer.parseInt(temp3[2]);
                        }
                        if (ArrayCount >= 4) {
                            satInfo_Star50 = Integer.parseInt(temp3[3]);
                        }
                        if (ArrayCount >= 5) {
                            totalViewStars = Integer.parseInt(temp3[4]);
                        }
                        AppLog.debug("DEV_INIT_STA", "totalViewStars=" + totalViewStars);
                    }

                    String ETHIndex[] = "ETHNET".split(",");
                    int index4 = uploadGetResult.indexOf(ETHIndex[0]);
                    if (index4 >= 0) {
                        result = uploadGetResult.substring(index4);
                        String temp5[] = result.split("[,\r]");
                        int ArrayCount = temp5.length;
                        if (ArrayCount >= 2) {
                            ethnetFlag1 = Integer.parseInt(temp5[1]);
                        }
                        if (ArrayCount >= 3) {
                            ethnetFlag2 = Integer.parseInt(temp5[2]);
                        }
                        if (ArrayCount >= 4) {
                            ethnetFlag3 = Integer.parseInt(temp5[3]);
                        }
                    }

                    String BattIndex[] = "Batt".split(",");
                    int index5 = uploadGetResult.indexOf(BattIndex[0]);
                    if (index5 >= 0) {
                        result = uploadGetResult.substring(index5);
                        String temp4[] = result.split("[,\r]");
                        int ArrayCount = temp4.length;
                        if (ArrayCount > 1) battInfoText1 = temp4[1];
                        if (ArrayCount > 2) battInfoText2 = temp4[2];
                    }

                    String RadioIndex[] = "RADIO".split(",");
                    int index7 = uploadGetResult.indexOf(RadioIndex[0]);
                    if (index7 >= 0) {
                        result = uploadGetResult.substring(index7);
                        String temp6[] = result.split("[,\r]");
                        int ArrayCount = temp6.length;
                        if (ArrayCount >= 2) {
                            radioValue = Integer.parseInt(temp6[1]);
                        }
                    }

                    String eMMCIndex[] = "eMMC".split(",");
                    int index8 = uploadGetResult.indexOf(eMMCIndex[0]);
                    if (index8 >= 0) {
                        result = uploadGetResult.substring(index8);
                        String temp7[] = result.split("[,\r]");
                        int ArrayCount = temp7.length;
                        if (ArrayCount >= 2) {
                            emmcSize = Integer.parseInt(temp7[1]);
                        }
                        if (ArrayCount >= 3) {
                            emmcName = temp7[2];
                        }
                    }

                    String fileIndex[] = "file".split(",");
                    int index9 = uploadGetResult.indexOf(fileIndex[0]);
                    if (index9 >= 0) {
                        result = uploadGetResult.substring(index9);
                        String temp8[] = result.split("[,\r]");
                        int ArrayCount = temp8.length;
                        if (ArrayCount >= 2) {
                            fileName1 = temp8[1];
                        }
                        if (ArrayCount >= 3) {
                            fileName2 = temp8[2];
                        }
                    }

                    String angleIndex[] = "Angle".split(",");
                    int index10 = uploadGetResult.indexOf(angleIndex[0]);
                    if (index10 >= 0) {
                        result = uploadGetResult.substring(index10);
                        String temp9[] = result.split(",");
                        int ArrayCount = temp9.length;
                        if (ArrayCount >= 2) {
                            angleValue = Integer.parseInt(temp9[1]);
                        }
                        if (ArrayCount >= 3) {
                            angleText = temp9[2];
                        }
                    }

                    String solarIndex[] = "Solar".split(",");
                    int index11 = uploadGetResult.indexOf(solarIndex[0]);
                    if (index11 >= 0) {
                        result = uploadGetResult.substring(index11);
                        String temp10[] = result.split(",");
                        int ArrayCount = temp10.length;
                        if (ArrayCount >= 2) {
                            solarValue = Integer.parseInt(temp10[1]);
                        }
                        if (ArrayCount >= 3) {
                            solarText = temp10[2];
                        }
                    }

                    String RTCIndex[] = "RTC".split(",");
                    int index12 = uploadGetResult.indexOf(RTCIndex[0]);
                    if (index12 >= 0) {
                        result = uploadGetResult.substring(index12);
                        String temp11[] = result.split(",");
                        int ArrayCount = temp11.length;
                        if (ArrayCount >= 2) {
                            rtcValue = Integer.parseInt(temp11[1]);
                        }
                    }

                    String tempHumIndex[] = "TempHum".split(",");
                    int index13 = uploadGetResult.indexOf(tempHumIndex[0]);
                    if (index13 >= 0) {
                        result = uploadGetResult.substring(index13);
                        String temp12[] = result.split(",");
                        int ArrayCount = temp12.length;
                        if (ArrayCount >= 2) tempValue = Integer.parseInt(temp12[1]);
                        if (ArrayCount >= 3) tempText1 = temp12[2];
                        if (ArrayCount >= 4) tempText2 = temp12[3];
                    }

                    String headingIndex[] = "heading".split(",");
                    int index14 = uploadGetResult.indexOf(headingIndex[0]);
                    if (index14 >= 0) {
                        result = uploadGetResult.substring(index14);
                        String temp13[] = result.split(",");
                        int ArrayCount = temp13.length;
                        if (ArrayCount >= 2) headingValue = Integer.parseInt(temp13[1]);
                        if (ArrayCount >= 3) headingText = temp13[2];
                    }

                    String gapLenIndex[] = "gaplen".split(",");
                    int index15 = uploadGetResult.indexOf(gapLenIndex[0]);
                    if (index15 >= 0) {
                        result = uploadGetResult.substring(index15);
                        String temp14[] = result.split(",");
                        int ArrayCount = temp14.length;
                        if (ArrayCount >= 2) gapLength = temp14[1];
                    }
                } catch (NumberFormatException e) {
                    AppLog.debug("analystGetDevInitStaString", "NumberFormatException error==========================");
                }
                isParseSuccess = true;
            }
        }
        return isParseSuccess;
    }

    /**
     * Reads five numbers from AT+DTU=GET, setting missing ones to 0. An ERROR reply returns true
     * with nothing changed. A bad number stops the rest and returns false, with the earlier values
     * already updated.
     */
    public static boolean parseDtuParm(String result) {
        String dtuParmCmd = "AT+DTU=GET";
        int startIdx = result.indexOf(dtuParmCmd);
        boolean isParseSuccess = false;
        if (startIdx >= 0) {
            AppLog.debug("DTU", result);
            String uploadGetResult = result.substring(startIdx);
            int okIdx1 = uploadGetResult.indexOf("\r\nOK\r\n");
            if (okIdx1 < 0) {
                okIdx1 = uploadGetResult.indexOf("\nOK\n");
            }
            int errIdx1 = uploadGetResult.indexOf("\r\nERROR\r\n");
            if (errIdx1 < 0) {
                errIdx1 = uploadGetResult.indexOf("\nERROR\n");
            }
            if (errIdx1 > 0) {
                return true;
            }
            if (okIdx1 > 0) {
                try {
                    String uploadGetResult1 = uploadGetResult.substring(0, okIdx1);

                    String temp1[] = uploadGetResult1.split(",");
                    int ArrayCount = temp1.length;
                    AppLog.debug("DTU", "nCount" + ArrayCount);
                    if (ArrayCount > 1) {
                        dtuType = Integer.parseInt(temp1[1]);
                    } else {
                        dtuType = 0;
                    }
                    if (ArrayCount > 2) {
                        dtuParm2 = Integer.parseInt(temp1[2]);
                    } else {
                        dtuParm2 = 0;
                    }
                    if (ArrayCount > 3) {
                        dtuParm3 = Integer.parseInt(temp1[3]);
                    } else {
                        dtuParm3 = 0;
                    }
                    if (ArrayCount > 4) {
                        dtuParm4 = Integer.parseInt(temp1[4]);
                    } else {
                        dtuParm4 = 0;
                    }
                    if (ArrayCount > 5) {
                        dtuParm5 = Integer.parseInt(temp1[5]);
                    } else {
                        dtuParm5 = 0;
                    }
                    isParseSuccess = true;
                } catch (NumberFormatException e) {
                    AppLog.debug("analystGetDtuParmString", "NumberFormatException error==========================");
                }
            }
        }
        return isParseSuccess;
    }

    /**
     * Reads the wired network type, IP, mask and gateway from AT+ETH_NET=GET, emptying any text
     * field the reply omits. A non-numeric type makes the result false before the text fields are
     * touched.
     */
    public static boolean parseEthNet(String result) {
        String ethnetParmCmd = "AT+ETH_NET=GET";
        int startIdx = result.indexOf(ethnetParmCmd);
        boolean isParseSuccess = false;
        if (startIdx >= 0) {
            AppLog.debug("WIFI", result);
            String uploadGetResult = result.substring(startIdx);
            int okIdx = uploadGetResult.indexOf("\r\nOK\r\n");
            if (okIdx < 0) {
                okIdx = uploadGetResult.indexOf("\nOK\n");
            }
            int errIdx = uploadGetResult.indexOf("\r\nERROR\r\n");
            if (errIdx < 0) {
                errIdx = uploadGetResult.indexOf("\nERROR\n");
            }
            if (errIdx > 0) {
                return true;
            }
            if (okIdx > 0) {
                try {
                    String uploadGetResult1 = uploadGetResult.substring(0, okIdx);

                    String temp[] = uploadGetResult1.split(",");
                    int ArrayCount = temp.length;
                    AppLog.debug("ETHNET", "nCount" + ArrayCount);
                    if (ArrayCount > 1) {
                        ethNetType = Integer.parseInt(temp[1]);
                    } else {
                        ethNetType = 0;
                    }
                    if (ArrayCount > 2) {
                        ethIp = temp[2];
                    } else {
                        ethIp = "";
                    }
                    if (ArrayCount > 3) {
                        ethSubmask = temp[3];
                    } else {
                        ethSubmask = "";
                    }
                    if (ArrayCount > 4) {
                        ethGateway = temp[4];
                    } else {
                        ethGateway = "";
                    }
                    AppLog.debug("ETHNET", "eth_ip:" + ethIp + ",eth_submask:" + ethSubmask + ",eth_gateway:" + ethGateway);
                    isParseSuccess = true;
                } catch (NumberFormatException e) {
                }
            }
        }
        return isParseSuccess;
    }

    /**
     * Reads the wired network state. Fields 4 and 6 pick the connected text for 1 and the
     * unconnected text otherwise, and keep their old text when absent. An ERROR reply returns true
     * with nothing changed.
     */
    public static boolean parseEthState(String result) {
        String ethnetParmCmd = "AT+ETH_STATE=GET";
        int startIdx = result.indexOf(ethnetParmCmd);
        boolean isParseSuccess = false;
        if (startIdx >= 0) {
            AppLog.debug("WIFI", result);
            String uploadGetResult = result.substring(startIdx);
            int okIdx = uploadGetResult.indexOf("\r\nOK\r\n");
            if (okIdx < 0) {
                okIdx = uploadGetResult.indexOf("\nOK\n");
            }
            int errIdx = uploadGetResult.indexOf("\r\nERROR\r\n");
            if (errIdx < 0) {
                errIdx = uploadGetResult.indexOf("\nERROR\n");
            }
            if (errIdx > 0) {
                return true;
            }
            if (okIdx > 0) {
                try {
                    String uploadGetResult1 = uploadGetResult.substring(0, okIdx);

                    String temp[] = uploadGetResult1.split(",");
                    int ArrayCount = temp.length;
                    AppLog.debug("ETHNET", "nCount" + ArrayCount);
                    if (ArrayCount > 1) {
                        ethStateMode = Integer.parseInt(temp[1]);
                    } else {
                        ethStateMode = 0;
                    }
                    if (ArrayCount > 2) {
                        ethStateCode = Integer.parseInt(temp[2]);
                    } else {
                        ethStateCode = 0;
                    }
                    if (ArrayCount > 3) {
                        ethStateLabel = temp[3];
                    } else {
                        ethStateLabel = "";
                    }
                    if (ArrayCount > 4) {
                        int iState = Integer.parseInt(temp[4]);
                        if (iState == 1) {
                            ethDiffConnText = instance.getString(R.string.msg_diff_conned);
                        } else {
                            ethDiffConnText = instance.getString(R.string.msg_diff_unconn);
                        }
                    }
                    if (ArrayCount > 5) {
                        ethStateValue = temp[5];
                    } else {
                        ethStateValue = "";
                    }
                    if (ArrayCount > 6) {
                        int iState = Integer.parseInt(temp[6]);
                        if (iState == 1) {
                            ethDiffText = instance.getString(R.string.msg_diff_conned);
                        } else {
                            ethDiffText = instance.getString(R.string.msg_diff_unconn);
                        }
                    }

                    if (ArrayCount > 7) {
                        // Field 7 is divided by 1024 and shown with two decimals in the default
                        // locale's format: 2048 gives "2.00" and 1536 gives "1.50".
                        float fValue = Integer.parseInt(temp[7])/1024.0f;
                        ethFlowText = String.format("%.2f",fValue);
                    } else {
                        ethFlowText = "";
                    }
                    isParseSuccess = true;
                } catch (NumberFormatException e) {
                    AppLog.debug("analystGetEthStateParmString", "NumberFormatException error==========================");
                }
            }
        }
        return isParseSuccess;
    }

    /**
     * Reads the device model (field 2) and gnssCardNumber (field 4) from AT+DEVINFO=GET and saves
     * the model to AppPrefs. Example: echo,a,M1,b,2 then OK gives gnssCardNumber 2 and devModel
     * "M1". Field 4 is parsed first and outside any try, so a non-number there throws before the
     * model is read.
     */
    public static boolean parseDevModel(String result)
    {
        String cmd =  "AT+DEVINFO=GET";
        int startIdx = result.indexOf(cmd);
        boolean iFlag = false;
        if(startIdx<0)
        {
            return iFlag;
        }
        String test2=result.substring(startIdx);
        int test3=test2.indexOf("\r\nOK\r\n");
        if(test3<0) test3=test2.indexOf("\nOK\n");
        int tempIndex1 = test2.indexOf("\r\nERROR\r\n");
        if(tempIndex1<0) tempIndex1=test2.indexOf("\nERROR\n");
        AppLog.debug("App1","test2:"+test2);
        AppLog.debug("App1","res2="+test3+"   res3="+tempIndex1);
        // The echo occupies index 0, so testing for >= 0 here behaves the same as the > 0 tests in
        // the other parsers.
        if (tempIndex1>=0) {
            iFlag = true;
        }
        else
        {
            iFlag = false;
        }
        if (test3>=0) {
            String test5= test2.substring(0,test3);
            String temp[] = test5.split(",");
            int nCount =temp.length;
            AppLog.debug("App1","nCount:" +nCount);
            if(nCount>4)
            {
                gnssCardNumber = Integer.parseInt(temp[4]);
                AppLog.debug("App1","gnssCardNumber:"+gnssCardNumber);
                iFlag = true;
            }
            if(nCount>2)
            {
                devModel = temp[2];
                AppPrefs.setDevModel(devModel);
                AppLog.debug("App1","dev_model:"+devModel);
                iFlag = true;
            }
        }
        return iFlag;
    }

    /**
     * The search text ends in a comma, so an echo with no fields after it is ignored. Mode 0 or 1
     * sets workMode; any other number keeps the old mode but still returns true. A non-numeric
     * mode throws to the caller.
     */
    public static boolean parseGnssMode(String result)
    {
        String cmd =  "AT+GNSS_MODE=GET,";
        int startIdx = result.indexOf(cmd);
        boolean iFlag = false;
        if(startIdx<0)
        {
            return iFlag;
        }
        String test2=result.substring(startIdx);
        int test3=test2.indexOf("\r\nOK\r\n");
        if(test3<0) test3=test2.indexOf("\nOK\n");
        int tempIndex1 = test2.indexOf("\r\nERROR\r\n");
        if(tempIndex1<0) tempIndex1=test2.indexOf("\nERROR\n");
        if (tempIndex1>=0) {
            iFlag = true;
        }
        else
        {
            iFlag = false;
        }
        if (test3>=0) {
            String test5= test2.substring(0,test3);
            String temp[] = test5.split(",");
            int nCount =temp.length;
            AppLog.debug("App1","analystGetModeString:" +test5);
            if(nCount>1)
            {
                int mode = Integer.parseInt(temp[1]);
                if(mode == 0) workMode = 0;
                if(1 == mode) workMode = 1;
                AppLog.debug("App1","workMode:" + workMode);
                iFlag = true;
            }
        }
        return iFlag;
    }

    /**
     * Reads link state and sign from AT+NET_LINK=GET, each 0 when missing. ERROR returns true with
     * nothing changed.
     */
    public static boolean parseNetLink(String result) {
        String netlinkParmCmd = "AT+NET_LINK=GET";
        int startIdx = result.indexOf(netlinkParmCmd);
        boolean isParseSuccess = false;
        if (startIdx >= 0) {
            AppLog.debug("NETLINK", result);
            String uploadGetResult = result.substring(startIdx);
            int okIdx = uploadGetResult.indexOf("\r\nOK\r\n");
            if (okIdx < 0) {
                okIdx = uploadGetResult.indexOf("\nOK\n");
            }
            int errIdx = uploadGetResult.indexOf("\r\nERROR\r\n");
            if (errIdx < 0) {
                errIdx = uploadGetResult.indexOf("\nERROR\n");
            }
            if (errIdx > 0) {
                return true;
            }
            if (okIdx > 0) {
                try {
                    String uploadGetResult1 = uploadGetResult.substring(0, okIdx);

                    String temp[] = uploadGetResult1.split(",");
                    int ArrayCount = temp.length;
                    AppLog.debug("NETLINK", "nCount" + ArrayCount);
                    if (ArrayCount > 1) {
                        netLinkState = Integer.parseInt(temp[1]);
                    } else {
                        netLinkState = 0;
                    }
                    if (ArrayCount > 2) {
                        netLinkSign = Integer.parseInt(temp[2]);
                    } else {
                        netLinkSign = 0;
                    }
                    isParseSuccess = true;
                } catch (NumberFormatException e) {
                    AppLog.debug("analystGetNetLinkParmString", "analystGetNetLinkParmString error==========================");
                }
            }
        }
        return isParseSuccess;
    }

    /**
     * Shows the last part of a folder URI or path. The text is URL-decoded and split on ':' (on
     * '/' before Android 5). Example: a tree URI ending in primary%3ALogs decodes to text ending
     * in primary:Logs and gives "Logs". Text without the separator is returned whole after
     * decoding.
     */
    public String getDisplayName(String richPath) {
        String displayName = Uri.decode(richPath);
        String slash = ":";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            slash = "/";
        }
        if(displayName.contains(slash)) {
            String[] splits = displayName.split(slash);
            displayName = splits[splits.length - 1];
        }
        return displayName;
    }

    /**
     * Checks the persisted URI grants for one equal to exportFolder; a match returns whether the
     * folder exists and can be read and written. Every grant that does not match is released, as
     * is a match whose lookup throws IllegalArgumentException. A plain-path exportFolder matches
     * no grant, so all grants are released and false is returned. Before Android 5 the result is
     * always false.
     */
    public boolean isExportFolderWritable() {
        // Check write permissions for SD cards on Android 5 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Uri exportFolderActual = Uri.parse(exportFolder);

            Log.w("myApp", "[#] GPSApplication.java - isExportFolderWritable: " + exportFolder);

            for (UriPermission pUri : getApplicationContext().getContentResolver().getPersistedUriPermissions()) {

                Log.w("myApp", "[#] GPSApplication.java - isExportFolderWritable check: " + pUri.getUri());

                if (pUri.getUri().equals(exportFolderActual)) {
                    try {
                        DocumentFile pickedDir;
                        // Resolve a real folder path
                        if (exportFolder.startsWith("content")) {
                            pickedDir = DocumentFile.fromTreeUri(App.getInstance(), exportFolderActual);
                        } else {
                            pickedDir = DocumentFile.fromFile(new File(exportFolder));
                        }

                        if (pickedDir != null && pickedDir.exists()) {
                            if (pickedDir.canRead() && pickedDir.canWrite()) {
                                return true;
                            }
                            Log.w("myApp", "[#] GPSApplication.java - CANNOT READ/WRITE INTO THE EXPORT FOLDER");
                            return false;
                        }
                        Log.w("myApp", "[#] GPSApplication.java - THE EXPORT FOLDER DOESN'T EXIST");
                        return false;
                    } catch (IllegalArgumentException e) {
                        Log.w("myApp", "[#] GPSApplication.java - IllegalArgumentException - isExportFolderWritable = FALSE: " + pUri.getUri());
                    }
                }

                // Release persisted permissions that could not be used as the export folder
                getApplicationContext().getContentResolver().releasePersistableUriPermission(pUri.getUri(),
                        Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            Log.w("myApp", "[#] GPSApplication.java - isExportFolderWritable = FALSE");
        }

        return false;
    }

    /**
     * Stores the folder with commit, which writes before returning, and updates exportFolder so
     * the writers use it at once.
     */
    public void saveExportFolder(String pString) {
        // Save the new Preference
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("prefExportFolder", pString);
        edit.commit();
        exportFolder = pString;
        Log.w("myApp", "[#] GPSApplication.java - prefExportFolder = " + pString);
    }

    /**
     * Order matters: instance is set before anything reads it, preferences load before
     * loadPrefsState uses their flags, and UsbSerialManager is initialised before the monitor is
     * registered. flushTask first runs after 2 s and then every 200 ms. The notification channel
     * has low importance and no sound, lights or vibration.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // The check keeps EventBus from throwing on a second register of the same subscriber.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
            AppLog.debug("App1", "-----App.BUS.register");
        }

        AppLog.debug("App1", "-----onCreate");

        loadPreferences();
        loadPrefsState();

        UsbSerialManager.getInstance().init(this);
        UsbSerialManager.getInstance().setDebug(true);

        registerUsbMonitor();

        timer.schedule(flushTask, 2000, 200);

        // Create a service channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    "GboxToolsServiceChannel",
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW
            );
            serviceChannel.setSound(null,null);
            serviceChannel.enableLights(false);
            serviceChannel.enableVibration(false);
            serviceChannel.setSound(null,null);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(serviceChannel);
        }

    }

    /**
     * Saves incoming bytes to the NTRIP file.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDateOutputBytes(BytesEvent event) {
        Log.e("App1", "sendToBtbytes:" + event.bytes.length);
        writeNtripData(new String(event.bytes, StandardCharsets.ISO_8859_1));
    }

    /**
     * Runs on the main thread. Event types other than 7 and 30 are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateUi(UiUpdateEvent event) {
        if (30 == event.type) {
            AppLog.debug("App1123", "GPSService APP_RESUME2");
        }
        // The settings screen posts 7 on each change; the preference values are read again and
        // the export file names made, as at the start.
        if (7 == event.type) {
            loadPreferences();
            loadPrefsState();
        }
    }

    /**
     * Android calls onTerminate only in emulated processes and not on production devices, so this
     * unregistering cannot be relied on as cleanup.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
            AppLog.debug("App1", "-----App.BUS.unregister");
        }
        AppLog.debug("App1", "-----onTerminate");
    }

    /**
     * Passes straight through to the base registerReceiver with the same receiver and filter.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter){
        return super.registerReceiver(receiver, filter);
    }
}
