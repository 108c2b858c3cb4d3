/*
 * Holds integer card codes and Chinese display labels for card types, including an identity-card
 * label. The class itself never pairs a code with a label.
 */
package app.lock.constants;

/**
 * 功能：卡片类型
 */
public final class CardType {

    /**
     * The codes are not contiguous: 1, 2, 3, 4, 8, 11, 13, 14 and 15, with 1 declared apart from
     * the rest.
     */
    public static final int CARD_CODE_2 = 2;
    public static final int CARD_CODE_3 = 3;
    public static final int CARD_CODE_4 = 4;
    public static final int CARD_CODE_8 = 8;
    public static final int CARD_CODE_11 = 11;
    public static final int CARD_CODE_13 = 13;
    public static final int CARD_CODE_14 = 14;
    public static final int CARD_CODE_15 = 15;

    public static final int CARD_CODE_1 = 1;

    public static final String FACTORY_CARD = "工厂卡";
    public static final String AUTH_CARD = "授权卡";
    public static final String ROOM_CARD = "房卡";
    public static final String MASTER_CARD = "总卡";
    public static final String TIME_CALIBRATION_CARD = "校时卡";
    public static final String SETTING_CARD = "设置卡";
    public static final String BUILDING_CARD = "楼栋卡";
    public static final String FLOOR_CARD = "楼层卡";

    public static final String ID_CARD = "身份证卡";
}
