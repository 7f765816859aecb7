/*
 * Drives one USB-serial chip known to SupportedDeviceFilter: the constructor rejects devices the
 * filter doesn't know, open claims every port and starts its reader, and close undoes both. Each
 * port has its own reader thread that loops on bulk-in transfers while connected is true and hands
 * the bytes to the current data callback; writes run in chunks on the caller's thread. DTR/RTS and
 * line settings go out as control requests whose form depends on whether the chip type is CDC or
 * CH34X. Call open before any port method, since ports and connection are only set there.
 */
package uart.session;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import app.usb.uart.device.filter.SupportedDeviceFilter;
import uart.device.SerialChipHelper;
import uart.exception.UartException;
import uart.exception.UartParamException;
import uart.usb.serial.callback.DataCallback;
import uart.usb.serial.callback.UsbStateListener;
import uart.util.LogUtil;

/**
 * One opened USB-serial device: its connection, the claimed interfaces of each port, a bulk-in
 * reader thread per port that hands data to the data callback, bulk-out writes, and the chip's
 * control requests for DTR/RTS and the serial parameters.
 */
public class DeviceSession {
    /**
     * A bulk-in read waits at most 200 ms, so a reader notices connected turning false within that
     * time; close waits twice this for each reader.
     */
    private static final int READ_TIMEOUT = 200;
    /**
     * Each bulk-out chunk may take up to 2 s before the write counts as failed.
     */
    private static final int WRITE_TIMEOUT = 2000;
    private static final int CONTROL_TIMEOUT = 1000;
    // Older Android versions move at most 16 KiB in one bulk transfer.
    private static final int MAX_TRANSFER = 16384;

    private final UsbManager usbManager;
    private final UsbDevice usbDevice;
    private final SupportedDeviceFilter.Chip chip;
    private UsbDeviceConnection connection;
    private Port[] ports;
    /**
     * Volatile because close clears it on its own thread while every reader tests it on each pass.
     */
    private volatile boolean connected = false;
    /**
     * The callbacks may be swapped at any time; readers copy the field to a local first, so a
     * callback set to null between the test and the call can't be called.
     */
    private volatile DataCallback dataCallback;
    private volatile UsbStateListener statusCallback;

    /**
     * Per-port state: claimed interfaces, bulk endpoints, the last DTR and RTS values and the
     * reader thread.
     */
    private static final class Port {
        UsbInterface controlInterface;
        UsbInterface dataInterface;
        UsbEndpoint bulkIn;
        UsbEndpoint bulkOut;
        // wIndex of the port's control requests
        int index;
        /**
         * Both lines are kept, because one request sets DTR and RTS together, so changing one must
         * resend the other's last value.
         */
        boolean dtr;
        boolean rts;
        Thread reader;
    }

    public DeviceSession(UsbManager usbManager, UsbDevice usbDevice) throws UartException {
        this.usbManager = usbManager;
        this.usbDevice = usbDevice;
        // Looked up by the vendor and product id pair; null means the filter knows no such chip.
        this.chip = SupportedDeviceFilter.find(usbDevice.getVendorId(), usbDevice.getProductId());
        if (chip == null) {
            throw new UartException("unsupported device: " + usbDevice.getDeviceName());
        }
    }

    /**
     * Opens the connection, claims each port's interfaces, initialises the chip and starts the
     * readers. On failure the connection is closed again and nothing is kept.
     */
    public void open() throws UartException {
        connection = usbManager.openDevice(usbDevice);
        if (connection == null) {
            throw new UartException("can't open " + usbDevice.getDeviceName());
        }
        try {
            // One Port per port the chip reports; a failure on any port aborts the whole open.
            ports = new Port[chip.getPortCount()];
            for (int i = 0; i < ports.length; i++) {
                ports[i] = claimPort(i);
            }
            initChip();
        } catch (UartException e) {
            // The connection is closed and the exception rethrown, so connected stays false and no
            // reader starts.
            connection.close();
            connection = null;
            throw e;
        }
        // Set before the readers start, since a reader's loop ends at once while connected is
        // false.
        connected = true;
        for (int i = 0; i < ports.length; i++) {
            startReader(i);
        }
        LogUtil.debug("open " + usbDevice.getDeviceName() + ", " + ports.length + " COM");
    }

