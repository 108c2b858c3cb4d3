/*
 * Declares GATT event methods with the same signatures as Android's BluetoothGattCallback on top
 * of the inherited update listener callbacks, so one object can receive both link events and
 * transfer progress.
 */
package com.talnevik.bleoad.bx;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * Implementers must supply every method here and those of IBxotaListener, since no defaults are
 * declared.
 */
public interface BleCallback extends IBxotaListener {

    void onConnectionStateChange(BluetoothGatt gatt, int status, int newState);

    void onServicesDiscovered(BluetoothGatt gatt, int status);

    void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    void onReliableWriteCompleted(BluetoothGatt gatt, int status);

    void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status);

    void onMtuChanged(BluetoothGatt gatt, int mtu, int status);

    void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status);

    void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status);

}
