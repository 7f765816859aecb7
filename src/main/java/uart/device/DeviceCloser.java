/*
 * Singleton helper whose close removes a device's entry through DeviceCache.forget and then logs
 * the device name.
 */
package uart.device;

import android.hardware.usb.UsbDevice;

import uart.cache.DeviceCache;
import uart.util.LogUtil;

/**
 * Drops what the library keeps about a device once it is disconnected or detached.
 */
public class DeviceCloser {
    private static DeviceCloser instance;

    private DeviceCloser() {
    }

    public static synchronized DeviceCloser getInstance() {
        if (instance == null) {
            instance = new DeviceCloser();
        }
        return instance;
    }

    /**
     * The device must not be null, since its name is read for the log after the cache call.
     */
    public void close(UsbDevice usbDevice) {
        DeviceCache.forget(usbDevice);
        LogUtil.debug("close " + usbDevice.getDeviceName());
    }
}