    private Port claimPort(int com) throws UartException {
        Port port = new Port();
        if (chip.type == SupportedDeviceFilter.Type.CDC) {
            // Each CDC port is a communication interface (control requests) and a data interface
            // (bulk endpoints); the com-th of each belongs to port com.
            port.controlInterface = findInterface(UsbConstants.USB_CLASS_COMM, com);
            port.dataInterface = findInterface(UsbConstants.USB_CLASS_CDC_DATA, com);
            // A CDC device with no separate communication interface sends its control requests on
            // the data interface.
            if (port.controlInterface == null) {
                port.controlInterface = port.dataInterface;
            }
        } else if (com < usbDevice.getInterfaceCount()) {
            port.dataInterface = usbDevice.getInterface(com);
            port.controlInterface = port.dataInterface;
        }
        if (port.dataInterface == null) {
            throw new UartException("no interface for COM " + com);
        }
        // The control interface is claimed only when it differs, so a shared interface isn't
        // claimed twice; passing true forces the claim by detaching a kernel driver if needed.
        if ((port.controlInterface != port.dataInterface && !connection.claimInterface(port.controlInterface, true))
                || !connection.claimInterface(port.dataInterface, true)) {
            throw new UartException("can't claim the interface of COM " + com);
        }
        // Only bulk endpoints count; if an interface has several of one direction, the last one
        // found wins.
        for (int i = 0; i < port.dataInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = port.dataInterface.getEndpoint(i);
            if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                continue;
            }
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                port.bulkIn = endpoint;
            } else {
                port.bulkOut = endpoint;
            }
        }
        if (port.bulkIn == null || port.bulkOut == null) {
            throw new UartException("no bulk endpoints for COM " + com);
        }
        // Only the CDC requests read port.index, as their wIndex; for other chips it stays 0.
        port.index = chip.type == SupportedDeviceFilter.Type.CDC ? port.controlInterface.getId() : 0;
        return port;
    }

    /**
     * Returns the nth interface (counting from 0) of the class, in device order: with nth 1 the
     * first match turns nth into 0 and is skipped, and the second match is returned.
     */
    private UsbInterface findInterface(int interfaceClass, int nth) {
        for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
            UsbInterface usbInterface = usbDevice.getInterface(i);
            if (usbInterface.getInterfaceClass() == interfaceClass && nth-- == 0) {
                return usbInterface;
            }
        }
        return null;
    }

    private void initChip() throws UartException {
        // CH34x serial init; CDC chips need none
        if (chip.type == SupportedDeviceFilter.Type.CH34X && !control(0x40, 0xa1, 0, 0, null)) {
            throw new UartException("can't initialise " + usbDevice.getDeviceName());
        }
    }

    /**
     * controlTransfer reports failure with a negative result; a request without data returns 0 and
     * counts as success.
     */
    private boolean control(int requestType, int request, int value, int index, byte[] data) {
        int length = data == null ? 0 : data.length;
        return connection.controlTransfer(requestType, request, value, index, data, length, CONTROL_TIMEOUT) >= 0;
    }

    private void startReader(final int com) {
        final Port port = ports[com];
        port.reader = new Thread(new Runnable() {
            @Override
            public void run() {
                int packetSize = port.bulkIn.getMaxPacketSize();
                // Room for 16 full packets, e.g. 512 bytes with 32-byte packets, so one transfer
                // can take several packets.
                byte[] buffer = new byte[packetSize * 16];
                while (connected) {
                    // The start time tells a read that timed out from one that failed at once.
                    long begin = System.nanoTime();
                    int length = connection.bulkTransfer(port.bulkIn, buffer, buffer.length, READ_TIMEOUT);
                    // A timed-out read returns a negative length only after about 200 ms; the
                    // detach branch needs a negative result within 100 ms while the device is
                    // missing from getDeviceList. A zero length just loops again.
                    if (length > 0) {
                        // Read once so the callback tested is the one called; it gets the shared
                        // buffer, which the next transfer overwrites.
                        DataCallback callback = dataCallback;
                        if (callback != null) {
                            callback.onDataReceived(com, buffer, length);
                        }
                    } else if (length < 0 && connected && (System.nanoTime() - begin) / 1000000 < READ_TIMEOUT / 2
                            && !usbManager.getDeviceList().containsKey(usbDevice.getDeviceName())) {
                        // A read that fails at once on a device that is gone would spin until the
                        // detach broadcast arrives: stop here and tell the status callback.
                        LogUtil.debug("COM " + com + " of " + usbDevice.getDeviceName() + " is gone");
                        UsbStateListener status = statusCallback;
                        if (status != null) {
                            status.onDeviceDetach(usbDevice);
                        }
                        // Only this port's reader stops here; connected is left unchanged.
                        break;
                    }
                }
            }
        }, "uart-read-" + com);
        port.reader.start();
    }

    public SupportedDeviceFilter.Chip getChip() {
        return chip;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setDataCallback(DataCallback callback) {
        this.dataCallback = callback;
    }

    public void setStatusCallback(UsbStateListener callback) {
        this.statusCallback = callback;
    }

    public boolean setDtr(int com, boolean isOpen) {
        ports[com].dtr = isOpen;
        return setControlLines(ports[com]);
    }

    public boolean setRts(int com, boolean isOpen) {
        ports[com].rts = isOpen;
        return setControlLines(ports[com]);
    }

    /**
     * CH34X example: with both lines on, the value is ~0x60 & 0xffff = 0xff9f, since its lines are
     * active low; CDC puts DTR in bit 0 and RTS in bit 1, so both on gives 3, sent to the port's
     * interface id.
     */
    private boolean setControlLines(Port port) {
        int dtr = port.dtr ? 1 : 0;
        int rts = port.rts ? 1 : 0;
        if (chip.type == SupportedDeviceFilter.Type.CH34X) {
            // modem control, active low: DTR bit 5, RTS bit 6
            return control(0x40, 0xa4, ~((dtr << 5) | (rts << 6)) & 0xffff, 0, null);
        }
        // CDC SET_CONTROL_LINE_STATE
        return control(0x21, 0x22, dtr | (rts << 1), port.index, null);
    }

    /**
     * @param stopBits 1 or 2
     * @param parity   0 none, 1 odd, 2 even, 3 mark, 4 space
     * @param isOpen   kept as the port's open state (SerialChipHelper.getOpenState)
     */
    public boolean setSerialParameter(int com, int baudRate, int dataBits, int stopBits, int parity, boolean isOpen) {
        Port port = ports[com];
        // Only the CDC line coding uses this: 0 means one stop bit and 2 means two, so any
        // stopBits other than 2 is sent as one.
        int stop = stopBits == 2 ? 2 : 0;
        boolean ok;
        if (chip.type == SupportedDeviceFilter.Type.CH34X) {
            // baud divisor registers 0x1312 and 0x0f2c, then the line control register 0x2518
            long factor = 1532620800L / baudRate;
            int divisor = 3;
            // Worked example for 9600 baud: factor 1532620800 / 9600 = 159648 is above 0xfff0, so
            // one shift by 3 gives 19956 and divisor 2; 19956 fits, so the loop stops.
            while (factor > 0xfff0 && divisor > 0) {
                factor >>= 3;
                divisor--;
            }
            // Continuing 9600: 0x10000 - 19956 = 45580 (0xb20c), and divisor becomes 0x82.
            factor = 0x10000 - factor;
            divisor |= 0x80;
            // 8 data bits, one stop bit and no parity give 0xc0 | 3 = 0xc3; two stop bits add
            // 0x04, odd parity adds 0x08 and even parity 0x18.
            int lcr = 0xc0 | (dataBits - 5) | (stopBits == 2 ? 0x04 : 0) | (parity > 0 ? 0x08 | ((parity - 1) << 4) : 0);
            // For 9600 the first request carries index 0xb282 and the second 0x0c; the && chain
            // skips the later requests once one fails, leaving ok false.
            ok = control(0x40, 0x9a, 0x1312, (int) (factor & 0xff00) | divisor, null)
                    && control(0x40, 0x9a, 0x0f2c, (int) (factor & 0xff), null)
                    && control(0x40, 0x9a, 0x2518, lcr, null);
        } else {
            // CDC SET_LINE_CODING: rate, stop bits, parity, data bits
            byte[] rate = littleEndian(baudRate);
            // Seven bytes: the rate in four little-endian bytes, then stop bits, parity and data
            // bits; 115200 gives rate bytes 00 c2 01 00.
            byte[] lineCoding = {rate[0], rate[1], rate[2], rate[3], (byte) stop, (byte) parity, (byte) dataBits};
            ok = control(0x21, 0x20, 0, port.index, lineCoding);
        }
        // Recorded even when a request failed, so getOpenState reflects what the caller asked for,
        // not what the chip accepted.
        SerialChipHelper.getInstance().setOpenState(usbDevice, ports.length, com, isOpen);
        return ok;
    }

    /**
     * Lowest byte first; each cast keeps only the low 8 bits of the shifted value.
     */
    private static byte[] littleEndian(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /**
     * Writes length bytes of data from start to the port's bulk-out endpoint.
     *
     * @return the number of bytes written
     */
    public int write(int com, byte[] data, int start, int length) throws UartParamException, UartException {
        // Example: start 4 and length 8 on a 10-byte array reach byte 12 and throw before anything
        // is sent.
        if (start < 0 || length < 0 || start + length > data.length) {
            throw new UartParamException("start " + start + " and length " + length + " exceed " + data.length + " bytes");
        }
        Port port = ports[com];
        int written = 0;
        // Sent in chunks of at most 16384 bytes: 40000 bytes go as 16384, 16384 and 7232. A
        // shorter count than asked only moves the offset on and the loop continues.
        while (written < length) {
            int count = connection.bulkTransfer(port.bulkOut, data, start + written,
                    Math.min(length - written, MAX_TRANSFER), WRITE_TIMEOUT);
            if (count < 0) {
                // Bytes sent before the failure stay sent; the message reports how many.
                throw new UartException("write to COM " + com + " failed after " + written + " bytes");
            }
            written += count;
        }
        return written;
    }

    /**
     * Stops the readers, releases the interfaces and closes the connection.
     */
    public void close() {
        // Cleared first, so every reader leaves its loop within one read timeout.
        connected = false;
        for (Port port : ports) {
            // A close that runs on a reader thread skips that reader, since a thread joining
            // itself can only wait out the timeout.
            if (port.reader != null && port.reader != Thread.currentThread()) {
                try {
                    // Waits up to 400 ms per reader, long enough for a read started just before
                    // connected was cleared.
                    port.reader.join(READ_TIMEOUT * 2);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and goes on releasing the interfaces.
                    Thread.currentThread().interrupt();
                }
            }
        }
        for (Port port : ports) {
            // Mirrors claimPort: an interface shared for control and data is released only once.
            connection.releaseInterface(port.dataInterface);
            if (port.controlInterface != port.dataInterface) {
                connection.releaseInterface(port.controlInterface);
            }
        }
        connection.close();
        LogUtil.debug("close session " + usbDevice.getDeviceName());
    }
}
