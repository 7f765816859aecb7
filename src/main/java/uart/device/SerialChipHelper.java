/*
 * Shared singleton map from each USB device to one byte per port: DeviceSession.setSerialParameter
 * writes an entry, getOpenState reads it back, and release drops the whole array. The map is
 * concurrent, so sessions on different threads can touch different devices at once.
 */
package uart.device;

import android.hardware.usb.UsbDevice;

import uart.exception.UartException;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the open state of each port of each connected device, as DeviceSession sets it with the
 * serial parameters. A device's states live until release.
 */
public class SerialChipHelper {
    private static SerialChipHelper instance;
    private final ConcurrentHashMap<UsbDevice, byte[]> openStates = new ConcurrentHashMap<>();

    private SerialChipHelper() {
    }

    public static synchronized SerialChipHelper getInstance() {
        if (instance == null) {
            instance = new SerialChipHelper();
        }
        return instance;
    }

    /**
     * The array is made by the first call for a device and sized by that call's portCount; later
     * calls reuse it, so port must stay below that first count.
     */
    public void setOpenState(UsbDevice usbDevice, int portCount, int port, boolean isOpen) {
        byte[] states = openStates.get(usbDevice);
        if (states == null) {
            states = new byte[portCount];
            openStates.put(usbDevice, states);
        }
        states[port] = (byte) (isOpen ? 1 : 0);
    }

    /**
     * @return 1 when the port was last configured open, 0 otherwise
     * @throws UartException when the device has no states (never configured or released)
     */
    public byte getOpenState(UsbDevice usbDevice, int port) throws UartException {
        byte[] states = openStates.get(usbDevice);
        // A port outside the array is treated like a missing device: port 2 of a two-port device
        // throws.
        if (states == null || port < 0 || port >= states.length) {
            throw new UartException("no open state for port " + port + " of " + usbDevice.getDeviceName());
        }
        return states[port];
    }

    public void release(UsbDevice usbDevice) {
        openStates.remove(usbDevice);
    }
}
