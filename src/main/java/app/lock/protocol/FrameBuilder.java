/*
 * Turns hex payloads into outgoing protocol frames at two levels. Each encode method stores a
 * command code, parameter and flag in CommandState's static fields, then calls encodeFrame, which
 * reads them back and builds a hex packet of those three values, a data length, the data and a
 * byte checksum. buildFrames wraps a hex payload as one header frame carrying the block count,
 * followed by AES-encrypted data frames of up to 32 hex characters each. Every frame is bracketed
 * by FRAME_START and FRAME_END with its own checksum. CryptoKeys.secretKey must be set before data
 * frames are built.
 */
package app.lock.protocol;

import app.lock.constants.CommandState;
import app.lock.constants.CryptoKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：协议帧构造
 */
public final class FrameBuilder {
    /**
     * This is the fixed middle field of the header frame, placed after the "00" frame index and
     * before the two-digit block count.
     */
    public static final String HEADER_0100 = "0100";
    // 帧起始位
    public static final String FRAME_START = "AA";
    // 帧结束位
    public static final String FRAME_END = "55";

    /**
     * The header always comes first, followed by the data frames in index order, so list position
     * n holds data frame n. An empty payload yields only a header whose count is "00".
     */
    public static List<byte[]> buildFrames(String strData) {
        List<byte[]> frameList = new ArrayList<byte[]>();
        // 获取要发送的头帧
        frameList.add(buildHeaderFrame(strData));
        // 获取要发送的每一组数据帧
        frameList.addAll(buildDataFrames(strData));
        return frameList;
    }

    /**
     * The header frame is AA, then the eight characters 00, 0100 and the block count, then their
     * checksum, then 55. For 40 hex characters of data the count is 02, so the summed part is
     * 00010002.
     */
    public static byte[] buildHeaderFrame(String strData) {
        // 获取数据帧数
        String strTotal = blockCountHex(strData);
        // 头帧数据=帧次(00)+0100+数据帧数
        String strHData = "00" + HEADER_0100 + strTotal;
        // The checksum covers only the index, 0100 and the count; the AA and 55 markers are
        // excluded.
        String strHSum = ProtocolUtil.checksum(strHData);
        String strBytes = FRAME_START + strHData + strHSum + FRAME_END;
        return ProtocolUtil.hexToBytes(strBytes);
    }

    public static List<byte[]> buildDataFrames(String strData) {
        List<byte[]> list = new ArrayList<byte[]>();

        // The count comes from the same blockCountHex call the header uses, so both always agree,
        // including when the count wraps past 255 blocks.
        int blocks = Integer.parseInt(blockCountHex(strData), 16);
        // The whole payload is encrypted in one CBC pass rather than per frame, so each 16-byte
        // slice is chained to the one before it. Input that is not a multiple of 32 hex characters
        // makes encrypt return null.
        String encrypted = AesUtil.encrypt(strData, CryptoKeys.secretKey);
        for (int i = 0; i < blocks; i++) {
            // Frame i covers hex characters from 32i up to but not including 32i+32. For a
            // 64-character payload, frame 0 takes characters 0 to 31 and frame 1 takes 32 to 63.
            int begin = i * 32;
            int end = (i + 1) * 32;
            // The end is clamped to the plaintext length. This equals the ciphertext length
            // whenever encryption succeeds, because NoPadding adds no bytes.
            if (end > strData.length()) {
                end = strData.length();
            }
            // Assertions are off unless the JVM runs with -ea. Normally a null from encrypt passes
            // this line, and substring then throws NullPointerException.
            assert encrypted != null;

            // The frame index starts at 1 because index 00 is taken by the header frame.
            String frameData = encrypted.substring(begin, end);
            // 帧次
            String frameIndex = ProtocolUtil.toHexByte(i + 1);
            // 数据
            String indexedData = frameIndex + frameData;
            // 校验和
            String frameSum = ProtocolUtil.checksum(indexedData);
            // 数据帧：起始位+帧次+数据+校验和+结束位
            String hexFrame = FRAME_START + frameIndex + frameData + frameSum + FRAME_END;
            // As in the header, the checksum is computed on the hex string and covers only the
            // index and the data slice.
            list.add(ProtocolUtil.hexToBytes(hexFrame));
        }
        return list;
    }

    /**
     * 计算数据所需的数据帧数
     * @param strData 数据
     * @return 两位16进制的数据帧数
     */
    public static String blockCountHex(String strData) {
        // 每组数据帧字符数
        int block = 32;
        // This is ceiling division by 32 hex characters (16 bytes). For example, 40 characters
        // give 2 blocks, 64 give exactly 2, and an empty string gives 0.
        int uiTotal = strData.length() % block == 0 ?
                strData.length() / block : (strData.length() / block) + 1;
        // Prefixing "0" and keeping the last two characters always yields two digits: 2 gives "02"
        // and 20 gives "014", which becomes "14". At 256 blocks the result "0100" becomes "00", so
        // the count wraps.
        String strTemp = "0" + Integer.toHexString(uiTotal);
        strTemp = strTemp.substring(strTemp.length() - 2);
        return strTemp.toUpperCase();
    }

