/*
 * Routes Android GATT callbacks to an OTA transfer driver by logging them, filtering by
 * characteristic UUID and calling abstract hooks that a subclass implements. When the link
 * connects, service discovery is scheduled 1600 ms later on the main looper. A successful
 * discovery leads to bindGattBXOTAService, while a failed one is handled as a disconnect.
 * Control-characteristic write completions and indications go to ctrlPktSent and
 * ctrlPktIndicationRX, data-characteristic write completions drive OTATransferContinue(false), and
 * data-characteristic reads go to onAckRead. Most callbacks are also forwarded to mIbxotaListener
 * when it is a BleCallback, and bytesToHex renders values for the logs.
 */
package com.talnevik.bleoad.bx;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

public abstract class BleGattBxotaClientCallback extends BluetoothGattCallback {
    private static final String TAG = "BleGattBxotaClientCallb";

    private static final String BXOTA_CLIENT_CALLBACK_TAG = "bxota_client_cb";
    /**
     * Bound to the main looper, so the delayed discovery runnable runs on the main thread; it also
     * holds that runnable until a disconnect clears the queue.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    abstract void onConnected();

    abstract void onDisconnect();

    abstract void bindGattBXOTAService(BluetoothGatt gatt);

    /**
     * May be null; each use checks for null or for BleCallback, so an unset listener only loses
     * log lines and forwarded callbacks.
     */
    IBxotaListener mIbxotaListener;

    abstract void setMaxTransferSize(BluetoothGatt gatt, int mtuSize);

    abstract void ctrlPktSent(byte[] bytes);

    abstract void readChar(BluetoothGatt gatt);

    abstract void onAckRead(byte[] value);

    abstract void OTATransferContinue(boolean isRestart);

    abstract void ctrlPktIndicationRX(byte[] value);

