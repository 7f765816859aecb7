/*
 * Logs under tag "UARTLibLOG" only while UsbSerialManager.isDebug() is true; trace discards its
 * argument.
 */
package uart.util;

import android.util.Log;

import app.usb.UsbSerialManager;

public class LogUtil {

    public static void debug(String info){
        if (UsbSerialManager.isDebug())
            Log.d("UARTLibLOG",info);
    }

    public static void trace(String info){
    }

}
