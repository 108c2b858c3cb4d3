// Stand-in for a device that takes a BX OTA image (not to be had here), on Robolectric's
// Bluetooth: it serves the BX OTA service (control 0x7000 with indications, data 0x7001), answers
// the start request with its segments per block, takes each block's segments, answers the ack
// read with the bitmap of the segments it holds, and keeps the image. It drops the link on an
// image that does not start with its magic, or after a number of segments.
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
import java.util.Arrays;
import java.util.TreeMap;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public final class StandInBxOtaTarget {
    static final UUID SERVICE = UUID.fromString("00002600-0000-1000-8000-00805f9b34fb");
    static final UUID CTRL = UUID.fromString("00007000-0000-1000-8000-00805f9b34fb");
    static final UUID DATA = UUID.fromString("00007001-0000-1000-8000-00805f9b34fb");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    public final byte[] magic;
    /** Segments per block, in eights. */
    public int blockEights = 2;
    /** Segments taken before the link drops; negative: never. */
    public int dropAfterSegments = -1;
    public final ByteArrayOutputStream image = new ByteArrayOutputStream();
    public boolean finished;

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic ctrl;
    private final TreeMap<Integer, byte[]> block = new TreeMap<>();
    private int segments;
    private boolean linked;

    public StandInBxOtaTarget(String address, byte[] magic) {
        this.magic = magic;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
    }

    private void onConnect(BluetoothGatt newGatt) {
        gatt = newGatt;
        linked = true;
        app = shadowOf(newGatt).getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        ctrl = new BluetoothGattCharacteristic(CTRL, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        ctrl.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(DATA, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                | BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(ctrl);
        service.addCharacteristic(data);
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).allowCharacteristicNotification(ctrl);
        shadowOf(newGatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                // The descriptor write is passed on, but its value is not kept, so the control
                // answer is indicated whether or not the app turned indications on. Under the
                // Bluetooth Core spec, a device sends indications only after the client has
                // enabled them in this descriptor.
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                c.setValue(ackBitmap());
                app.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                if (!linked) return;
                byte[] value = c.getValue().clone();
                if (c.getUuid().equals(DATA) && !takeSegment(value)) return;
                if (c.getUuid().equals(CTRL)) control(value);
                app.onCharacteristicWrite(g, c, status);
            }
        });
        new Handler(Looper.getMainLooper()).post(() -> app.onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_CONNECTED));
    }

    private void drop() {
        linked = false;
        // A drop is reported with status 0 (GATT_SUCCESS). Android reports a link that the remote
        // side ends or loses with a non-zero status, so code that tells drops apart by status sees
        // a clean disconnect here.
        app.onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_DISCONNECTED);
    }

    /** One segment: its number, then its data. False when the link dropped on it. */
    private boolean takeSegment(byte[] value) {
        segments++;
        if (segments == dropAfterSegments) {
            drop();
            return false;
        }
        byte[] data = Arrays.copyOfRange(value, 1, value.length);
        if (image.size() == 0 && block.isEmpty() && (value[0] & 0xFF) == 0
                && !Arrays.equals(Arrays.copyOf(data, magic.length), magic)) {
            drop();
            return false;
        }
        block.put(value[0] & 0xFF, data);
        return true;
    }

    private byte[] ackBitmap() {
        byte[] ack = new byte[blockEights];
        for (int segment : block.keySet()) ack[segment / 8] |= (byte) (1 << (segment % 8));
        return ack;
    }

    private void keepBlock() {
        for (byte[] data : block.values()) image.write(data, 0, data.length);
        block.clear();
    }

    private void control(byte[] value) {
        switch (value[0]) {
            case 0x00:
                new Handler(Looper.getMainLooper()).post(() -> {
                    ctrl.setValue(new byte[]{0x01, 0x00, (byte) blockEights});
                    app.onCharacteristicChanged(gatt, ctrl);
                });
                break;
            case 0x02:
                keepBlock();
                break;
            case 0x03:
                keepBlock();
                finished = true;
                break;
            default:
                break;
        }
    }
}
