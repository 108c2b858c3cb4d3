/*
 * Holds one BLE scan hit: the device, its signal strength and the raw advertisement bytes, usually
 * built from a platform ScanResult by fromScanResult. Equality and hashing use only the device, so
 * results from the same device with different RSSI or record bytes count as one entry in sets and
 * maps.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

public final class BleScanResult {
    //the received signal strength indication (RSSI) of the packet carrying this scan record.
    public final int rssi;
    public final BluetoothDevice device;
    /**
     * May be null when the ScanResult had no scan record. The array is kept and returned by
     * reference, so changes made through it are seen by every holder.
     */
    public final byte[] scanRecordBytes;


    public BleScanResult(BluetoothDevice device, int rssi, byte[] scanRecordBytes) {
        this.rssi = rssi;
        this.device = device;
        this.scanRecordBytes = scanRecordBytes;
    }

    public static BleScanResult fromScanResult(ScanResult scanResult) {
        BluetoothDevice btDevice = scanResult.getDevice();
        int rssi = scanResult.getRssi();
        // Stays null when getScanRecord() returns null, and the constructor accepts that as it is.
        byte[] scanRecordBytes = null;
        if (scanResult.getScanRecord() != null) {
            scanRecordBytes = scanResult.getScanRecord().getBytes();
        }
        return new BleScanResult(btDevice, rssi, scanRecordBytes);
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecordBytes() {
        return scanRecordBytes;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BleScanResult)) {
            return false;
        }
        BleScanResult result = (BleScanResult) obj;
        // device must be non-null here and in hashCode, since the constructor never checks it;
        // comparing only devices keeps equals consistent with hashCode.
        return this.device.equals(result.device);
    }

    @Override
    public int hashCode() {
        return this.device.hashCode();
    }

    @Override
    public String toString() {
        // Leaves out the scan record bytes and shows only rssi and device.
        return "BleScanResult{" +
                "rssi=" + rssi +
                ", device=" + device +
                '}';
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
