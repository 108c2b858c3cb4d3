package com.talnevik.bleoad.ti;

import java.util.UUID;

/**
 * TI enhanced OAD (EOAD): the OAD service and its characteristics, the control op codes, the
 * target's status codes and the client's states.
 */
public final class TIOADEoadDefinitions {
    public static final UUID TI_OAD_SERVICE = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    /** Image identify: the client writes the image header, the target notifies its verdict. */
    public static final UUID TI_OAD_IMAGE_NOTIFY = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    /** Image block: the client writes each block the target asks for. */
    public static final UUID TI_OAD_IMAGE_BLOCK_REQUEST = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
    /** Control point: commands from the client, block requests and answers from the target. */
    public static final UUID TI_OAD_IMAGE_CONTROL = UUID.fromString("f000ffc5-0451-4000-b000-000000000000");
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final byte TI_OAD_EOAD_GET_BLK_SZ = 0x01;
    public static final byte TI_OAD_EOAD_START_OAD_PROCESS = 0x03;
    public static final byte TI_OAD_EOAD_ENABLE_IMG = 0x04;
    public static final byte TI_OAD_EOAD_CANCEL_OAD = 0x05;
    public static final byte TI_OAD_EOAD_DEVICE_TYPE_CMD = 0x10;
    public static final byte TI_OAD_EOAD_IMAGE_BLOCK_WRITE_CHAR_RESPONSE = 0x12;

    /** Target status: the block asked for follows, or the whole image has arrived. */
    public static final byte TI_EOAD_STATUS_SUCCESS = 0x00;
    public static final byte TI_EOAD_STATUS_DL_COMPLETE = 0x0E;

    /** Size of the image header the client sends: id, BIM and header versions, info, length, version. */
    public static final int TI_OAD_IMAGE_IDENTIFY_PACKAGE_LEN = 22;
    /** Bytes of each block write taken by the block number. */
    public static final int TI_OAD_BLOCK_NUMBER_LEN = 4;

    public enum oadStatusEnumeration {
        tiOADClientInitializing,
        tiOADClientConnected,
        tiOADClientReady,
        tiOADClientBlockSizeRequestSent,
        tiOADClientGotBlockSizeResponse,
        tiOADClientHeaderSent,
        tiOADClientHeaderOK,
        tiOADClientHeaderFailed,
        tiOADClientFileIsNotForDevice,
        tiOADClientOADProcessStartCommandSent,
        tiOADClientImageTransfer,
        tiOADClientImageTransferOK,
        tiOADClientImageTransferFailed,
        tiOADClientEnableOADImageCommandSent,
        tiOADClientCompleteFeedbackOK,
        tiOADClientCompleteFeedbackFailed,
        tiOADClientCompleteDeviceDisconnectedDuringProgramming,
        tiOADClientProgrammingAbortedByUser,
    }

    private TIOADEoadDefinitions() {
    }

    /** Byte n (0 = least significant) of a 32-bit value. */
    public static byte GET_BYTE_FROM_UINT32(long value, int n) {
        return (byte) ((value >> (8 * n)) & 0xFF);
    }

    /** The block write for block number of image: the number (4 bytes), then its slice of the image. */
    public static byte[] imageBlock(byte[] image, int number, int blockSize) {
        int payload = blockSize - TI_OAD_BLOCK_NUMBER_LEN;
        int from = number * payload;
        int length = Math.min(payload, image.length - from);
        byte[] block = new byte[TI_OAD_BLOCK_NUMBER_LEN + length];
        for (int j = 0; j < TI_OAD_BLOCK_NUMBER_LEN; j++) block[j] = GET_BYTE_FROM_UINT32(number, j);
        System.arraycopy(image, from, block, TI_OAD_BLOCK_NUMBER_LEN, length);
        return block;
    }

    public static long BUILD_UINT32(byte[] data, int offset) {
        return (data[offset] & 0xFFL) | ((data[offset + 1] & 0xFFL) << 8) | ((data[offset + 2] & 0xFFL) << 16)
                | ((data[offset + 3] & 0xFFL) << 24);
    }
}
