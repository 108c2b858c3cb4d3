/*
 * Reads the whole image stream, checks its header, then connects over LE and leaves the rest to
 * gattCallback, where each completed write or notification starts the next step. The GATT handle,
 * the three characteristics, the image, its parsed header and the block size are shared by the
 * public calls and the callback. The header is written only after blockSize holds the target's
 * answer. finished is set on completion, on a rejected header or failed transfer, on abort and on
 * explicit disconnect, so only a disconnect while it is false is reported as a drop.
 */
package com.talnevik.bleoad.ti;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import static com.talnevik.bleoad.ti.TIOADEoadDefinitions.oadStatusEnumeration;

/**
 * Updates a device's image over TI's enhanced OAD: connect, turn on the identify and control
 * notifications, ask the block size, send the image header, start, answer each block request,
 * then enable the new image. Each step is driven by the device's answer to the one before.
 */
public class TIOADEoadClient {
    private static final String TAG = "TIOADEoadClient";

    private final Context context;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic identify, block, control;
    private TIOADEoadClientProgressCallback callback;
    private byte[] image;
    private TIOADEoadHeader header;
    /**
     * Stays at 20 until the target answers the block size request, which gives 16 image bytes per
     * block.
     */
    private int blockSize = 20;
    /**
     * Read by onConnectionStateChange: once it is true, a later disconnect is expected and is not
     * reported as lost during programming.
     */
    private boolean finished;

    public TIOADEoadClient(Context context) {
        this.context = context;
    }

    public void initializeTIOADEoadProgrammingOnDevice(String mac, InputStream inputStream,
                                                       TIOADEoadClientProgressCallback callback) {
        // Set before the first status, because status() calls the callback without a null check.
        this.callback = callback;
        status(oadStatusEnumeration.tiOADClientInitializing);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies until read returns -1 at the end of the stream; the whole image is held in
            // memory from here on.
            for (int n; (n = inputStream.read(buffer)) > 0; ) out.write(buffer, 0, n);
            image = out.toByteArray();
        } catch (IOException e) {
            // A failed read leaves an empty image, which validateImage rejects as shorter than a
            // header, so no connection is attempted.
            image = new byte[0];
        }
        header = new TIOADEoadHeader(image);
        // Besides checking, validateImage fills the header fields that identifyPayload later
        // sends.
        if (!header.validateImage()) {
            status(oadStatusEnumeration.tiOADClientFileIsNotForDevice);
            return;
        }
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        // All further progress comes through gattCallback; autoConnect false asks for a direct
        // connection, and TRANSPORT_LE forces an LE link.
        gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    public void abortProgramming() {
        // With no connection there is nothing to cancel, and no status is sent.
        if (gatt == null) return;
        // Set before disconnecting, so the disconnect that follows is not reported as a drop.
        finished = true;
        // control is known only after service discovery; before that, the cancel command is
        // skipped and the link is just closed.
        if (control != null) write(control, new byte[]{TIOADEoadDefinitions.TI_OAD_EOAD_CANCEL_OAD});
        status(oadStatusEnumeration.tiOADClientProgrammingAbortedByUser);
        disConnectDevice();
    }

    public void disConnectDevice() {
        if (gatt != null) {
            finished = true;
            gatt.disconnect();
            gatt.close();
            // Clearing gatt makes onCharacteristicChanged ignore late notifications and makes a
            // second abort or disconnect do nothing.
            gatt = null;
        }
    }

    private void status(oadStatusEnumeration status) {
        Log.d(TAG, "status " + status);
        callback.oadStatusUpdate(status);
    }

    private void write(BluetoothGattCharacteristic characteristic, byte[] value) {
        characteristic.setValue(value);
        gatt.writeCharacteristic(characteristic);
    }

    private int blockPayload() {
        return blockSize - TIOADEoadDefinitions.TI_OAD_BLOCK_NUMBER_LEN;
    }

    private void sendBlock(int number) {
        // Block number to byte offset: with blockSize 20 the payload is 16, so block 3 starts at
        // byte 48.
        int from = number * blockPayload();
        // A request past the end of the image reports a failed transfer and writes nothing.
        if (from >= image.length) {
            status(oadStatusEnumeration.tiOADClientImageTransferFailed);
            return;
        }
        write(block, TIOADEoadDefinitions.imageBlock(image, number, blockSize));
        // Rounds up: 2500 bytes in 16-byte payloads give (2500 + 15) / 16 = 157 blocks, so block
        // 156 reports 100%.
        int total = (image.length + blockPayload() - 1) / blockPayload();
        // Progress counts the block as sent once its write is issued, not when the target confirms
        // it.
        callback.oadProgressUpdate(100f * (number + 1) / total, number);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                status(oadStatusEnumeration.tiOADClientConnected);
                // Every connect goes on to service discovery; the characteristics are looked up
                // again each time.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && !finished) {
                finished = true;
                status(oadStatusEnumeration.tiOADClientCompleteDeviceDisconnectedDuringProgramming);
                g.close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // When the target lacks the OAD service the three fields keep their previous values,
            // which are null on a first connection.
            BluetoothGattService service = g.getService(TIOADEoadDefinitions.TI_OAD_SERVICE);
            if (service != null) {
                identify = service.getCharacteristic(TIOADEoadDefinitions.TI_OAD_IMAGE_NOTIFY);
                block = service.getCharacteristic(TIOADEoadDefinitions.TI_OAD_IMAGE_BLOCK_REQUEST);
                control = service.getCharacteristic(TIOADEoadDefinitions.TI_OAD_IMAGE_CONTROL);
            }
            // Any missing characteristic ends the process before notifications are enabled,
            // reported as an image not meant for this device.
            if (identify == null || block == null || control == null) {
                status(oadStatusEnumeration.tiOADClientFileIsNotForDevice);
                disConnectDevice();
                return;
            }
            // Only identify here; control is enabled from onDescriptorWrite once this write
            // completes, because Android's GATT client handles one outstanding operation at a
            // time.
            enableNotifications(identify);
        }

