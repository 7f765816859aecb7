/*
 * Builds a dialog listing the bonded devices of the default adapter, each labelled with its name,
 * a line break and its address. A second list holds the addresses in the same order. A tap looks
 * up the address by its index, passes it to the callback and dismisses the dialog. With no adapter
 * or no bonded devices, the dialog shows a message and only the cancel button.
 */
package com.quabetia.gboxtools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices; picking one hands its address to the callback and closes
 * the dialog.
 */
public class DeviceListDialog extends DialogFragment {

    public interface DeviceSelectCallback {
        void onDeviceSelected(String address);
    }

    private DeviceSelectCallback callback;

    public void setCallback(DeviceSelectCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both lists are filled in the same loop, so the index which in the click listener maps a
        // label to its address.
        final List<String> addresses = new ArrayList<String>();
        List<String> labels = new ArrayList<String>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                addresses.add(device.getAddress());
                labels.add(device.getName() + "\n" + device.getAddress());
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("Paired devices")
                .setNegativeButton(android.R.string.cancel, null);
        if (addresses.isEmpty()) {
            builder.setMessage("No paired devices");
        } else {
            builder.setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The callback is optional; without one, a pick only closes the dialog.
                    if (callback != null) {
                        callback.onDeviceSelected(addresses.get(which));
                    }
                    dismiss();
                }
            });
        }
        return builder.create();
    }
}
