/*
 * Exposes a process-wide singleton that manages USB serial devices. init gets the system
 * UsbManager and registers a broadcast receiver, whose attach, detach and permission events come
 * back through the UsbStateListener methods and are passed on to one optional app listener.
 * connect opens a DeviceSession for a UsbDevice and stores it in a map. The port operations look
 * the session up there, check the port index against the chip's port count, and then delegate to
 * the session. init must run before getDevices, connect or requestPermission, which throw
 * otherwise.
 */
package app.usb;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import uart.device.DeviceCloser;
import uart.device.SerialChipHelper;
import uart.exception.UartException;
import uart.exception.UartParamException;
import uart.exception.UsbPermissionException;
import uart.receiver.UsbReceiver;
import uart.session.DeviceSession;
import uart.usb.serial.callback.DataCallback;
import uart.usb.serial.callback.UsbStateListener;
import uart.util.LogUtil;
import uart.util.UsbUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * usb串口库 对外接口类
 */

public final class UsbSerialManager implements UsbStateListener {
    /**
     * Double-checked locking in getInstance relies on this being volatile, so another thread never
     * sees a partly built instance.
     */
    private static volatile UsbSerialManager instance = null;
    /**
     * Source of request codes for permission requests: getAndIncrement gives each request a
     * distinct value, 110 first, then 111, and so on.
     */
    private AtomicInteger requestCounter = new AtomicInteger(110);
    /**
     * Live sessions keyed by device; a device with no entry here counts as not connected by every
     * method below.
     */
    private HashMap<UsbDevice, DeviceSession> connections = new HashMap<>();
    private HashMap<UsbDevice, DataCallback> dataCallbacks = new HashMap<>();
    private UsbManager usbManager;
    private UsbReceiver receiver;
    /**
     * Single app-level listener that receives the forwarded events; while null, events are only
     * logged and, on detach, cleaned up.
     */
    private UsbStateListener listener = null;
    private static volatile boolean debug = false;
    private static volatile int version;

    private UsbSerialManager() {
    }

    /**
     * 初始化方法，需在Application中调用
     */
    public void init(Application application) {
        // The stored manager also acts as the initialised flag that getDevices, connect and
        // requestPermission check.
        usbManager = (UsbManager) application.getSystemService(Context.USB_SERVICE);
        registerReceiver(application);
    }

    private void registerReceiver(Context context) {
        // Listens for device attach, device detach and the library's own permission-result action.
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction("cn.wch.uartlib.permission");
        receiver = new UsbReceiver();
        // From Android 14 (target 34) a receiver of the app's own broadcasts must not be left exported
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        // Routes the receiver's events back into onDeviceAttach, onDeviceDetach and
        // onDevicePermission.
        receiver.setListener(this);
    }

    /**
     * usb被动断开
     */
    private void passiveDisconnect(UsbDevice usbDevice) {
        // Called on detach; unlike disconnect, it does not reset DTR, RTS or port settings, and
        // only clears callbacks, releases, closes and forgets the session.
        LogUtil.debug("passive disconnect " + usbDevice.getDeviceName());

        removeDataCallback(usbDevice);
        SerialChipHelper.getInstance().release(usbDevice);
        DeviceCloser.getInstance().close(usbDevice);
        // Removing the entry after close means a later connect for this device opens a fresh
        // session.
        DeviceSession session = connections.get(usbDevice);
        if (session != null) {
            session.close();
            connections.remove(usbDevice);
        }
    }

    /**
     * 获取usb串口库实例对象
     */
    public static UsbSerialManager getInstance() {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // stops two racing threads from each building one.
        if (instance == null) {
            synchronized (UsbSerialManager.class) {
                if (instance == null) {
                    instance = new UsbSerialManager();
                }
            }
        }
        return instance;
    }

    public static int getVersion() {
        return version;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        // Static flag shared by every caller, not per device.
        UsbSerialManager.debug = debug;
    }

    @Override
    public void onDeviceDetach(UsbDevice usbDevice) {
        LogUtil.debug(String.format(Locale.getDefault(), "device %s detach", usbDevice.getDeviceName()));
        // Cleanup runs before the app listener hears of the detach, so the listener already sees
        // isConnected return false for this device.
        passiveDisconnect(usbDevice);
        if (listener != null) {
            listener.onDeviceDetach(usbDevice);
        }
    }

