package com.talnevik.bleoad.ti;

import java.util.Arrays;

/**
 * The header at the start of a TI OAD image: image id (8), CRC32 (4), BIM version, header
 * version, wireless technology (2), image information (copy status, CRC status, type, number),
 * validation (4), length (4), program entry (4), software version (4), end address (4), header
 * length (2), reserved (2). Numbers are little-endian.
 */
public class TIOADEoadHeader {
    public static final int HEADER_LENGTH = 44;

    public byte[] TIOADEoadImageIdentificationValue = new byte[8];
    public byte TIOADEoadBIMVersion;
    public byte TIOADEoadImageHeaderVersion;
    public byte[] TIOADEoadImageInformation = new byte[4];
    public long TIOADEoadImageLength;
    public byte[] TIOADEoadImageSoftwareVersion = new byte[4];

    private final byte[] rawData;

    public TIOADEoadHeader(byte[] rawData) {
        this.rawData = rawData;
    }

    /** Reads the header; false when the data is shorter than a header or than the length it gives. */
    public boolean validateImage() {
        if (rawData == null || rawData.length < HEADER_LENGTH) return false;
        TIOADEoadImageIdentificationValue = Arrays.copyOfRange(rawData, 0, 8);
        TIOADEoadBIMVersion = rawData[12];
        TIOADEoadImageHeaderVersion = rawData[13];
        TIOADEoadImageInformation = Arrays.copyOfRange(rawData, 16, 20);
        TIOADEoadImageLength = TIOADEoadDefinitions.BUILD_UINT32(rawData, 24);
        TIOADEoadImageSoftwareVersion = Arrays.copyOfRange(rawData, 32, 36);
        return TIOADEoadImageLength > 0 && TIOADEoadImageLength <= rawData.length;
    }

    /** The image identify payload: id, BIM and header versions, information, length, software version. */
    public byte[] identifyPayload() {
        byte[] out = new byte[TIOADEoadDefinitions.TI_OAD_IMAGE_IDENTIFY_PACKAGE_LEN];
        System.arraycopy(TIOADEoadImageIdentificationValue, 0, out, 0, 8);
        out[8] = TIOADEoadBIMVersion;
        out[9] = TIOADEoadImageHeaderVersion;
        System.arraycopy(TIOADEoadImageInformation, 0, out, 10, 4);
        for (int j = 0; j < 4; j++) out[14 + j] = TIOADEoadDefinitions.GET_BYTE_FROM_UINT32(TIOADEoadImageLength, j);
        System.arraycopy(TIOADEoadImageSoftwareVersion, 0, out, 18, 4);
        return out;
    }
}
