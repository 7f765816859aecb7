/*
 * Checked exception with only a message, separate from UartException in the type hierarchy.
 */
package uart.exception;

public class UartParamException extends Exception {
    public UartParamException(String msg){
        super(msg);
    }
}
