/*
 * Checked exception that carries only a message.
 */
package uart.exception;

public class UartException extends Exception{
    public UartException(String msg){
        super(msg);
    }
}
