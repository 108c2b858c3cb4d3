/*
 * Holds Chinese display strings for lock conditions (card validation errors, alarm warnings and
 * unlock outcomes) and a run of integer result codes. Strings and codes are independent constants:
 * nothing in this class links a result number to a message. Any pairing between them is set up
 * outside this class, so treat each as a separate value.
 */
package app.lock.constants;

/**
 * 功能：门锁状态
 */
public final class LockStatus {

    // 钥匙已失效
    public static final String KEY_EXPIRED = "钥匙已失效";
    // 清空离线密码
    public static final String CLEAR_OFFLINE_PASSWORD = "清空离线密码";
    // 密码不在循环区间
    public static final String PASSWORD_OUT_OF_CYCLE = "密码不在循环区间";
    // 卡片授权信息错误
    public static final String CARD_AUTH_INFO_ERROR = "卡片授权信息错误";
    // 卡片房间信息错误
    public static final String CARD_ROOM_INFO_ERROR = "卡片房间信息错误";
    // 卡片已顶替
    public static final String CARD_REPLACED = "卡片已顶替";

    // 低压告警
    public static final String LOW_VOLTAGE_WARNING = "低压告警";
    // 恶意操作告警
    public static final String MALICIOUS_OP_WARNING = "恶意操作告警";
    // 防撬告警
    public static final String TAMPER_WARNING = "防撬告警";
    // 门未关好告警
    public static final String DOOR_NOT_CLOSED_WARNING = "门未关好告警";
    // 内存已满告警
    public static final String MEMORY_FULL_WARNING = "内存已满告警";

    // 卡片套房信息错误
    public static final String CARD_SUITE_INFO_ERROR = "卡片套房信息错误";
    // 卡片楼栋信息错误
    public static final String CARD_BUILDING_INFO_ERROR = "卡片楼栋信息错误";
    // 卡片楼层信息错误
    public static final String CARD_FLOOR_INFO_ERROR = "卡片楼层信息错误";
    // 卡片区域信息错误
    public static final String CARD_AREA_INFO_ERROR = "卡片区域信息错误";
    // 卡片小时信息错误
    public static final String CARD_HOUR_INFO_ERROR = "卡片小时信息错误";

    /**
     * There are twenty-one consecutive result codes, 0 through 20, each named only by its own
     * value. The name carries no meaning, so check where a code is used before reusing or
     * renumbering it, since changing a value changes every comparison against it.
     */
    public static final int RESULT_0 = 0;
    public static final int RESULT_1 = 1;
    public static final int RESULT_2 = 2;
    public static final int RESULT_3 = 3;
    public static final int RESULT_4 = 4;
    public static final int RESULT_5 = 5;
    public static final int RESULT_6 = 6;
    public static final int RESULT_7 = 7;
    public static final int RESULT_8 = 8;
    public static final int RESULT_9 = 9;
    public static final int RESULT_10 = 10;
    public static final int RESULT_11 = 11;
    public static final int RESULT_12 = 12;
    public static final int RESULT_13 = 13;
    public static final int RESULT_14 = 14;
    public static final int RESULT_15 = 15;
    public static final int RESULT_16 = 16;
    public static final int RESULT_17 = 17;
    public static final int RESULT_18 = 18;
    public static final int RESULT_19 = 19;
    public static final int RESULT_20 = 20;

    // 开门成功
    public static final String OPEN_SUCCESS = "开门成功";
    // 内存中无该钥匙
    public static final String KEY_NOT_IN_MEMORY = "内存中无该钥匙";
    // 无开反锁权限
    public static final String NO_REVERSE_LOCK_PERMISSION = "无开反锁权限";
    // 钥匙已冻结
    public static final String KEY_FROZEN = "钥匙已冻结";
    // 钥匙未生效
    public static final String KEY_NOT_YET_VALID = "钥匙未生效";
}
