/*
 * Runs a block-and-segment firmware transfer to a BLE device over a service with a control and a
 * data characteristic. bindGattBXOTAService picks the two characteristics and enables indications;
 * the descriptor write confirmation sends the start request, and the start response handled in
 * ctrlPktIndicationRX sets the block size and marks the client ready. startOTATransfer then
 * announces each block on the control characteristic, writes its segments on the data
 * characteristic, reads back an ack bitmap, resends missing segments and moves on until the finish
 * command is sent. Position state (currentBlock, currentSegment, currentAck) is shared across
 * these callbacks, so the steps must run in that order.
 */
package com.talnevik.bleoad.bx;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BXOTAClient extends BleGattBxotaClientCallback {
    public static final String TAG = "BXOTAClient";
    /**
     * The control and data characteristic UUIDs are this base plus 0 and 1, giving short ids 7000
     * and 7001 inside the standard Bluetooth base UUID.
     */
    public static final int BXOTA_CHAR_BASE = 0x7000;
    // constant values
    public static final int BXOTA_CTRL_PKT_START_REQ = 0x0;
    public static final int BXOTA_CTRL_PKT_START_RSP = 0x1;
    public static final int BXOTA_CTRL_PKT_NEW_BLOCK_CMD = 0x02;
    public static final int BXOTA_CTRL_PKT_IMAGE_TRANSFER_FINISH_CMD = 0x03;

    /**
     * Positions in the service's characteristic list, so the service must list control first and
     * data second.
     */
    public static final int BXOTA_CHAR_CTRL_INDEX = 0; // control
    public static final int BXOTA_CHAR_DATA_INDEX = 1;

    private short currentSegment; // segment index within the current block

    public static final String BXOTA_SERVICE_UUID_STR = "00002600-0000-1000-8000-00805f9b34fb";
    public static final String BLE_UUID_BASE = "-0000-1000-8000-00805f9b34fb";
    public static final String BLE_UUID_HEADER = "0000";
    public static final UUID BXOTA_SERVICE_UUID = UUID.fromString(BXOTA_SERVICE_UUID_STR);
    /**
     * The standard client characteristic configuration descriptor, written to turn on indications
     * for the control characteristic.
     */
    public static final UUID CCCD = UUID.fromString(BLE_UUID_HEADER + "2902" + BLE_UUID_BASE);
    public static final UUID BXOTA_CHAR_CTRL_UUID = UUID.fromString(BLE_UUID_HEADER + Integer.toHexString(BXOTA_CHAR_BASE + 0) + BLE_UUID_BASE);
    public static final UUID BXOTA_CHAR_DATA_UUID = UUID.fromString(BLE_UUID_HEADER + Integer.toHexString(BXOTA_CHAR_BASE + 1) + BLE_UUID_BASE);
    private List<BluetoothGattCharacteristic> mCharsList;
    BluetoothDevice mDevice;
    boolean isBound;
    boolean otaReady;
    private short currentBlock; // image block index
    /**
     * Sized from the start response; an entry is true once the device has acknowledged that
     * segment of the current block.
     */
    private boolean currentAck[]; // per-segment ack flags of the current block
    private byte[] OTAData; // OTA_image (.img) data
    private final short blockHeaderSize = 0x01; // amount bytes in block header
    /**
     * The default of 19 equals what setMaxTransferSize derives from a 23-byte MTU; startOtaRequest
     * sends the current value, so an MTU change must land before binding triggers the request.
     */
    private short maxSegmentDataSize = 19; // this size should be sent with the BXOTA_CTRL_PKT_START_REQ
    /**
     * Set from the start response as its third byte times 8.
     */
    private int maxSegmentNumInBlock; // amount segments in a block (segment = characteristic)
    private int blockNum; // number of blocks in image
    private int lastBlockSegmentNum;  // number of segments in the last block of image
    private BluetoothGattService mBXOTAService;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic ctrlChar;
    private BluetoothGattCharacteristic dataChar;

    /**
     * The MAC arrives as twelve hex digits without separators; colons are inserted from the right
     * end first so earlier indexes stay valid, yielding six colon-separated uppercase pairs.
     * Without a BluetoothManager both the device and the listener stay unset.
     */
    public BXOTAClient(IBxotaListener mIbxotaListener, Context context, String mac) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            BluetoothAdapter m_adapter = manager.getAdapter();
            StringBuilder mBleMac = new StringBuilder(mac.toUpperCase());
            mBleMac.insert(10, ":");
            mBleMac.insert(8, ":");
            mBleMac.insert(6, ":");
            mBleMac.insert(4, ":");
            mBleMac.insert(2, ":");
            mDevice = m_adapter.getRemoteDevice(mBleMac.toString());
            this.mIbxotaListener = mIbxotaListener;
        }
    }


    /**
     * Only a successful write of the control characteristic's configuration descriptor marks the
     * service bound and sends the start request; a failed status leaves isBound false.
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            UUID clientCharacteristicConfiguration = ctrlChar.getDescriptor(CCCD).getUuid();
            if (descriptor.getUuid().compareTo(clientCharacteristicConfiguration) == 0) {
                isBound = true;
                startOtaRequest();
            }
        }
    }


    /**
     * Expects the gatt after service discovery; it takes the first two characteristics by position
     * and writes the indication value to the control descriptor, whose confirmation arrives in
     * onDescriptorWrite. If the service is absent only a log line is emitted and nothing is bound.
     */
    void bindGattBXOTAService(BluetoothGatt gatt) {
        Log.d(TAG, "bindGattBXOTAService: ");
        List<BluetoothGattService> services = gatt.getServices();
        for (int i = 0; i < services.size(); i++) {
            mIbxotaListener.logPrint("BluetoothGattService: " + services.get(i).getUuid().toString());
        }
        if (gatt != null) {
            if ((mBXOTAService = gatt.getService(BXOTA_SERVICE_UUID)) != null) {
                mBluetoothGatt = gatt;
                mCharsList = mBXOTAService.getCharacteristics();
                ctrlChar = mCharsList.get(BXOTA_CHAR_CTRL_INDEX);
                ctrlChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                mBluetoothGatt.setCharacteristicNotification(ctrlChar, true);
                dataChar = mCharsList.get(BXOTA_CHAR_DATA_INDEX);
                // Segments are written without a response, which is why delivery is checked
                // afterwards by reading the ack bitmap.
                dataChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                mBluetoothGatt.setCharacteristicNotification(dataChar, true);
                BluetoothGattDescriptor descriptor_ctrlChar = ctrlChar.getDescriptor(CCCD);
                descriptor_ctrlChar.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                // Only the control descriptor is written remotely; for the data characteristic
                // notifications are enabled only locally.
                mBluetoothGatt.writeDescriptor(descriptor_ctrlChar);
                mIbxotaListener.onbindGattBXOTAService();
            } else {
                mIbxotaListener.logPrint("getService from UUID null " + BXOTA_SERVICE_UUID.toString());
            }
        } else {
            mIbxotaListener.logPrint("bindGattBXOTAService gatt=null");
        }

    }

    public boolean isOtaReady() {
        return otaReady;
    }

    /**
     * Applies only to the gatt this client bound; subtracts 3 bytes of ATT write overhead and the
     * 1-byte segment header, so an MTU of 247 gives 243-byte segments.
     */
    @Override
    public void setMaxTransferSize(BluetoothGatt gatt, int size) {
        if (gatt == mBluetoothGatt) {
            maxSegmentDataSize = (short) (size - 3 - blockHeaderSize);
        }

    }

    /**
     * sets data
     * writes new segment
     */
    private void segmentTX() {
        int bytesToSend = getSegmentLength(currentBlock, currentSegment); // header + data = 20
        byte[] data = new byte[bytesToSend + blockHeaderSize];
        // Each packet starts with the low byte of the segment index, followed by that segment's
        // bytes from the image.
        data[0] = (byte) (currentSegment);
        data[1] = (byte) (currentSegment >> 8);
        // The image offset is the global segment number times the segment size: with 16 segments
        // of 19 bytes, block 1 segment 3 starts at (16+3)*19 = 361.
        System.arraycopy(OTAData, (currentBlock * maxSegmentNumInBlock + currentSegment) * maxSegmentDataSize, data, blockHeaderSize, bytesToSend);
        dataChar.setValue(data);
        mBluetoothGatt.writeCharacteristic(dataChar);
        Log.d(TAG, "segmentTX() write dataChar" + bytesToHex(data, true));
    }

    /**
     * Every segment is full except the final one of the final block, which takes the rest.
     */
    private int getSegmentLength(int blockID, int segmentID) {
        // For a 1000-byte image with 16 segments of 19 bytes there are 4 blocks with 5 segments in
        // the last, so the final segment holds 1000 - 19*52 = 12 bytes.
        if (blockID == blockNum - 1 && segmentID == lastBlockSegmentNum - 1)
            return OTAData.length - maxSegmentDataSize * ((blockNum - 1) * maxSegmentNumInBlock + (lastBlockSegmentNum - 1));
        else
            return maxSegmentDataSize;
    }

    /**
     * The value read here is what onAckRead parses as the block's ack bitmap.
     */
    void readAck() {
        mBluetoothGatt.readCharacteristic(dataChar);
    }

    /**
     * Sends the next unacknowledged segment of the current block: isFirst restarts the scan at 0,
     * otherwise it resumes after the last one sent. Acked segments are skipped, so a retry round
     * resends only the missing ones; once the scan reaches the block's segment count it reads the
     * ack bitmap instead of sending.
     */
    void OTATransferContinue(boolean isFirst) {
        int currentSegmentNum = getSegmentNumOfCurrentBlock();
        if (isFirst) {
            currentSegment = 0;
        } else {
            currentSegment++;
        }
        while (currentSegment < currentSegmentNum && currentAck[currentSegment]) {
            Log.d(TAG, "OTATransferContinue while currentSegment--->" + currentSegment);
            currentSegment++;
        }

        if (currentSegment == currentSegmentNum) {
            Log.d(TAG, "OTATransferContinue while currentSegment write complete ---> do readAck()");
            readAck();
        } else {
            segmentTX();
        }


    }

    /**
     * writes control data
     */
    private void ctrlPktTX(int opcode, byte[] ctrlData) {
        // The packet is the opcode byte followed by any parameters; a null parameter array yields
        // a one-byte packet.
        byte[] n;
        if (ctrlData != null) {
            n = new byte[ctrlData.length + 1];
            System.arraycopy(ctrlData, 0, n, 1, ctrlData.length);
        } else {
            n = new byte[1];
        }
        n[0] = (byte) opcode;
        ctrlChar.setValue(n);
        Log.d(TAG, "ctrlPktTX: " + bytesToHex(n, false));
        if (opcode == BXOTA_CTRL_PKT_START_REQ) {
            mIbxotaListener.logPrint("send->BXOTA_CTRL_PKT_START_REQ: " + bytesToHex(n, false));
        } else if (opcode == BXOTA_CTRL_PKT_NEW_BLOCK_CMD) {
            mIbxotaListener.logPrint("send->BXOTA_CTRL_PKT_NEW_BLOCK_CMD: " + bytesToHex(n, false));
        } else if (opcode == BXOTA_CTRL_PKT_IMAGE_TRANSFER_FINISH_CMD) {
            mIbxotaListener.logPrint("send->BXOTA_CTRL_PKT_IMAGE_TRANSFER_FINISH_CMD: " + bytesToHex(n, false));
        }
        mBluetoothGatt.writeCharacteristic(ctrlChar);
        Log.d(TAG, "ctrlPktTX() write ctrlChar" + bytesToHex(n, true));
    }

    private void newBlockCmd() {
        // The block index goes little-endian, so block 258 is sent as 0x02 0x01 after the opcode.
        byte[] newBlockInfo = new byte[2];
        newBlockInfo[0] = (byte) currentBlock;
        newBlockInfo[1] = (byte) (currentBlock >> 8);
        Log.d(TAG, "newBlockCmd: " + bytesToHex(newBlockInfo, false));
        mIbxotaListener.logPrint("newBlockCmd: " + bytesToHex(newBlockInfo, false));
        ctrlPktTX(BXOTA_CTRL_PKT_NEW_BLOCK_CMD, newBlockInfo);
    }

    private void imageTXFinishCmd() {
        ctrlPktTX(BXOTA_CTRL_PKT_IMAGE_TRANSFER_FINISH_CMD, null);
    }


    /**
     * Dispatches on the opcode byte of a written control packet. A finish command reports
     * completion, and a new-block command starts sending that block from segment 0. A start
     * request only logs here, because readiness comes from the start response in
     * ctrlPktIndicationRX.
     */
    void ctrlPktSent(byte[] data) {

        switch (data[0]) {
            case BXOTA_CTRL_PKT_IMAGE_TRANSFER_FINISH_CMD:
                Log.d(TAG, "ota  complete....: ");
                mIbxotaListener.onComplete();
                break;
            case BXOTA_CTRL_PKT_START_REQ:
                Log.d(TAG, "ota ready: ");
                break;
            case BXOTA_CTRL_PKT_NEW_BLOCK_CMD:
                // The ack array is reused for every block, so it is cleared before each block
                // starts.
                Arrays.fill(currentAck, false);
                OTATransferContinue(true);
                break;
        }


    }

    /**
     * to be called after isBound
     */
    public void startOtaRequest() {
        // Sends the segment size little-endian, so the default 19 yields the packet 0x00 0x13
        // 0x00.
        if (isBound) {
            byte[] startReqParams = new byte[2];
            startReqParams[0] = (byte) maxSegmentDataSize;
            startReqParams[1] = (byte) (maxSegmentDataSize >> 8);
            ctrlPktTX(BXOTA_CTRL_PKT_START_REQ, startReqParams);
        } else {
            Log.w(TAG, "startOtaRequest:  service not bound please bound first");
        }
    }



    /**
     * Handles control indications; only start responses are acted on, and one shorter than 3 bytes
     * or with a non-positive third byte is dropped.
     */
    void ctrlPktIndicationRX(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        if (data[0] == BXOTA_CTRL_PKT_START_RSP) {
            if (data.length < 3 || data[2] <= 0) {
                Log.w(TAG, "ctrlPktIndicationRX: invalid start response");
                return;
            }

            // A zero status byte means ready; any other value still sizes the block but leaves
            // otaReady false, so startOTATransfer refuses.
            boolean ready = (data[1] == 0);
            int maxBlockNumInSegment = data[2];
            // Each unit of the third byte stands for 8 segments, one ack bitmap byte each: a value
            // of 2 gives 16 segments per block. Since the byte is signed and non-positive values
            // are rejected, the range is 8 to 1016.
            maxSegmentNumInBlock = maxBlockNumInSegment * 8;
            currentAck = new boolean[maxSegmentNumInBlock];
            if (ready) {
                mIbxotaListener.logPrint("<-ota ready :" + ready);
                otaReady = true;
                mIbxotaListener.onOtaRequeSuccess();
            }

        }

    }

    /**
     * Requires a ready start response first; otherwise only a warning is logged.
     */
    public void startOTATransfer(byte[] img) {
        if (isOtaReady()) {
            OTAData = img;
            // The block count rounds up: 1000 bytes in 16 x 19 = 304-byte blocks gives 4 blocks
            // and an 88-byte remainder, so 5 segments in the last block.
            blockNum = (int) Math.ceil((double) img.length / (double) (maxSegmentNumInBlock * maxSegmentDataSize));
            lastBlockSegmentNum = (int) Math.ceil((double) (OTAData.length % (maxSegmentNumInBlock * maxSegmentDataSize)) / (double) maxSegmentDataSize);
            // an image that fills its last block completely leaves no remainder
            if (lastBlockSegmentNum == 0) {
                // So 608 bytes gives 2 blocks with 16 segments in the last instead of 0.
                lastBlockSegmentNum = maxSegmentNumInBlock;
            }
            currentBlock = 0;
            newBlockCmd();
        } else {
            Log.w(TAG, "startOTATransfer:  ota is not  ready");
        }

    }


    private int getSegmentNumOfCurrentBlock() {
        return (currentBlock == blockNum - 1) ? lastBlockSegmentNum : maxSegmentNumInBlock;
    }

    /**
     * The gatt argument is unused; the read always goes through the bound gatt.
     */
    void readChar(BluetoothGatt gatt) {
        readAck();
    }

    /**
     * Bit i%8 of byte i/8 acknowledges segment i, lowest bit first: segment 10 is mask 0x04 in the
     * second byte. A null or short value counts the missing segments as unacknowledged, so the
     * block is retried.
     */
    void onAckRead(byte[] ack) {
        boolean completeSuccess = true;
        int numSegmentsToAck = getSegmentNumOfCurrentBlock();
        for (int i = 0; i < numSegmentsToAck; ++i) {
            if (ack != null && i / 8 < ack.length && (ack[i / 8] & (0x01 << (i % 8))) != 0) {
                currentAck[i] = true;
            } else {
                currentAck[i] = false;
                completeSuccess = false;
            }
        }
        if (completeSuccess) {
            // Progress counts whole blocks: finishing index 1 of 4 reports 50.
            int nowBlock = currentBlock + 1;
            double round = (double) nowBlock / (double) blockNum;
            mIbxotaListener.onUpdataProgress((float) (round * 100));
            // After the last block the finish command goes out, and its write confirmation in
            // ctrlPktSent reports completion.
            if (++currentBlock == blockNum) {
                Log.d(TAG, "all image trans success");
                imageTXFinishCmd();
            } else {
                Log.d(TAG, "begining transport next block");
                newBlockCmd();
            }

        } else {
            Log.d(TAG, "some segment transport failed trying retransport ");
            // The scan restarts at segment 0, but acked segments are skipped, so only the failed
            // ones are resent.
            OTATransferContinue(true);
        }
    }

    void onConnected() {
        mIbxotaListener.onConnected();
    }

    void onDisconnect() {
        mIbxotaListener.onDisconnect();
    }


    /**
     * Skips connecting when the inherited connection flag is already set; autoConnect is off and
     * this object receives the GATT callbacks.
     */
    public void connect(Context context) {
        if (mDevice != null) {
            if (!mIsConnected) {
                mIbxotaListener.logPrint("connecting :" + mDevice.getAddress());
                mDevice.connectGatt(context, false, this);
            } else {
                mIbxotaListener.logPrint("device:" + mDevice.getAddress() + " connected ");
            }
        }

    }

    /**
     * Uses the gatt captured by bindGattBXOTAService, so before binding this does nothing.
     */
    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }

    }
}
