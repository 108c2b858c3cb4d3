/*
 * Holds AES key strings. FrameBuilder reads secretKey as the hex key for data frames.
 */
package app.lock.constants;

/**
 * 功能：加密密钥
 */
public final class CryptoKeys {

    /**
     * 默认密钥
     */
    public static final String DEFAULT_KEY = "REPLACE_WITH_DEFAULT_KEY";

    public static String primaryKey;

    public static String secretKey;
}