        private void enableNotifications(BluetoothGattCharacteristic characteristic) {
            gatt.setCharacteristicNotification(characteristic, true);
            // setCharacteristicNotification only routes notifications locally; writing the
            // notification value into the client configuration descriptor is what asks the target
            // to send them.
            BluetoothGattDescriptor cccd = characteristic.getDescriptor(TIOADEoadDefinitions.CLIENT_CHARACTERISTIC_CONFIG);
            cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(cccd);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // Compared by reference: the first descriptor write (identify) chains to control, and
            // the second starts the protocol.
            if (descriptor.getCharacteristic() == identify) {
                enableNotifications(control);
            } else {
                status(oadStatusEnumeration.tiOADClientReady);
                // The block size is asked first because the header and every block depend on it.
                write(control, new byte[]{TIOADEoadDefinitions.TI_OAD_EOAD_GET_BLK_SZ});
                status(oadStatusEnumeration.tiOADClientBlockSizeRequestSent);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // After an abort or a disconnect nothing more is answered.
            if (gatt == null) return;
            byte[] value = characteristic.getValue();
            // Identify notifications carry only the header verdict in byte 0; everything else
            // arrives on control and is dispatched by the op code in byte 0.
            if (characteristic.getUuid().equals(TIOADEoadDefinitions.TI_OAD_IMAGE_NOTIFY)) {
                if (value[0] == TIOADEoadDefinitions.TI_EOAD_STATUS_SUCCESS) {
                    status(oadStatusEnumeration.tiOADClientHeaderOK);
                    write(control, new byte[]{TIOADEoadDefinitions.TI_OAD_EOAD_START_OAD_PROCESS});
                    status(oadStatusEnumeration.tiOADClientOADProcessStartCommandSent);
                } else {
                    // A rejected header ends the process without disconnecting; finished keeps a
                    // later disconnect from being reported as a drop.
                    finished = true;
                    status(oadStatusEnumeration.tiOADClientFileIsNotForDevice);
                }
                return;
            }
            switch (value[0]) {
                case TIOADEoadDefinitions.TI_OAD_EOAD_GET_BLK_SZ:
                    // Little-endian 16-bit value from bytes 1 and 2: 0xF4 then 0x00 gives 244,
                    // leaving 240 image bytes per block.
                    blockSize = (value[1] & 0xFF) | ((value[2] & 0xFF) << 8);
                    status(oadStatusEnumeration.tiOADClientGotBlockSizeResponse);
                    // The header goes out only now, with blockSize already set for the transfer
                    // that follows.
                    write(identify, header.identifyPayload());
                    status(oadStatusEnumeration.tiOADClientHeaderSent);
                    break;
                case TIOADEoadDefinitions.TI_OAD_EOAD_IMAGE_BLOCK_WRITE_CHAR_RESPONSE:
                    if (value[1] == TIOADEoadDefinitions.TI_EOAD_STATUS_SUCCESS) {
                        // Byte 1 is the status; bytes 2 to 5 hold the requested block number,
                        // little-endian.
                        int number = (int) TIOADEoadDefinitions.BUILD_UINT32(value, 2);
                        // The transfer status is reported once, on the request for block 0.
                        if (number == 0) status(oadStatusEnumeration.tiOADClientImageTransfer);
                        sendBlock(number);
                    } else if (value[1] == TIOADEoadDefinitions.TI_EOAD_STATUS_DL_COMPLETE) {
                        status(oadStatusEnumeration.tiOADClientImageTransferOK);
                        // Once the target reports the whole image received, the client asks it to
                        // enable the new image.
                        write(control, new byte[]{TIOADEoadDefinitions.TI_OAD_EOAD_ENABLE_IMG});
                        status(oadStatusEnumeration.tiOADClientEnableOADImageCommandSent);
                    } else {
                        finished = true;
                        status(oadStatusEnumeration.tiOADClientImageTransferFailed);
                    }
                    break;
                case TIOADEoadDefinitions.TI_OAD_EOAD_ENABLE_IMG:
                    // The enable answer ends the process whatever its outcome; byte 1 tells
                    // success from failure.
                    finished = true;
                    status(value[1] == TIOADEoadDefinitions.TI_EOAD_STATUS_SUCCESS
                            ? oadStatusEnumeration.tiOADClientCompleteFeedbackOK
                            : oadStatusEnumeration.tiOADClientCompleteFeedbackFailed);
                    break;
                // Other op codes on control, such as the echo of the start command, need no
                // answer.
                default:
                    break;
            }
        }
    };
}
