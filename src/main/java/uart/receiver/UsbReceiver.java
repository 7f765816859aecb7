/*
 * Forwards USB attach, detach and permission-result broadcasts to a single optional
 * UsbStateListener, passing along the device taken from the intent. Intents with other actions,
 * and any intent arriving while no listener is set, are ignored.
 */
package uart.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import uart.usb.serial.callback.UsbStateListener;

public class UsbReceiver extends BroadcastReceiver {
    private UsbStateListener listener;

    public void setListener(UsbStateListener listener){
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)){
            if (listener != null){
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                listener.onDeviceAttach(device);
            }
        }else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)){
            if (listener != null){
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                listener.onDeviceDetach(device);
            }
        }else if ("cn.wch.uartlib.permission".equals(action)){
            if (listener != null){
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                boolean permission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED,false);
                listener.onDevicePermission(device,permission);
            }
        }
    }
}
