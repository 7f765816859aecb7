/*
 * Holds a process-wide concurrent map keyed by USB device; forget removes a device's entry and
 * returns early on null.
 */
package uart.cache;

import android.hardware.usb.UsbDevice;

import java.util.concurrent.ConcurrentHashMap;

public class DeviceCache {
    private static ConcurrentHashMap<UsbDevice, ?> devices = new ConcurrentHashMap<>();

    public static void forget(UsbDevice device) {
        if (device == null)
            return;
        devices.remove(device);
    }
}
