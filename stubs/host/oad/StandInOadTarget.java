// Stand-in for a device that takes a TI OAD image (not to be had here), on Robolectric's
// Bluetooth: it serves the OAD service (image identify, image block, control), answers the block
// size, checks the image header (its id must match), asks for each block in turn and keeps what
// it receives, reports the download complete and enables the image. It can drop the link after
// a number of blocks.
package oad;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public final class StandInOadTarget {
    static final UUID SERVICE = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    static final UUID IDENTIFY = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    static final UUID BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
    static final UUID CONTROL = UUID.fromString("f000ffc5-0451-4000-b000-000000000000");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    /** The image id this device takes. */
    public final byte[] imageId;
    public int blockSize = 68;
    /** Blocks taken before the link drops; negative: never. */
    public int dropAfterBlocks = -1;
    public final ByteArrayOutputStream received = new ByteArrayOutputStream();
    public boolean imageEnabled;

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic identify, control;
    private long imageLength;
    private int blocks;

    public StandInOadTarget(String address, byte[] imageId) {
        this.imageId = imageId;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
    }

    private void onConnect(BluetoothGatt newGatt) {
        gatt = newGatt;
        app = shadowOf(newGatt).getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        identify = characteristic(IDENTIFY, true);
        BluetoothGattCharacteristic block = characteristic(BLOCK, false);
        control = characteristic(CONTROL, true);
        service.addCharacteristic(identify);
        service.addCharacteristic(block);
        service.addCharacteristic(control);
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).allowCharacteristicNotification(identify);
        shadowOf(newGatt).allowCharacteristicNotification(control);
        shadowOf(newGatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                // The descriptor write is passed on, but its value is not kept, so identify and
                // control notify whether or not the app turned notifications on. Under the
                // Bluetooth Core spec, a device notifies only after the client has enabled
                // notifications in this descriptor.
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                byte[] value = c.getValue().clone();
                // The answer goes out after the write completes, as a radio's would.
                new Handler(Looper.getMainLooper()).post(() -> receive(c.getUuid(), value));
            }
        });
        new Handler(Looper.getMainLooper()).post(() -> app.onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_CONNECTED));
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, boolean notifies) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | (notifies ? BluetoothGattCharacteristic.PROPERTY_NOTIFY : 0),
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        if (notifies) c.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    private void notifyApp(BluetoothGattCharacteristic c, byte... value) {
        c.setValue(value);
        app.onCharacteristicChanged(gatt, c);
    }

    private void requestBlock(int number) {
        byte[] request = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 0x12).put((byte) 0x00).putInt(number).array();
        notifyApp(control, request);
    }

    private void receive(UUID uuid, byte[] value) {
        if (uuid.equals(IDENTIFY)) {
            boolean ours = Arrays.equals(Arrays.copyOfRange(value, 0, 8), imageId);
            imageLength = ByteBuffer.wrap(value, 14, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
            notifyApp(identify, (byte) (ours && imageLength > 0 ? 0x00 : 0x01));
        } else if (uuid.equals(CONTROL)) {
            switch (value[0]) {
                case 0x01:
                    notifyApp(control, (byte) 0x01, (byte) blockSize, (byte) (blockSize >> 8));
                    break;
                case 0x03:
                    received.reset();
                    blocks = 0;
                    requestBlock(0);
                    break;
                case 0x04:
                    imageEnabled = received.size() == imageLength;
                    notifyApp(control, (byte) 0x04, (byte) (imageEnabled ? 0x00 : 0x01));
                    break;
                default:
                    break;
            }
        } else {
            int number = ByteBuffer.wrap(value, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            if (number != blocks) return;
            received.write(value, 4, value.length - 4);
            blocks++;
            if (blocks == dropAfterBlocks) {
                // The drop is reported with status 0, while Android gives a non-zero status when
                // the remote side drops the link. Nothing here marks the link as down, so a later
                // write still gets its answer, which a device that had dropped the link could not
                // send.
                app.onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_DISCONNECTED);
            } else if (received.size() >= imageLength) {
                notifyApp(control, (byte) 0x12, (byte) 0x0E, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
            } else {
                requestBlock(blocks);
            }
        }
    }
}
