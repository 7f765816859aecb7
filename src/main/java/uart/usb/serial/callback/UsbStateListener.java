/*
 * Callback for USB device events: detach, attach and the outcome of a permission request.
 * DeviceSession's reader also calls onDeviceDetach itself when a device vanishes.
 */
package uart.usb.serial.callback;

import android.hardware.usb.UsbDevice;

/**
 * USB attach, detach and permission events, as UsbReceiver forwards them.
 */
public interface UsbStateListener {

    void onDeviceDetach(UsbDevice usbDevice);

    void onDeviceAttach(UsbDevice usbDevice);

    /**
     * @param granted false also when the broadcast carried no grant extra
     */
    void onDevicePermission(UsbDevice usbDevice, boolean granted);
}
