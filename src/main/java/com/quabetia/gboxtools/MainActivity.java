/*
 * Hosts the main screen of a GNSS receiver tool: a three-tab pager, a link to the receiver over
 * Bluetooth, serial or USB, and a mock GPS provider fed from received positions. Outgoing text and
 * bytes arrive as bus events and are routed by App.connectType, while a 100 ms timer re-posts
 * pending queries every seventh tick until their retry counters run out or a reply clears their
 * flag. Incoming chunks are matched against those pending queries in onEventDateInput, and parsed
 * positions are pushed to the test provider while mocking is active. A background thread sends a
 * file upload in packets whenever App.uploadState is 1, and messageHandler turns connection-state
 * messages into status events and arms the first queries. onCreate must create the connection
 * before initComponents and setupTabs, because the thread, the Bluetooth receiver and the
 * fragments all use it.
 */
package com.quabetia.gboxtools;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.gboxTools.config.R;
import com.google.android.material.tabs.TabLayout;
import com.quabetia.gboxtools.base.App;
import com.quabetia.gboxtools.fragment.BaseFragment;
import com.quabetia.gboxtools.fragment.ContactFragment;
import com.quabetia.gboxtools.fragment.HomeFragment;
import com.quabetia.gboxtools.fragment.MessageFragment;
import com.quabetia.gboxtools.event.BtStatusEvent;
import com.quabetia.gboxtools.event.UiUpdateEvent;
import com.quabetia.gboxtools.event.MockStateEvent;
import com.quabetia.gboxtools.event.SendCommandEvent;
import com.quabetia.gboxtools.event.BytesEvent;
import com.quabetia.gboxtools.event.DataInputEvent;
import com.quabetia.gboxtools.prefs.AppPrefs;
import com.quabetia.gboxtools.serial.SerialManager;
import app.usb.UsbSerialManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
 * Main screen: hosts the tab pages, forwards commands to the connected receiver
 * and feeds the received positions into the mock location provider.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set in onCreate and returned by getInstance; it stays null until the first onCreate runs,
     * and ensureBluetoothPermissions uses it as the activity for its permission request.
     */
    private static MainActivity instance ;

    private int counter=0;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Fragment fields are filled by setupTabs; the upload thread reads buffers from
     * messageFragment, and onCreate hands the connection to homeFragment and messageFragment.
     */
    private HomeFragment homeFragment;
    private MessageFragment messageFragment;
    private ContactFragment contactFragment;

    /**
     * tabItems and fragments are parallel lists, so index i gives the title, icon and page of tab
     * i.
     */
    private List<com.quabetia.gboxtools.entity.TabEntry> tabItems;
    private List<Fragment> fragments;
    private com.quabetia.gboxtools.adapter.TabPagerAdapter pagerAdapter;

    /**
     * Created in onCreate around messageHandler and shared with the fragments, the upload thread
     * and the Bluetooth state receiver.
     */
    private BluetoothConnection connection;
    GPSService  gpsService;

    /**
     * Kept in step with the binding by gpsConnection's callbacks.
     */
    boolean gpsBound = false;
    AlertDialog.Builder dialogBuilder;

    private TextView statusText;
    private Timer timer;
    private Thread pollThread;
    /**
     * While either flag is true, the timer re-sends its query, but only within 30 ticks (3 s) of
     * the last connect; deviceInfoPolling is cleared once a device model is parsed.
     */
    boolean deviceInfoPolling = false;
    boolean fourGInfoPolling =false;

    /**
     * Holds only the previous chunk, which is prepended to the next one so that a reply split
     * across two DataInputEvents can still be matched.
     */
    private String previousInput="";
    /**
     * tickCount grows by one per 100 ms timer tick on the main thread; connectedAtTick records its
     * value at the moment a connection is made.
     */
    private long tickCount =0;
    private long connectedAtTick =0;

    /**
     * One view per tab, in tab order, so the tab listener can recolour by tab position.
     */
    private List<CheckedTextView> tabTextViews=new ArrayList<CheckedTextView>();
    /**
     * Upload packet size in bytes; the first data packet is 16 bytes shorter, so 1008 bytes for a
     * size of 1024.
     */
    private int packetSize = 1024;
    private void exitApp(){
        this.finish();
    }

    public static MainActivity getInstance(){
        return instance;
    }

    /**
     * The last corsRevSizeText seen, so that update 14 is posted only when that text changes.
     */
    private String lastSentValue = "";

    /**
     * Non-null only after bluetoothStateReceiver has been registered, which is what onDestroy
     * checks before unregistering it.
     */
    IntentFilter stateFilter ;

    /**
     * Needs tabLayout and viewPager from initComponents. It builds the three pages, attaches them
     * to the pager and gives each tab a custom view with the icon above the title.
     */
    private void setupTabs(){
        tabItems = new ArrayList<com.quabetia.gboxtools.entity.TabEntry>();
        tabItems.add(new com.quabetia.gboxtools.entity.TabEntry(this.getResources().getString(R.string.home_function_home), R.drawable.home_tab_home_selector));
        tabItems.add(new com.quabetia.gboxtools.entity.TabEntry(this.getResources().getString(R.string.home_function_message), R.drawable.home_tab_message_selector));
        tabItems.add(new com.quabetia.gboxtools.entity.TabEntry(this.getResources().getString(R.string.home_function_contact), R.drawable.home_tab_contact_selector));
        fragments = new ArrayList<Fragment>();

        homeFragment = (HomeFragment) BaseFragment.createFragment(HomeFragment.class,null);
        messageFragment =(MessageFragment) BaseFragment.createFragment(MessageFragment.class,null);
        contactFragment = (ContactFragment) BaseFragment.createFragment(ContactFragment.class,null);

        fragments.add(homeFragment);
        fragments.add(messageFragment);
        fragments.add(contactFragment);
        pagerAdapter = new com.quabetia.gboxtools.adapter.TabPagerAdapter(getSupportFragmentManager(), tabItems, fragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        for(int i=0;i<tabItems.size();i++){
            // 设置图标和文字
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (null != tab) {
                tab.setCustomView(R.layout.tab_bottom_item);
                CheckedTextView textView = (CheckedTextView)tab.getCustomView().findViewById(R.id.bottomtab_checkedTextView);
                Drawable drawable = ContextCompat.getDrawable(this, tabItems.get(i).getIconRes());
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(null,drawable, null , null);
                textView.setText(tabItems.get(i).getTitle());
                tabTextViews.add(textView);
            }
        }
        // The listener is added later in setupTabListener, so the first tab's selected state and
        // colour are set here by hand.
        tabLayout.getTabAt(0).getCustomView().setSelected(true);
        tabTextViews.get(0).setTextColor(getResources().getColor(R.color.tab_text_selected));
    }


    /**
     * Recolours the tab text on selection changes, indexing tabTextViews by tab position; this
     * relies on setupTabs having added one view per tab in the same order.
     */
    private void setupTabListener(){

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tabTextViews.get(tab.getPosition()).setTextColor(getResources()
                        .getColor(R.color.tab_text_normal));
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabTextViews.get(tab.getPosition()).setTextColor(getResources()
                        .getColor(R.color.tab_text_selected));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Sets mockLocationActive to true only when the test providers could be enabled and the
     * mock-location preference is on. If the preference is off, the providers that were just
     * registered are removed again. The context argument is not read.
     */
    private void refreshMockLocation(Context context){
        if(this.enableTestProviders()) {

            if (AppPrefs.isMockLocationEnabled()) {
                mockLocationActive =true;
                return;
            }else {
                removeTestProviders();
            }
        }
        mockLocationActive =false;
    }

    /**
     * Looks up the pager views, creates the timer that onCreate schedules later, starts the upload
     * thread, and in Bluetooth mode switches the adapter on if it is off.
     */
    private void initComponents() {

        tabLayout = (TabLayout) findViewById(R.id.tl_top);
        viewPager = (ViewPager) findViewById(R.id.vp_tab);

       timer =new Timer();
        // Sends the pending upload in packets while uploadState is 1
        pollThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop checks the upload flag every 200 ms and ends only when the activity is
                // destroyed.
                while(!isDestroyed()){
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if(1 == App.uploadState) {

                        // The command buffer goes out before any data; connectType 1 writes over
                        // Bluetooth, and every other type goes to SerialManager.
                        if(1 == App.connectType){
                            connection.write(messageFragment.commandBuffer);
                        }else {
                            SerialManager.getInstance().write(messageFragment.commandBuffer);
                        }

                        int packetCount = 0;
                        // The first data packet is packetSize-16 bytes; Arrays.copyOf pads with
                        // zero bytes if fileBuffer is shorter than that.
                        byte tmp1[] = Arrays.copyOf(messageFragment.fileBuffer, (packetSize-16));

                        if(1 == App.connectType){
                            connection.write(tmp1);
                        }else {
                            SerialManager.getInstance().write(tmp1);
                        }

                        // Takes the rest of the file, up to uploadLength. Arrays.copyOfRange
                        // throws if uploadLength is below packetSize-16, so uploads are expected
                        // to be at least that long.
                        byte tmp2[] = Arrays.copyOfRange(messageFragment.fileBuffer, (packetSize-16), (int)(App.uploadLength));

                        // Splits the rest into full packets plus a tail; for uploadLength 3000 the
                        // rest is 1992 bytes, giving one full packet of 1024 and a remainder of
                        // 968.
                        packetCount = (tmp2.length/packetSize);
                        int remainder = tmp2.length % packetSize;

                        int temp = 0;

                        // Each full packet is written after a 500 ms pause, and temp advances by
                        // packetSize to the start of the next one.
                        for(int cnt = 0;cnt < packetCount; cnt++){
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            byte tmp3[] = Arrays.copyOfRange(tmp2, temp, (temp+packetSize));
                            if(1 == App.connectType){
                                connection.write(tmp3);
                            }else {
                                SerialManager.getInstance().write(tmp3);
                            }
                            temp += packetSize;
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        byte tmp4[] = null;
                        // The tail packet starts where the full packets ended; when the rest is an
                        // exact multiple of packetSize it has zero bytes and an empty write is
                        // still made.
                        tmp4 = Arrays.copyOfRange(tmp2,temp,(temp + remainder));
                        if(1 == App.connectType){
                            connection.write(tmp4);
                        }else {
                            SerialManager.getInstance().write(tmp4);
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Clearing the flag lets SendCommandEvent through again and keeps the same
                        // upload from being sent twice. Interrupts are caught and ignored, so the
                        // loop keeps polling every 200 ms until the activity is destroyed.
                        App.uploadState = 0;
                    }

                }
            }
        });
        pollThread.start();

        // enable() only starts switching the adapter on, so the receiver is registered to connect
        // once the STATE_ON broadcast arrives.
        if (1 == App.connectType && !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            BluetoothAdapter.getDefaultAdapter().enable();
            stateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            this.registerReceiver(bluetoothStateReceiver, stateFilter);
        }

    }

    /**
     * When Bluetooth turns on, it reconnects to the last saved device address; if none is saved,
     * nothing happens, and any other state is ignored.
     */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
                // Missing extras read as BluetoothAdapter.ERROR, which falls to the default
                // branch.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,BluetoothAdapter.ERROR);
                switch(blueState){
                    case BluetoothAdapter.STATE_ON:
                        Log.d("MainActivity", "-----bluetooth opened");
                        String macAddress = AppPrefs.getLastDeviceAddress();
                        if(!macAddress.isEmpty()){
                            connection.connect(macAddress);
                        }

                    default:
                        break;
                }
            }
        }
    };

    /**
     * Starts an asynchronous request with code 1 if any of the four permissions is missing. The
     * outcome arrives in onRequestPermissionsResult. Returns false if one is missing that the
     * platform has: before Android 12 BLUETOOTH_SCAN and BLUETOOTH_CONNECT do not exist, and the
     * two older ones are enough.
     */
    public boolean ensureBluetoothPermissions() {
        int scanResult = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN);
        int resultConnect = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
        int adminResult = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN);
        int permResult = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH);
        if (scanResult != PackageManager.PERMISSION_GRANTED ||
                resultConnect != PackageManager.PERMISSION_GRANTED ||
                adminResult != PackageManager.PERMISSION_GRANTED ||
                permResult!= PackageManager.PERMISSION_GRANTED) {
            Log.d("Bluetooth Permission", "未授予 BLUETOOTH_CONNECT 权限");
            ActivityCompat.requestPermissions(MainActivity.getInstance(), new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, 1);
            // On Android 11 with BLUETOOTH and BLUETOOTH_ADMIN granted this returns true; on
            // Android 12 and later this branch always returns false.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                    && adminResult == PackageManager.PERMISSION_GRANTED && permResult == PackageManager.PERMISSION_GRANTED;
        } else {
            Log.d("Bluetooth Permission", "已授予 BLUETOOTH_CONNECT 权限");
            return true;
        }
    }

    /**
     * Asks for coarse and fine location with request code 2 if either is missing and returns false
     * until both are granted. It is also called from onRequestPermissionsResult, which chains this
     * request after the Bluetooth one.
     */
    public boolean ensureLocationPermissions() {
        int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (result1 != PackageManager.PERMISSION_GRANTED ||
                result2 != PackageManager.PERMISSION_GRANTED) {
            Log.d("Bluetooth Permission", "未授予 LOCATION 权限");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
            return false;
        } else {
            Log.d("Bluetooth Permission", "已授予 LOCATION 权限");
            return true;
        }
    }

    /**
     * Shows the device picker; the chosen address goes straight to connection.connect.
     */
    private void showDeviceListDialog() {
        DeviceListDialog deviceListDialog = new DeviceListDialog();
    // 使用自定义接口设置要执行的方法
        deviceListDialog.setCallback(new DeviceListDialog.DeviceSelectCallback() {
             @Override
             public void onDeviceSelected(String address) {
                 connection.connect(address);
             }
        });
        deviceListDialog.show(getFragmentManager(), "deviceListDialogFragment");
    }

    /**
     * The GPS service is both started and bound, so it is not tied only to this binding; onDestroy
     * unbinds it but does not call stopService. The intent is kept in gpsIntent.
     */
    private void startGpsService(){

        // Start and bind GPS Service
        gpsIntent = new Intent(MainActivity.this, GPSService.class);
        startService(gpsIntent);

        bindService(gpsIntent, gpsConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        Log.d("MainActivity123", "[#] GPSApplication.java - StartAndBindGPSService");
    }
    @Override
    public void onBackPressed() {
        // Sends the task to the background first, then lets the default back handling run.
        moveTaskToBack(false);
        super.onBackPressed();
    }

    /**
     * The order of steps matters: instance is set before ensureBluetoothPermissions uses
     * getInstance, and connection exists before initComponents starts the upload thread and before
     * setupTabs creates the fragments that receive it. The bus registration check avoids
     * registering the same object twice.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        instance = this;
        if (!App.eventBus.isRegistered(this)) {
            App.eventBus.register(this);
        }

        // The result is ignored here; this call only starts the permission request if something is
        // missing.
        ensureBluetoothPermissions();

        connection = new BluetoothConnection(messageHandler);
        initComponents();

        // Load our tabs into the tablayout
        setupTabs();
        setupTabListener();
        startGpsService();

        homeFragment.setDeviceBridge(connection);
        messageFragment.connection = connection;

        Log.d("MainActivity", "onCreate");

        // Every 7 ticks (700 ms) re-send the queries that still wait for a reply
        TimerTask Ttask = new TimerTask() {
           // The work is moved onto the main thread, where the MAIN-mode subscribers and
           // messageHandler also read and change tickCount and the App retry flags.
           @Override
           public void run() {
              runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tickCount++;
                        if(0 == tickCount %7){
                            // Fires at most five times per connection; when connected at tick 100,
                            // queries go out at ticks 105, 112, 119 and 126, and tick 133 is
                            // already 33 ticks later.
                            if (tickCount - connectedAtTick < 30) {
                               if(deviceInfoPolling){
                                 App.eventBus.post(new SendCommandEvent("AT+DEVINFO=GET\r\n"));
                               }
                               if(fourGInfoPolling){
                                 App.eventBus.post(new SendCommandEvent("AT+4GINFO=GET\r\n"));
                               }
                           }
                        }

                        // Every retry check below sits inside this block, so each pending query is
                        // re-sent at most once every 700 ms.
                        if(0 == tickCount %7){
                           // The init-state query repeats while the counter is above zero, and
                           // onEventDateInput only accepts init-state replies during that same
                           // window.
                           if(App.devinfo_check_dev_counter > 0){
                               App.devinfo_check_dev_counter -= 1;
                               App.eventBus.post(new SendCommandEvent("AT+DEV_INIT_STA=GET\r\n"));
                           }

                        if (App.cmd_gnss_mode_flag) {
                            // Post-decrement means a counter of v gives up to v+1 sends: with 3,
                            // the sends happen at 3, 2, 1 and 0, and the flag is cleared on the
                            // fourth, unless a reply clears it sooner. The same pattern applies to
                            // every check that follows.
                            if (App.cmd_gnss_mode_value-- <= 0) App.cmd_gnss_mode_flag = false;
                            App.eventBus.post(new SendCommandEvent(App.cmd_gnssmode_get + "\r\n"));
                        }
                        if (App.cmd_4gapn_flag) {
                            if (App.cmd_4gapn_value-- <= 0) App.cmd_4gapn_flag = false;
                                    App.eventBus.post(new SendCommandEvent(App.cmd_4gapn_get + "\r\n"));
                        }

                        if (App.sensor_Flag2) {
                            if (App.sensor_Value2-- <= 0) App.sensor_Flag2 = false;
                                App.eventBus.post(new SendCommandEvent("AT+BASEPOSITION=GET\r\n"));
                        }
                        if (App.sensor_Flag3) {
                            if (App.sensor_Value3-- <= 0) App.sensor_Flag3 = false;
                                App.eventBus.post(new SendCommandEvent("AT+BASEANTH=GET\r\n"));
                        }
                        if (App.sensor_Flag1) {
                            if (App.sensor_Value1-- <= 0) App.sensor_Flag1 = false;
                                App.eventBus.post(new SendCommandEvent("AT+BASE_PARM=GET\r\n"));
                        }
                        if (App.cmd_rover_flag) {
                            if (App.cmd_rover_value-- <= 0) App.cmd_rover_flag = false;
                                App.eventBus.post(new SendCommandEvent("AT+ROVER_PARM=GET\r\n"));
                        }
                        if (App.cmd_devinfo_flag) {
                            if (App.cmd_devinfo_value-- <= 0) App.cmd_devinfo_flag = false;
                                App.eventBus.post(new SendCommandEvent("AT+DEVINFO=GET\r\n"));
                        }

                        if (App.cmd_nmeatime_flag) {
                            if (App.cmd_nmeatime_value-- <= 0) App.cmd_nmeatime_flag = false;
                                App.eventBus.post(new SendCommandEvent("AT+NEMATIME=GET\r\n"));
                        }

                        if (App.cmd_upload_parm_flag) {
                            if (App.cmd_upload_parm_value-- <= 0) App.cmd_upload_parm_flag = false;
                                App.eventBus.post(new SendCommandEvent(App.cmd_upload_parm_get + "\r\n"));
                        }
                        if (App.cmd_upload_type_flag) {
                            if (App.cmd_upload_type_value-- <= 0) App.cmd_upload_type_flag = false;
                                App.eventBus.post(new SendCommandEvent(App.cmd_upload_type_get + "\r\n"));
                        }
                        if (App.cmd_upload_sta_flag) {
                            if (App.cmd_upload_sta_value-- <= 0) App.cmd_upload_sta_flag = false;
                                App.eventBus.post(new SendCommandEvent(App.cmd_upload_sta_get + "\r\n"));
                        }
                        if (App.cmd_wifi_flag) {
                            if (App.cmd_wifi_value-- <= 0) App.cmd_wifi_flag = false;
                                App.eventBus.post(new SendCommandEvent(App.cmd_wifi_get + "\r\n"));
                        }
                        if (App.cmd_wifi_state_flag) {
                            if (App.cmd_wifi_state_value-- <= 0) App.cmd_wifi_state_flag = false;
                                App.eventBus.post(new SendCommandEvent(App.cmd_wifi_state_get + "\r\n"));
                        }
                        if (App.cmd_eth_net_flag) {
                            if (App.cmd_eth_net_value-- <= 0) App.cmd_eth_net_flag = false;
                                App.eventBus.post(new SendCommandEvent(App.cmd_eth_net_get + "\r\n"));
                        }
                        if (App.cmd_netlink_flag) {
                            if (App.cmd_netlink_value-- <= 0) App.cmd_netlink_flag = false;
                                App.eventBus.post(new SendCommandEvent(App.cmd_netlink_get + "\r\n"));
                        }
                        if (App.cmd_eth_state_flag) {
                            if (App.cmd_eth_state_value-- <= 0) App.cmd_eth_state_flag = false;
                                  App.eventBus.post(new SendCommandEvent(App.cmd_eth_state_get + "\r\n"));
                        }
                        if (App.cmd_dtu_flag) {
                            if (App.cmd_dtu_value-- <= 0) App.cmd_dtu_flag = false;
                                App.eventBus.post(new SendCommandEvent(App.cmd_dtu_get + "\r\n"));
                           }
                       }
                    }
                });
            }
        };

        // The first tick runs at once, then every 100 ms, until onDestroy cancels the timer.
        timer.schedule(Ttask,0,100);

        // Auto-connect to the last used Bluetooth device
        if (1 == App.connectType){
            // Checked again so that auto-connect is skipped in this onCreate while the permission
            // request is still pending.
            if (ensureBluetoothPermissions()) {
                String macAddress = AppPrefs.getLastDeviceAddress();
                if (macAddress.isEmpty()) {
                    // If the address is empty, display the device list dialog
                    showDeviceListDialog();
                } else {
                    // If the address is not empty, attempt to automatically connect
                    if (connection.adapter.isEnabled()) {
                        connection.connect(macAddress);
                    }
                }
            }
        }

        // Restores the last known device model, if one was saved, before any reply arrives.
        if(!AppPrefs.getDevModel().isEmpty())
        {
            App.devModel=AppPrefs.getDevModel();
        }

        // GPS is the only provider added, so the network and fallback branches in
        // enableTestProviders are used only if other names are added to this list.
        mockProviders = new ArrayList<String>();
        mockProviders.add(LocationManager.GPS_PROVIDER);
        locationManager = (LocationManager) this.getSystemService(
                Context.LOCATION_SERVICE);
        // mockProvidersRegistered starts true, so this first call tries to remove any leftover GPS
        // test provider and clears the flag, which lets enableTestProviders register afresh later.
        this.removeTestProviders();

        // apply the keep-screen-on preference
        this.applyKeepScreenOn();

        if (android.os.Build.VERSION.SDK_INT >= 23) {
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

            for (String permission : permissions) {
                // Asks with request code 101 for each missing permission;
                // onRequestPermissionsResult does not handle this code.
                if (this.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    this.requestPermissions(permissions, 101);
                }
            }
        }
    }

    /*
     * Method that inflates the menu in the top menu bar
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        Log.e("onCreateOptionsMenu","is called");
        return true;
    }

    Intent gpsIntent;
    @Override
    protected void onDestroy() {
        // Closes the link and stops the timer; the upload thread ends by itself once isDestroyed()
        // returns true. The receiver is unregistered only if it was registered, and the mock
        // providers are removed so none stay behind after the activity is gone.
        super.onDestroy();
        connection.close();
        timer.cancel();
        if (stateFilter != null) {
            unregisterReceiver(bluetoothStateReceiver);
        }
        unbindService(gpsConnection);
        App.eventBus.unregister(this);
        removeTestProviders();
        Log.d("MainActivity", "onDestroy");
    }

    /*
     * Parses the incoming data and confirms the queries that wait for a reply
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDateInput(DataInputEvent e){

        // Matching runs on the previous chunk plus this one, so a reply received as "AB" and then
        // "CD" is seen whole as "ABCD" on the second event.
        String curString=previousInput+e.data;
        previousInput=e.data;

        // Each raw chunk is handed to App before any reply matching is done.
        App.handleInput(e.data);

        // Once the model is read, it is shown and the post-connect device-info polling stops.
        if(deviceInfoPolling && App.parseDevModel(curString)){
            statusText.setText(App.devModel);
            deviceInfoPolling = false;
        }

        // Init-status replies are used only while retries remain. Update 14 is posted only when
        // corsRevSizeText differs from the last value seen.
        if(App.devinfo_check_dev_counter > 0 && App.parseDevInitState(curString)){
            App.eventBus.post(new UiUpdateEvent(2));
            if(!App.corsRevSizeText.equals(lastSentValue)){
                App.eventBus.post(new UiUpdateEvent(14, App.workMode, App.corsRevSizeText));
            }
            lastSentValue = App.corsRevSizeText;
        }

        // The device-info reply also zeroes its retries and posts MockStateEvent, so mocking is
        // re-evaluated once the receiver has answered.
        if(App.cmd_devinfo_flag && App.parseDevModel(curString)){
            App.cmd_devinfo_flag = false;
            App.cmd_devinfo_value = 0;
            App.eventBus.post(new UiUpdateEvent(4));
            App.eventBus.post(new MockStateEvent());
        }

        // Each matched reply posts a UI update of its type and, in most cases, clears its flag,
        // which stops the timer from re-sending that query.
        if(App.cmd_gnss_mode_flag && App.parseGnssMode(curString)){
            App.eventBus.post(new UiUpdateEvent(3));
            App.cmd_gnss_mode_flag = false;
        }

        if(App.cmd_upload_parm_flag && App.parseUploadParm(curString)){
            App.eventBus.post(new UiUpdateEvent(6));
            App.cmd_upload_parm_flag = false;
        }
        if(App.cmd_nmeatime_flag && App.parseNmeaTime(curString)){
            App.eventBus.post(new UiUpdateEvent(24));
            App.cmd_nmeatime_flag = false;
        }
        if(App.cmd_upload_type_flag && App.parseUploadType(curString)){
            App.eventBus.post(new UiUpdateEvent(6));
            App.cmd_upload_type_flag = false;
        }
        // Upload status, Wi-Fi state, Ethernet state and DTU replies leave their flag set, so
        // those queries keep repeating until their counters run out.
        if(App.cmd_upload_sta_flag && App.parseUploadStatus(curString)){
            App.eventBus.post(new UiUpdateEvent(22));
        }
        if(App.cmd_wifi_flag && App.parseWifiConfig(curString)){
            App.eventBus.post(new UiUpdateEvent(16));
            App.cmd_wifi_flag = false;
        }
        if(App.cmd_wifi_state_flag && App.parseWifiState(curString)){
            App.eventBus.post(new UiUpdateEvent(17));
        }
        if(App.cmd_eth_net_flag && App.parseEthNet(curString)){
            App.eventBus.post(new UiUpdateEvent(18));
            App.cmd_eth_net_flag = false;
        }
        if(App.cmd_netlink_flag && App.parseNetLink(curString)){
            App.eventBus.post(new UiUpdateEvent(20));
            App.cmd_netlink_flag = false;
        }
        if(App.cmd_eth_state_flag && App.parseEthState(curString)){
            App.eventBus.post(new UiUpdateEvent(19));
        }
        if(App.cmd_dtu_flag && App.parseDtuParm(curString)){
            App.eventBus.post(new UiUpdateEvent(21));
        }
        if(App.cmd_4gapn_flag && App.parse4gApn(curString)){
            App.eventBus.post(new UiUpdateEvent(10));
            App.cmd_4gapn_flag = false;
        }
        if(App.cmd_rover_flag && App.parseRoverParm(curString)){
            App.eventBus.post(new UiUpdateEvent(11));
            App.cmd_rover_flag = false;
        }

        // The position parsers get only the new chunk, not curString, and all three are always
        // called, because each result is stored before they are combined.
        boolean done1 = App.parseNmeaStream(e.data);
        boolean done2 = App.parseBestPos(e.data);
        boolean done3 = App.parseGnDat1(e.data);

        boolean received=done1 || done2 || done3;

        // Any parsed position refreshes the UI through update 5 and, while mocking is on, is
        // pushed to the test provider.
        if(received) {
            App.eventBus.post(new UiUpdateEvent(5));
            if(mockLocationActive){
                pushMockLocation();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDateOutputBytes(BytesEvent e) {
        Log.e("UPDATA123","sendBytes:"+e.bytes);
        if(1 == App.connectType){
            connection.write(e.bytes);
        }
        if(2 == App.connectType || 3 == App.connectType){
            SerialManager.getInstance().write(e.bytes);
        }
        if(4 == App.connectType){
            try {
                Log.e("MainActivity123", "send:" + UsbSerialManager.getInstance().write(App.usbDevice, App.usbIndex,e.bytes, 0, e.bytes.length));
            } catch (Exception ex) {
                Log.e("MainActivity", ex.getMessage());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDateOutputString(SendCommandEvent e){
        // While an upload is running, text commands are dropped so that they do not interleave
        // with file packets on the same link; the timer still counts its retries down in the
        // meantime.
        if(1 == App.uploadState){
            return;
        }
        if(1 == App.connectType){
            connection.write(e.command.getBytes());
        }
        if(2 == App.connectType || 3 == App.connectType){
            SerialManager.getInstance().write(e.command.getBytes());
        }
        if(4 == App.connectType){
            try {
                // The command is converted with the platform default charset, once for the data
                // and once for its length.
                Log.d("MainActivity", "send:" + UsbSerialManager.getInstance().write(App.usbDevice, App.usbIndex,e.command.getBytes(), 0, e.command.getBytes().length));
            } catch (Exception ex) {
                Log.e("MainActivity", ex.getMessage());
            }
        }
    }

    /*
     * Reloads the keep-screen-on preference when requested
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateUi(UiUpdateEvent e){
        // Only type 7 is handled here; it reloads the keep-screen-on preference, and every other
        // type is ignored by this activity.
        if(7 == e.type){

            Log.d("MainActivity", "loadPreferences----");
            applyKeepScreenOn();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMock(MockStateEvent e) {
        Log.d("MainActivity1", "MockPosMessageEventArgs...");
        // Reacts only on Bluetooth connections. connectMode 2 (connected) re-checks and starts
        // mocking, 0 stops it, and any other mode leaves the current state.
        if (1 == App.connectType) {
            if (2 == App.connectMode) {
                refreshMockLocation(this);
            }
            if ( App.connectMode == 0) {
                removeTestProviders();
            }
        }
    }
    // 当捕获到应用程序界面的返回时，将应用程序移到后台(相当于按下Home)
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and the task moves to the background instead of finishing this
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /*
     * Handles the items of the top menu bar
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        dialogBuilder = new AlertDialog.Builder(this);
        int id = item.getItemId();

        //如果选择退出，调用退出app的方法
        //If the exiting option is selected, call app quit method
        if (id == R.id.action_shutdown) {
            exitApp();
            return true;
        }

        // Opening settings does not return early, so the result comes from the default handling.
        if(id == R.id.action_settings){
            //打开settingsActivity
            //Open settings activity
            Intent i = new Intent(getBaseContext(), SettingsActivity.class);
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MainActivity", "onResume");
        // A type 30 update is posted on every resume for the subscribers to act on.
        App.eventBus.post(new UiUpdateEvent(30));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 1 is handled: after the Bluetooth result, location permissions are
        // checked and requested whatever the outcome. Codes 2 and 101 are ignored.
        switch (requestCode) {
            case 1: {
                ensureLocationPermissions();
                return;
            }
        }
    }

    /**
     * Written by refreshMockLocation and read by pushMockLocation and onEventDateInput.
     */
    public boolean mockLocationActive =false;
    /**
     * Returns whether mocking may be used; from API 23 on, the secure setting is not consulted.
     * Providers in mockProviders are registered only while mockProvidersRegistered is false: an
     * existing provider's properties are copied, and otherwise defaults are chosen by provider
     * name. A SecurityException makes the result false, and a false result always ends with
     * removeTestProviders.
     */
    public boolean enableTestProviders() {
        boolean mockEnable = false;

        mockEnable = Settings.Secure.getInt(this.getContentResolver(),
                Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0 ||
                android.os.Build.VERSION.SDK_INT > 22;

        if (mockEnable && !mockProvidersRegistered) {
            try {
                for (String p : mockProviders) {
                    LocationProvider lp = locationManager.getProvider(p);
                    if (lp != null) {
                        locationManager.addTestProvider(
                                lp.getName(),
                                lp.requiresNetwork(),
                                lp.requiresSatellite(),
                                lp.requiresCell(),
                                lp.hasMonetaryCost(),
                                lp.supportsAltitude(),
                                lp.supportsSpeed(),
                                lp.supportsBearing(),
                                lp.getPowerRequirement(),
                                lp.getAccuracy()
                        );
                    } else {
                        if (p.equals(LocationManager.GPS_PROVIDER)) {
                            locationManager.addTestProvider(
                                    p,
                                    true, //requiresNetwork,
                                    true, //requiresSatellite,
                                    false, //requiresCell,
                                    false, //hasMonetaryCost,
                                    true, //supportsAltitude,
                                    true, //supportsSpeed,
                                    true, //supportsBearing,
                                    android.location.Criteria.POWER_HIGH, //powerRequirement
                                    android.location.Criteria.ACCURACY_FINE //accuracy
                            );
                        } else if (p.equals(LocationManager.NETWORK_PROVIDER)) {
                            locationManager.addTestProvider(
                                    p,
                                    true, //requiresNetwork,
                                    false, //requiresSatellite,
                                    true, //requiresCell,
                                    false, //hasMonetaryCost,
                                    false, //supportsAltitude,
                                    false, //supportsSpeed,
                                    false, //supportsBearing,
                                    android.location.Criteria.POWER_LOW, //powerRequirement
                                    android.location.Criteria.ACCURACY_FINE //accuracy
                            );
                        } else {
                            locationManager.addTestProvider(
                                    p,
                                    false, //requiresNetwork,
                                    false, //requiresSatellite,
                                    false, //requiresCell,
                                    false, //hasMonetaryCost,
                                    true, //supportsAltitude,
                                    true, //supportsSpeed,
                                    true, //supportsBearing,
                                    android.location.Criteria.POWER_LOW, //powerRequirement
                                    android.location.Criteria.ACCURACY_FINE //accuracy
                            );
                        }
                    }
                    // Each registered provider is switched on and marked available before any
                    // location is pushed to it.
                    locationManager.setTestProviderEnabled(p, true);
                    locationManager.setTestProviderStatus(
                            p,
                            LocationProvider.AVAILABLE,
                            null,
                            System.currentTimeMillis()
                    );
                }
                // The flag is set only after every provider was added without a SecurityException.
                mockProvidersRegistered = true;
            } catch (SecurityException e) {
                mockEnable  = false;
            }
        }

        if(!mockEnable){
            this.removeTestProviders();
        }

        return mockEnable;
    }

    /**
     * Starts true so that the first removeTestProviders call runs its removal loop; after that it
     * is true only between a successful registration and the next removal.
     */
    private boolean mockProvidersRegistered=true;
    /**
     * Sends the current App position, speed and accuracy to every test provider. The
     * elapsed-realtime timestamp is set because, from API 17, a location without it is incomplete
     * and setTestProviderLocation rejects it. Any exception removes the providers, and mocking
     * then stays off until enableTestProviders registers them again.
     */
    public void pushMockLocation(){
        if(!mockProvidersRegistered) return;
        // remove the mock providers when mocking is off
        if(!mockLocationActive) {
            this.removeTestProviders();
            return;
        }

        try {
            for(String s : mockProviders) {
                Location mock = new Location(s);
                mock.setLatitude(App.latitude);
                mock.setLongitude(App.longitude);
                mock.setAltitude(App.altitude);
                // The bearing is always 180 degrees, whatever was received.
                mock.setBearing(180);
                mock.setSpeed((float) App.speed);
                mock.setAccuracy((float) App.h_RMS);
                mock.setTime(new Date().getTime());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    mock.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                }
                locationManager.setTestProviderLocation(s, mock);
                Log.d("MainActivity", "pushMockLocation");
            }
        } catch (Exception e ) {
            this.removeTestProviders();
        }
    }

    private LocationManager locationManager = null;

    private List<String> mockProviders = null;
    /**
     * Removes every test provider and ignores per-provider failures, so one failure does not stop
     * the rest. It does nothing when none are registered, so repeated calls are cheap.
     * mockLocationActive is left unchanged here.
     */
    public void removeTestProviders() {
        if (mockProvidersRegistered) {
            for(String p : mockProviders) {
                try {
                    locationManager.removeTestProvider(p);
                } catch (Exception e) {

                }

            }
            mockProvidersRegistered=false;
        }

    }

    /**
     * A missing preference counts as on, so the screen stays on by default.
     */
    private void applyKeepScreenOn(){
        boolean active = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext())
                .getBoolean("prefKeepScreenOn", true);
        if(active){
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }else{
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Created during construction on the main thread, so the no-argument Handler runs its messages
     * there. what 1 carries connection state in arg1, what 2 the written bytes, what 3 a device
     * name, and what 5 a toast text under the key "toast".
     */
    private final Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            Activity activity = MainActivity.this;
            switch (msg.what) {
                // connection state change; arg1: 0 none, 1 connecting, 2 connected
                case 1:
                    switch (msg.arg1) {
                        case 2:
                            // msg.obj carries the connected device name. The status event is
                            // sticky, so subscribers that register later still get the current
                            // state, and the MockStateEvent lets onEventMock check the mock setup
                            // again.
                            String deviceName = msg.obj.toString();
                            App.connectSource = deviceName;
                            if(!AppPrefs.getDevModel().isEmpty())
                            {
                                App.devModel=AppPrefs.getDevModel();
                            }

                            App.onConnected();
                            App.eventBus.post(new MockStateEvent());
                            App.eventBus.postSticky(new BtStatusEvent(2, "connected to\r\n" + deviceName,
                                    MainActivity.this.getString(R.string.name_button_disconnect)));

                            // Restarts the 30-tick window in which the timer polls device info and
                            // 4G info.
                            connectedAtTick = tickCount;

                            // Arms the first queries after a connect; a value v gives up to v+1
                            // sends, 700 ms apart: 4 for device info and GNSS mode, 5 for the
                            // upload queries, and 3 for APN and rover parameters.
                            App.cmd_devinfo_flag = true;
                            App.cmd_devinfo_value = 3;
                            App.cmd_gnss_mode_flag = true;
                            App.cmd_gnss_mode_value = 3;
                            App.cmd_upload_parm_flag= true;
                            App.cmd_upload_parm_value = 4;
                            App.cmd_upload_type_flag = true;
                            App.cmd_upload_type_value = 4;
                            App.cmd_4gapn_flag = true;
                            App.cmd_4gapn_value = 2;
                            App.cmd_rover_flag  = true;
                            App.cmd_rover_value = 2;
                            break;

                        case 1:
                            App.eventBus.postSticky(new BtStatusEvent(1, "connecting...",
                                    activity.getString(R.string.name_button_disconnect)));
                            break;
                        case 0:
                            // On disconnect, the status is reset, and a MockStateEvent lets
                            // onEventMock remove the test providers when connectMode reads 0.
                            App.onDisconnected();
                            App.eventBus.postSticky(new BtStatusEvent(0, "Null",
                                    MainActivity.this.getString(R.string.name_button_connect)));
                            App.eventBus.post(new MockStateEvent());
                            break;
                    }
                    break;
                case 2:
                    byte[] writeBuf = (byte[]) msg.obj;
                    // construct a string from the buffer
                    String writeMessage = new String(writeBuf, 0, writeBuf.length);
                    break;
                case 3:
                    String mConnectedDeviceName = (String) msg.obj;
                    break;
                case 5:
                    Toast.makeText(activity, msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
                    break;
            }
        }


    };

    /**
     * Keeps the GPS service reference taken from its LocalBinder; onServiceDisconnected reports a
     * lost connection, not the unbind done in onDestroy.
     */
    private final ServiceConnection gpsConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            GPSService.LocalBinder binder = (GPSService.LocalBinder) iBinder;
            gpsService = binder.getService();
            Log.d("MainActivity", "[#] GPSApplication.java - GPSSERVICE CONNECTED - onServiceConnected event");
            gpsBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Log.d("MainActivity", "[#] GPSApplication.java - GPSSERVICE DISCONNECTED - onServiceDisconnected event");
            gpsBound = false;
        }
    };


}
