package uart.usb.serial.callback;

/**
 * Data read from one serial port of a connected device. Called on the session's reader thread.
 */
public interface DataCallback {

    /**
     * @param portIndex the port the data came from, 0 for the first
     * @param buffer    the read buffer; it is reused by the next read
     * @param size      number of valid bytes at the start of buffer
     */
    void onDataReceived(int portIndex, byte[] buffer, int size);
}
