// Stand-in for the HXJ lock SDK (a device's SDK that no registry serves): only the members the app calls.
package com.example.hxjblinklibrary.blinkble.profile.client;

import android.bluetooth.BluetoothDevice;

public interface LinkCallBack {
    void onDeviceConnected(BluetoothDevice device);

    void onLinkLossOccurred(BluetoothDevice device);

    void onDeviceReady(BluetoothDevice device);

    void onDeviceNotSupported(BluetoothDevice device);

    void onDeviceDisconnected(BluetoothDevice device);

    void onEventReport(String s, int i, String deviceId);

    void onError(BluetoothDevice device, String errorMessage, int errorCode);
}
