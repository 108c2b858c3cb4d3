/*
 * Holds integer unlock-type codes and Chinese display labels for unlock methods (online, local and
 * offline variants, remote control and mechanical key). The codes and labels are separate
 * constants with no mapping defined here.
 */
package app.lock.constants;

/**
 * 功能：开门方式
 */
public final class UnlockMode {

    public static final int UNLOCK_TYPE_0 = 0;
    public static final int UNLOCK_TYPE_1 = 1;
    public static final int UNLOCK_TYPE_2 = 2;
    public static final int UNLOCK_TYPE_3 = 3;
    public static final int UNLOCK_TYPE_4 = 4;
    public static final int UNLOCK_TYPE_5 = 5;
    public static final int UNLOCK_TYPE_6 = 6;
    public static final int UNLOCK_TYPE_7 = 7;
    public static final int UNLOCK_TYPE_8 = 8;
    public static final int UNLOCK_TYPE_9 = 9;
    /**
     * 255 is the only named code outside the 0 to 9 run and is reserved for the invalid type.
     */
    public static final int UNLOCK_TYPE_INVALID = 255;

    /**
     * There are eleven labels, one more than the ten numbered types, matching 0 to 9 plus the
     * invalid entry.
     */
    public static final String ONLINE_PASSWORD = "在线密码";
    public static final String ONLINE_CARD = "在线卡片";
    public static final String ONLINE_FINGERPRINT = "在线指纹";
    public static final String LOCAL_PASSWORD = "本地密码";
    public static final String LOCAL_CARD = "本地卡片";
    public static final String LOCAL_FINGERPRINT = "本地指纹";
    public static final String OFFLINE_PASSWORD = "离线密码";
    public static final String OFFLINE_CARD = "离线卡片";
    public static final String REMOTE_CONTROL = "远程控制";
    public static final String MECHANICAL_KEY = "机械钥匙";
    public static final String INVALID_KEY = "无效钥匙";
}
