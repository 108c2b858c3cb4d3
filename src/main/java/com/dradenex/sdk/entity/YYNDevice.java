/*
 * Wraps a scanned Bluetooth device with its address, a bind flag and its signal strength. The from
 * method builds one from a scan result, and equality and hashing cover all four fields.
 */
package com.dradenex.sdk.entity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public final class YYNDevice {
    public BluetoothDevice device;
    public String address;
    public boolean isBind;
    public int rssi;

    public YYNDevice(BluetoothDevice device, String address, boolean isBind, int rssi) {
        this.device = device;
        this.address = address;
        this.isBind = isBind;
        this.rssi = rssi;
    }

    /**
     * Copies the device, its address and the RSSI out of the scan result; only the bind flag comes
     * from the caller, and result must be non-null.
     */
    public static YYNDevice from(ScanResult result, boolean isBind) {
        BluetoothDevice device = result.getDevice();
        String address = device.getAddress();
        int rssi = result.getRssi();
        return new YYNDevice(device, address, isBind, rssi);
    }

    /**
     * Because rssi takes part, two entries for the same device and address are unequal when their
     * readings differ, for example rssi -60 versus -61.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || YYNDevice.class != o.getClass()) {
            return false;
        }
        YYNDevice bleDevice = (YYNDevice) o;
        return isBind == bleDevice.isBind &&
                rssi == bleDevice.rssi &&
                Objects.equals(device, bleDevice.device) &&
                Objects.equals(address, bleDevice.address);
    }

    /**
     * Hashes the same four fields that equals compares, so equal objects share a hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hash(device, address, isBind, rssi);
    }

    @Override
    public String toString() {
        return "YYNDevice{device=" + device + ", address='" + address + "', isBind=" + isBind + ", rssi=" + rssi + "}";
    }
}