    /**
     * Set true only on STATE_CONNECTED and false for every other state, including transitional
     * ones.
     */
    boolean mIsConnected;

    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);

        if (newState == BluetoothProfile.STATE_CONNECTED) {
            Log.d(BXOTA_CLIENT_CALLBACK_TAG, "onConnectionStateChange->connected");
            mIsConnected = true;
            onConnected();
            // onConnected runs before discovery is queued, so the subclass learns of the link
            // before any onServicesDiscovered result can arrive.
            delayDiscoverServices(gatt);
            if (mIbxotaListener != null)
                mIbxotaListener.logPrint("onConnectionStateChange->connected ");

        } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
            // The gatt is closed before onDisconnect runs, so the hook sees an already closed
            // instance. A service discovery still pending is dropped with it.
            mIsConnected = false;
            handler.removeCallbacksAndMessages(null);
            gatt.close();
            if (mIbxotaListener != null)
                mIbxotaListener.logPrint("onConnectionStateChange->disconnected");
            onDisconnect();
            Log.d(BXOTA_CLIENT_CALLBACK_TAG, "onConnectionStateChange->disconnected");
        } else {
            mIsConnected = false;
            if (mIbxotaListener != null)
                mIbxotaListener.logPrint("onConnectionStateChange->disconnected");
            refreshDeviceCache(gatt);
            gatt.close();
        }

        // Forwarded after local handling, so on disconnect a BleCallback listener receives a gatt
        // that has already been closed.
        if (mIbxotaListener instanceof BleCallback) {
            ((BleCallback) mIbxotaListener).onConnectionStateChange(gatt, status, newState);
        }
    }

    // Starts service discovery after a short delay on the main thread
    private void delayDiscoverServices(BluetoothGatt gatt) {
        // The runnable is removed by the STATE_DISCONNECTED branch; if that branch never runs,
        // discoverServices still fires after 1600 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIbxotaListener != null)
                    mIbxotaListener.logPrint("discrovering Service...... ");
                gatt.discoverServices();
            }
        }, 1600);

    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        boolean isDiscovery = status == BluetoothGatt.GATT_SUCCESS;
        Log.d(BXOTA_CLIENT_CALLBACK_TAG, "services discovered:" + isDiscovery);
        // A failed discovery binds nothing and ends the link as a disconnect does.
        if (isDiscovery) {
            if (mIbxotaListener != null)
                mIbxotaListener.logPrint("services discovered:" + isDiscovery);
            // The listener is notified before bindGattBXOTAService, so its own setup precedes the
            // subclass binding the OTA service.
            if (mIbxotaListener instanceof BleCallback) {
                ((BleCallback) mIbxotaListener).onServicesDiscovered(gatt, status);
            }
            bindGattBXOTAService(gatt);
        } else {
            // Re-enters onConnectionStateChange with the discovery status, which closes the gatt,
            // runs onDisconnect and forwards STATE_DISCONNECTED to a BleCallback listener.
            onConnectionStateChange(gatt, status, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);

    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        // A failed write is only logged; no hook is called, so neither the control nor the data
        // sequence advances from it.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.w(BXOTA_CLIENT_CALLBACK_TAG, "uuid:" + characteristic.getUuid().toString());
            Log.w(BXOTA_CLIENT_CALLBACK_TAG, "status:" + status);
            if (mIbxotaListener != null)
                mIbxotaListener.logPrint("onCharacteristicWrite->failed>" + status);
        }

        if (status == BluetoothGatt.GATT_SUCCESS) {
            if ((characteristic.getUuid().compareTo(BXOTAClient.BXOTA_CHAR_CTRL_UUID) == 0)) {
                byte[] _value = characteristic.getValue();
                Log.d(TAG, " Write SUCCESS[" + bytesToHex(_value, false) + "]-->next");
                // getValue returns the bytes that were just written, so the hook learns which
                // control packet completed.
                ctrlPktSent(_value);
            }
            // A successful data write moves on to the next packet
            if ((characteristic.getUuid().compareTo(BXOTAClient.BXOTA_CHAR_DATA_UUID) == 0)) {
                Log.d(TAG, " Write BXOTA_CHAR_DATA_UUID-->next");
                // false asks the driver to continue rather than restart the transfer.
                OTATransferContinue(false);
            }
        }

        if (mIbxotaListener instanceof BleCallback) {
            ((BleCallback) mIbxotaListener).onCharacteristicWrite(gatt, characteristic, status);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        // Logged before the status check, so a failed read also prints whatever value the
        // characteristic currently holds.
        Log.d(BXOTA_CLIENT_CALLBACK_TAG, "onCharacteristicRead: " + bytesToHex(characteristic.getValue(), false));
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.d(BXOTA_CLIENT_CALLBACK_TAG, "read status:" + status);
            if (mIbxotaListener != null)
                mIbxotaListener.logPrint("onCharacteristicRead-failed >State>" + status);
            // A failed read is re-issued at once, and this class keeps no count of retries.
            readChar(gatt);
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            byte[] _value = characteristic.getValue();
            if (mIbxotaListener != null)
                mIbxotaListener.logPrint("<-read state:" + bytesToHex(_value, false));

            // Only data-characteristic reads count as acks; successful reads of other
            // characteristics are just logged and forwarded.
            if ((characteristic.getUuid().compareTo(BXOTAClient.BXOTA_CHAR_DATA_UUID) == 0)) {
                onAckRead(_value);
            }
        }
        if (mIbxotaListener instanceof BleCallback) {
            ((BleCallback) mIbxotaListener).onCharacteristicRead(gatt, characteristic, status);
        }

    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        byte[] _value = characteristic.getValue();
        if (mIbxotaListener != null)
            mIbxotaListener.logPrint("<-onCharacteristicChanged :" + bytesToHex(_value, false));
        // Only control-characteristic notifications reach the driver; others are logged and
        // forwarded.
        if ((characteristic.getUuid().compareTo(BXOTAClient.BXOTA_CHAR_CTRL_UUID) == 0)) {
            ctrlPktIndicationRX(_value);
        }
        if (mIbxotaListener instanceof BleCallback) {
            ((BleCallback) mIbxotaListener).onCharacteristicChanged(gatt, characteristic);
        }
    }


    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        if (mIbxotaListener != null)
            mIbxotaListener.logPrint("<-onDescriptorWrite :" + (status == BluetoothGatt.GATT_SUCCESS));
        if (mIbxotaListener instanceof BleCallback) {
            ((BleCallback) mIbxotaListener).onDescriptorWrite(gatt, descriptor, status);
        }
        // A failed descriptor write is only logged, after the listener has already been told.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.d(BXOTA_CLIENT_CALLBACK_TAG, "desc status:" + status);
            if (mIbxotaListener != null)
                mIbxotaListener.logPrint("<-onDescriptorWrite failed :" + status);
        }

    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
        if (mIbxotaListener instanceof BleCallback) {
            ((BleCallback) mIbxotaListener).onDescriptorRead(gatt, descriptor, status);
        }
    }

    @Override
    public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        super.onPhyRead(gatt, txPhy, rxPhy, status);
        if (mIbxotaListener instanceof BleCallback) {
            ((BleCallback) mIbxotaListener).onPhyRead(gatt, txPhy, rxPhy, status);
        }
    }

    @Override
    public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        super.onPhyUpdate(gatt, txPhy, rxPhy, status);
        if (mIbxotaListener instanceof BleCallback) {
            ((BleCallback) mIbxotaListener).onPhyUpdate(gatt, txPhy, rxPhy, status);
        }
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);
        if (mIbxotaListener instanceof BleCallback) {
            ((BleCallback) mIbxotaListener).onReadRemoteRssi(gatt, rssi, status);
        }
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        super.onReliableWriteCompleted(gatt, status);
        if (mIbxotaListener instanceof BleCallback) {
            ((BleCallback) mIbxotaListener).onReliableWriteCompleted(gatt, status);
        }
    }

    /**
     * Upper-case digits indexed by a 4-bit nibble value from 0 to 15.
     */
    final private static char[] HEX_ARRAY = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    /**
     * null gives "". For {0x0A, (byte)0xFF} with add0x true the result is "0x0AFF". An empty array
     * also gives "" with no prefix, because the overload below needs a positive length.
     */
    public static String bytesToHex(final byte[] bytes, final boolean add0x) {
        if (bytes == null) return "";
        return bytesToHex(bytes, 0, bytes.length, add0x);
    }

    private static String bytesToHex(final byte[] bytes, final int start, final int length, final boolean add0x) {
        // Needs start inside the array and a positive length. l clamps the count to the bytes
        // left, so start 1 with length 5 on a 3-byte array converts 2 bytes.
        if (bytes != null && bytes.length > start && length > 0) {
            final int l = Math.min(length, bytes.length - start);
            final char[] hexChars = new char[l * 2];
            for (int i = 0; i < l; i++) {
                // Masking makes the byte unsigned, so (byte)-1 becomes 255 and prints "FF" rather
                // than indexing with a negative nibble.
                final int v = bytes[start + i] & 0xFF;
                hexChars[i * 2] = HEX_ARRAY[v >>> 4];
                hexChars[i * 2 + 1] = HEX_ARRAY[v & 0x0F];
            }
            return add0x ? ("0x" + new String(hexChars)) : new String(hexChars);
        } else {
            return "";
        }
    }


    // Calls the hidden BluetoothGatt.refresh() through reflection
    private boolean refreshDeviceCache(final BluetoothGatt gatt) {
        if (gatt == null) return false;
        try {
            // getMethod throws instead of returning null when refresh is absent, so that case and
            // any failure of invoke both end in the catch and return false.
            final Method refresh = gatt.getClass().getMethod("refresh");
            if (refresh != null) {
                return (boolean) refresh.invoke(gatt);
            }
        } catch (final Exception e) {
            Log.v("", "An exception occurred while refreshing device " + e.getMessage());
        }
        return false;
    }
}
