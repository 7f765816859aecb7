/*
 * Checked exception, so callers must catch or declare it; it holds only the message text.
 */
package uart.exception;

/**
 * Checked exception thrown when the app holds no permission for the USB device. Carries only a
 * message and no cause.
 */
public class UsbPermissionException extends Exception {
    public UsbPermissionException(String msg){
        super(msg);
    }
}