    @Override
    public void onDeviceAttach(UsbDevice usbDevice) {
        LogUtil.debug(String.format(Locale.getDefault(), "device %s attach", usbDevice.getDeviceName()));
        if (listener != null) {
            listener.onDeviceAttach(usbDevice);
        }
    }


    @Override
    public void onDevicePermission(UsbDevice device, boolean granted) {
        // Permission results are only passed on and no session is opened here, so the app must
        // call connect after a grant.
        if (listener != null) {
            listener.onDevicePermission(device, granted);
        }
    }

    /**
     * 断开usb连接
     */
    public void disconnect(UsbDevice usbDevice) {
        LogUtil.debug("disconnect " + usbDevice.getDeviceName());

        // Callbacks are cleared first, so the app's callback gets no data while the ports are
        // being reset.
        removeDataCallback(usbDevice);
        // Stays 0 when the device has no session, so the reset loop is skipped and only release
        // and close run.
        int comCount = 0;
        try {
            comCount = getComCount(usbDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < comCount; i++) {
            // A failed state query leaves this at 0, so that port is treated as closed and is not
            // reset.
            byte isOpen = 0;
            try {
                isOpen = SerialChipHelper.getInstance().getOpenState(usbDevice, i);
            } catch (UartException e) {
                LogUtil.debug(e.getMessage());
            }
            if (isOpen != 0) {
                try {
                    // Each open port is set to DTR and RTS low, then 115200 baud, 8 data bits, 1
                    // stop bit, parity 0 and isOpen false. A throw skips the remaining steps for
                    // that port only, and the loop moves on to the next port.
                    setDtr(usbDevice, i, false);
                    setRts(usbDevice, i, false);
                    setPortConfig(usbDevice, i, 115200, 8, 1, 0, false);
                } catch (Exception e) {
                    LogUtil.debug(e.getMessage());
                }
            }
        }

        // Release and close run even if no session existed or every reset failed.
        SerialChipHelper.getInstance().release(usbDevice);

        DeviceCloser.getInstance().close(usbDevice);
        DeviceSession session = connections.get(usbDevice);
        if (session != null) {
            session.close();
            connections.remove(usbDevice);
        }
    }

    /**
     * 获取当前系统已连接的USB 设备列表
     *
     * @throws UartException
     */
    public ArrayList<UsbDevice> getDevices() throws UartException {
        if (null == usbManager) {
            throw new UartException("invoke method init() firstly in Application");
        }
        // The init check above throws a UartException with guidance instead of letting the call
        // fail on a null manager.
        return UsbUtil.findSupportedDevices(usbManager);
    }

    /**
     * 获取串口数，设备需已连接
     */
    public int getComCount(UsbDevice usbDevice) throws UartException {
        DeviceSession session = connections.get(usbDevice);
        if (session == null) {
            throw new UartException("the usbDevice isn't connected");
        }
        // The count comes from the chip the session opened, and it bounds every com_id check
        // below.
        return session.getChip().getPortCount();
    }

    /**
     * @return boolean 设备是否已经连接
     */
    public boolean isConnected(UsbDevice usbDevice) {
        DeviceSession session = connections.get(usbDevice);
        if (session == null) {
            return false;
        }
        // A stored session can still report false; connect then builds a new session and stores it
        // in place of this one.
        return session.isConnected();
    }

    /**
     * 连接指定的usb设备
     *
     * @throws UartParamException
     * @throws UsbPermissionException
     * @throws UartException
     */
    public boolean connect(UsbDevice usbDevice) throws UartParamException, UsbPermissionException, UartException {
        if (null == usbManager) {
            throw new UartException("invoke method init() firstly in Application");
        }
        // Permission is checked before the reuse test, so even an already connected device throws
        // if permission is no longer held.
        if (!UsbUtil.hasPermission(usbManager, usbDevice)) {
            throw new UsbPermissionException("No permission: " + usbDevice.toString());
        }
        if (isConnected(usbDevice)) {
            return true;
        }
        DeviceSession session = new DeviceSession(usbManager, usbDevice);
        // If open throws, nothing is stored, so the device stays unconnected.
        session.open();

        connections.put(usbDevice, session);
        return true;
    }

    /**
     * 注册数据回调器
     *
     * @throws UartParamException
     */
    public void registerDataCallback(UsbDevice usbDevice, DataCallback callback) throws UartParamException {
        DeviceSession session = connections.get(usbDevice);
        // Throws the parameter exception here, whereas the port methods use UartException for a
        // missing session.
        if (session == null) {
            throw new UartParamException("the device isn't connected");
        }
        session.setDataCallback(callback);
        LogUtil.debug("register data callback");
    }

    /**
     * 移除数据回调器
     */
    public void removeDataCallback(UsbDevice usbDevice) {
        DeviceSession session = connections.get(usbDevice);
        if (session != null) {
            session.setDataCallback(null);
            // The status callback is cleared too, so one call silences both kinds of callback; a
            // device with no session is left as is.
            session.setStatusCallback(null);
            LogUtil.debug("remove data callback");
        }
    }

    /**
     * 由用户选择是否主动申请usb传输权限
     */
    public void requestPermission(Context context, UsbDevice usbDevice) throws UartException {
        if (null == usbManager) {
            throw new UartException("invoke method init() firstly in Application");
        }
        // A device that already has permission makes no request, so no request code is used up.
        if (!UsbUtil.hasPermission(usbManager, usbDevice)) {
            UsbUtil.requestPermission(usbManager, context, usbDevice, requestCounter.getAndIncrement());
        }
    }

    /**
     * 设置DTR
     */
    public boolean setDtr(UsbDevice usbDevice, int com_id, boolean isOpen) throws UartParamException, UartException {
        DeviceSession session = connections.get(usbDevice);
        if (session == null) {
            throw new UartException("the usbDevice isn't connected");
        }
        int totalCom = session.getChip().getPortCount();
        // Valid ids run from 0 to count-1; with a two-port chip, com_id 2 throws the parameter
        // exception naming 2 COM.
        if (com_id < 0 || com_id >= totalCom) {
            throw new UartParamException(String.format(Locale.getDefault(), "the usbDevice only has %d COM", totalCom));
        }
        return session.setDtr(com_id, isOpen);
    }

    /**
     * 设置RTS
     */
    public boolean setRts(UsbDevice usbDevice, int com_id, boolean isOpen) throws UartParamException, UartException {
        DeviceSession session = connections.get(usbDevice);
        if (session == null) {
            throw new UartException("the usbDevice isn't connected");
        }
        int totalCom = session.getChip().getPortCount();
        // Same session lookup and range check as setDtr, so both fail in the same way before the
        // chip is touched.
        if (com_id < 0 || com_id >= totalCom) {
            throw new UartParamException(String.format(Locale.getDefault(), "the usbDevice only has %d COM", totalCom));
        }
        return session.setRts(com_id, isOpen);
    }

    /**
     * 设置串口当前参数
     *
     * @param baudRate  波特率
     * @param dataBits  数据位
     * @param stopBits  停止位
     * @param parity    校验方法
     */
    public boolean setPortConfig(UsbDevice usbDevice, int com_id, int baudRate, int dataBits, int stopBits, int parity, boolean isOpen) throws UartParamException, UartException {
        DeviceSession session = connections.get(usbDevice);
        if (session == null) {
            throw new UartException("the usbDevice isn't connected");
        }
        int totalCom = session.getChip().getPortCount();
        if (com_id < 0 || com_id >= totalCom) {
            throw new UartParamException(String.format(Locale.getDefault(), "the usbDevice only has %d COM", totalCom));
        }
        // Baud rate, data bits, stop bits and the parity code are passed straight to the session,
        // with no range checks made on them here.
        return session.setSerialParameter(com_id, baudRate, dataBits, stopBits, parity, isOpen);
    }

    /**
     * 设置usb插拔事件监听
     */
    public void setListener(UsbStateListener listener) {
        // Replaces any earlier listener; passing null stops the forwarding.
        this.listener = listener;
    }

    /**
     * usb串口发送数据
     * @param usbDevice
     *            usb 设备
     * @param com_id
     *            串口号
     * @param data
     *            待写入源数据
     * @param startLocation
     *            起始地址
     * @param length
     *            将要写入的数据长度
     */
    public int write(UsbDevice usbDevice, int com_id, byte[] data, int startLocation, int length) throws UartParamException, UartException {
        DeviceSession session = connections.get(usbDevice);
        if (session == null) {
            throw new UartException("the usbDevice isn't connected");
        }
        int totalCom = session.getChip().getPortCount();
        if (com_id < 0 || com_id >= totalCom) {
            throw new UartParamException(String.format(Locale.getDefault(), "the usbDevice only has %d COM", totalCom));
        }
        // Returns whatever count the session reports for the write; startLocation and length are
        // passed through without checks here.
        return session.write(com_id, data, startLocation, length);
    }

}