    /**
     * Every encode method overwrites CommandState's three static fields and then delegates to
     * encodeFrame, which reads them back. The values remain in CommandState afterwards, so they
     * always describe the encode method that ran last. Names of the form encodeOpC_P_F spell out
     * the code, parameter and flag being set.
     */
    public static String encodeOp2_21_0(String strData) {
        CommandState.commandCode = 2;
        CommandState.commandParam = 21;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    /**
     * Flag 4 is used only with code 2 and params 7, 17, 9 and 11. Most other methods use flag 0.
     */
    public static String encodeOp2_7_4(String strData) {
        CommandState.commandCode = 2;
        CommandState.commandParam = 7;
        CommandState.commandFlag = 4;
        return encodeFrame(strData);
    }

    public static String encodeOp2_17_4(String strData) {
        CommandState.commandCode = 2;
        CommandState.commandParam = 17;
        CommandState.commandFlag = 4;
        return encodeFrame(strData);
    }

    public static String encodeOp2_20_0(String strData) {
        CommandState.commandCode = 2;
        CommandState.commandParam = 20;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    /**
     * Every code-3 method uses flag 0 and differs only in its parameter.
     */
    public static String encodeOp3_0_0(String strData) {
        CommandState.commandCode = 3;
        CommandState.commandParam = 0;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp2_0_0(String strData) {
        CommandState.commandCode = 2;
        CommandState.commandParam = 0;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp6_0_0(String strData) {
        CommandState.commandCode = 6;
        CommandState.commandParam = 0;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp4_0_0(String strData) {
        CommandState.commandCode = 4;
        CommandState.commandParam = 0;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp2_14_0(String strData) {
        CommandState.commandCode = 2;
        CommandState.commandParam = 14;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp2_2_0(String strData) {
        CommandState.commandCode = 2;
        CommandState.commandParam = 2;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp3_10_0(String strData) {
        CommandState.commandCode = 3;
        CommandState.commandParam = 10;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp7_0_0(String strData) {
        CommandState.commandCode = 7;
        CommandState.commandParam = 0;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp2_19_0(String strData) {
        CommandState.commandCode = 2;
        CommandState.commandParam = 19;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp1_2_0(String strData) {
        CommandState.commandCode = 1;
        CommandState.commandParam = 2;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp3_2_0(String strData) {
        CommandState.commandCode = 3;
        CommandState.commandParam = 2;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp2_12_0(String strData) {
        CommandState.commandCode = 2;
        CommandState.commandParam = 12;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp3_3_0(String strData) {
        CommandState.commandCode = 3;
        CommandState.commandParam = 3;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    /**
     * The named code-3 methods use params 8 (thaw), 6 (delete), 7 (freeze), 12 (key change) and 9
     * (modify). None of these clash with the params used by the encodeOp3_ methods.
     */
    public static String encodeThawKey(String strData) {
        CommandState.commandCode = 3;
        CommandState.commandParam = 8;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp1_1_0(String strData) {
        CommandState.commandCode = 1;
        CommandState.commandParam = 1;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeDeleteKey(String strData) {
        CommandState.commandCode = 3;
        CommandState.commandParam = 6;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp3_11_0(String strData) {
        CommandState.commandCode = 3;
        CommandState.commandParam = 11;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp5_0_0(String strData) {
        CommandState.commandCode = 5;
        CommandState.commandParam = 0;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp2_9_4(String strData) {
        CommandState.commandCode = 2;
        CommandState.commandParam = 9;
        CommandState.commandFlag = 4;
        return encodeFrame(strData);
    }

    public static String encodeOp3_4_0(String strData) {
        CommandState.commandCode = 3;
        CommandState.commandParam = 4;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp1_3_0(String strData) {
        CommandState.commandCode = 1;
        CommandState.commandParam = 3;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp2_5_2(String strData) {
        CommandState.commandCode = 2;
        CommandState.commandParam = 5;
        CommandState.commandFlag = 2;
        return encodeFrame(strData);
    }

    public static String encodeOp2_13_2(String strData) {
        CommandState.commandCode = 2;
        CommandState.commandParam = 13;
        CommandState.commandFlag = 2;
        return encodeFrame(strData);
    }

    public static String encodeFreezeKey(String strData) {
        CommandState.commandCode = 3;
        CommandState.commandParam = 7;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp2_18_0(String strData) {
        CommandState.commandCode = 2;
        CommandState.commandParam = 18;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp8_1_0(String strData) {
        CommandState.commandCode = 8;
        CommandState.commandParam = 1;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp8_0_0(String strData) {
        CommandState.commandCode = 8;
        CommandState.commandParam = 0;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeKeyChange(String strData) {
        CommandState.commandCode = 3;
        CommandState.commandParam = 12;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    /**
     * This sets code 1 with param 0, alongside encodeOp1_1_0, encodeOp1_2_0 and encodeOp1_3_0.
     */
    public static String encodeUpgradeFileType(String strData) {
        CommandState.commandCode = 1;
        CommandState.commandParam = 0;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    /**
     * This is the only encode method that sets flag 1.
     */
    public static String encodeOp8_2_1(String strData) {
        CommandState.commandCode = 8;
        CommandState.commandParam = 2;
        CommandState.commandFlag = 1;
        return encodeFrame(strData);
    }

    public static String encodeOp3_1_0(String strData) {
        CommandState.commandCode = 3;
        CommandState.commandParam = 1;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp2_24_0(String strData) {
        CommandState.commandCode = 2;
        CommandState.commandParam = 24;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp2_8_0(String strData) {
        CommandState.commandCode = 2;
        CommandState.commandParam = 8;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp2_22_0(String strData) {
        CommandState.commandCode = 2;
        CommandState.commandParam = 22;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeModifyKey(String strData) {
        CommandState.commandCode = 3;
        CommandState.commandParam = 9;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp2_15_0(String strData) {
        CommandState.commandCode = 2;
        CommandState.commandParam = 15;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp10_2_0(String strData) {
        CommandState.commandCode = 10;
        CommandState.commandParam = 2;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp2_3_2(String strData) {
        CommandState.commandCode = 2;
        CommandState.commandParam = 3;
        CommandState.commandFlag = 2;
        return encodeFrame(strData);
    }

    public static String encodeOp2_23_0(String strData) {
        CommandState.commandCode = 2;
        CommandState.commandParam = 23;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp2_4_0(String strData) {
        CommandState.commandCode = 2;
        CommandState.commandParam = 4;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp2_6_0(String strData) {
        CommandState.commandCode = 2;
        CommandState.commandParam = 6;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp2_25_0(String strData) {
        CommandState.commandCode = 2;
        CommandState.commandParam = 25;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp10_1_0(String strData) {
        CommandState.commandCode = 10;
        CommandState.commandParam = 1;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp10_3_0(String strData) {
        CommandState.commandCode = 10;
        CommandState.commandParam = 3;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    /**
     * Code 10 appears with params 0 to 3 across four methods, all with flag 0.
     */
    public static String encodeOp10_0_0(String strData) {
        CommandState.commandCode = 10;
        CommandState.commandParam = 0;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp2_11_4(String strData) {
        CommandState.commandCode = 2;
        CommandState.commandParam = 11;
        CommandState.commandFlag = 4;
        return encodeFrame(strData);
    }

    public static String encodeOp2_10_0(String strData) {
        CommandState.commandCode = 2;
        CommandState.commandParam = 10;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    public static String encodeOp2_16_0(String strData) {
        CommandState.commandCode = 2;
        CommandState.commandParam = 16;
        CommandState.commandFlag = 0;
        return encodeFrame(strData);
    }

    /**
     * Flag 2 is shared with encodeOp2_3_2, encodeOp2_5_2 and encodeOp2_13_2.
     */
    public static String encodeLockTime(String strData) {
        CommandState.commandCode = 2;
        CommandState.commandParam = 1;
        CommandState.commandFlag = 2;
        return encodeFrame(strData);
    }

    /**
     * 生成协议帧
     */
    public static String encodeFrame(String strData) {
        // 命令码
        String strPackage = ProtocolUtil.toHexByte(CommandState.commandCode);
        // 命令参数
        strPackage += ProtocolUtil.toHexByte(CommandState.commandParam);
        // 命令情况
        strPackage += ProtocolUtil.toHexByte(CommandState.commandFlag);
        // 获取要发送帧的数据字节数
        String strTotal = ProtocolUtil.dataLength(strData);
        // 数据
        strPackage += strTotal + strData;
        // The packet is code, parameter, flag, then the length from ProtocolUtil.dataLength, then
        // the data, in that order. Because encodeFrame reads the static fields, calling it
        // directly reuses whatever the last encode method stored.
        strPackage = ProtocolUtil.formatHex(strPackage);
        // The checksum is taken over the formatted packet's bytes before it is appended, so the
        // sum never covers itself.
        String strSum = ProtocolUtil.byteChecksum(ProtocolUtil.hexToBytes(strPackage));
        strPackage += strSum;
        // Unlike the frames from buildFrames, this packet is neither encrypted nor wrapped in AA
        // and 55.
        return strPackage;
    }
}
