/*
 * Wraps UsbManager calls: listing attached devices whose vendor and product IDs pass
 * SupportedDeviceFilter, requesting access through a broadcast, and checking access.
 */
package uart.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import app.usb.uart.device.filter.SupportedDeviceFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class UsbUtil {

    public static ArrayList<UsbDevice> findSupportedDevices(UsbManager usbManager){
        ArrayList<UsbDevice> devices = new ArrayList<>();
        // The returned list follows the map's iteration order, which is not guaranteed.
        HashMap<String,UsbDevice> deviceHashMap =  usbManager.getDeviceList();
        Iterator<UsbDevice> iterator = deviceHashMap.values().iterator();

        while (iterator.hasNext()){
            final UsbDevice device = iterator.next();
            if (SupportedDeviceFilter.isSupported(device.getVendorId(),device.getProductId())){
                devices.add(device);
            }
        }
        return devices;
    }

    public static void requestPermission(UsbManager usbManager,Context context,UsbDevice device,int id){
        // The broadcast is limited to this package and is received by UsbReceiver. On Android 12
        // and later it must be mutable, because the system adds the device and grant extras to it.
        // id is the request code, so different ids keep separate PendingIntents.
        PendingIntent permissionIntent =  PendingIntent.getBroadcast(context, id, new Intent("cn.wch.uartlib.permission").setPackage(context.getPackageName()),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S?PendingIntent.FLAG_MUTABLE:0);
        usbManager.requestPermission(device, permissionIntent);
    }

    public static boolean hasPermission(UsbManager usbManager,UsbDevice device){
       return  usbManager.hasPermission(device);
    }

}
