package com.talnevik.bleoad.bx;

final class Utils {
    private Utils() {
    }

    /** Upper-case hex of data; with spaced, the bytes are set apart by spaces. */
    static String bytesToHex(byte[] data, boolean spaced) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (spaced && sb.length() > 0) sb.append(' ');
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
