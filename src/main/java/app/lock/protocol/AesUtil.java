/*
 * Encrypts and decrypts hex-encoded data with AES in CBC mode without padding, using the key bytes
 * as the IV too, and converts between byte arrays and hex strings. Both cipher methods parse the
 * input and key from hex, run the cipher, and return uppercase hex. On any failure they print the
 * stack trace and return null.
 */
package app.lock.protocol;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 功能：AES 算法工具类
 * AES/CBC/NoPadding，偏移量与密钥相同
 */

public class AesUtil {
    // 算法/模式/填充
    public static final String TRANSFORMATION = "AES/CBC/NoPadding";

    /**
     * AES 解密
     * @param input 字符串
     * @param key   密钥
     * @return 解密后字符串
     */
    public static String decrypt(String input, String key) {
        String result = null;
        try {
            byte[] bInput = fromHex(input);
            byte[] bKey = fromHex(key);
            SecretKeySpec secretKey = new SecretKeySpec(bKey, "AES");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The key doubles as the IV, and an AES CBC IV must be 16 bytes, so only a
            // 32-hex-character key initialises. NoPadding also requires the input to be a multiple
            // of 16 bytes; otherwise doFinal throws and the method returns null.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(bKey));
            byte[] decrypted = cipher.doFinal(bInput);
            result = toHex(decrypted).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * AES 加密
     * @param input 字符串
     * @param key   密钥
     * @return 加密后字符串
     */
    public static String encrypt(String input, String key) {
        String result = null;
        try {
            byte[] bInput = fromHex(input);
            byte[] bKey = fromHex(key);
            SecretKeySpec secretKey = new SecretKeySpec(bKey, "AES");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(bKey));
            byte[] encrypted = cipher.doFinal(bInput);
            result = toHex(encrypted).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 将指定字节数组转换成16进制字符串
     *
     * @param b 字节数组
     * @return string   16进制字符串
     */
    public static String toHex(byte[] b) {
        String res = null;
        if (b != null) {
            StringBuilder sb = new StringBuilder();
            for (byte aB : b) {
                // Masking with 0xFF maps negative bytes to 0 to 255, e.g. byte -1 becomes 255,
                // giving "ff". Values below 0x10 get a leading '0', so 10 gives "0a" and every
                // byte yields exactly two lowercase characters.
                int value = aB & 0xFF;
                String strHex = Integer.toHexString(value);
                if (value < 0x10) {
                    sb.append('0');
                }
                sb.append(strHex);
            }
            res = sb.toString();
        }
        return res;
    }

    /**
     * 将16进制字符串转换成字节数组
     *
     * @param s 16进制字符串
     * @return byte[]   字节数组
     */
    public static byte[] fromHex(String s) {
        byte[] res = null;
        if (s != null) {
            int len = s.length();
            // Null, empty or odd-length strings return null rather than a partial array. Non-hex
            // characters make parseInt throw NumberFormatException.
            if (len > 0 && (len % 2) == 0) {
                res = new byte[len >> 1];
                // i counts output bytes while j advances two characters at a time, so "1AFF" gives
                // {0x1A, (byte) 0xFF}, which is {26, -1}.
                for (int i = 0, j = 0; j < len; i++) {
                    int value = Integer.parseInt(s.substring(j, j + 2), 16);
                    j += 2;
                    res[i] = (byte) value;
                }
            }
        }
        return res;
    }
}
