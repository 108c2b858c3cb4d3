/*
 * Holds integer operation codes, each constant named after its own value. The class gives no other
 * description of them.
 */
package app.lock.constants;

/**
 * 功能：操作码
 */
public final class OperationCode {

    /**
     * The values run 1001 to 1005 and then 1010 to 1025. There are no constants for 1006 through
     * 1009, so the numbering is not one continuous range.
     */
    public static final int OPERATION_1001 = 1001;
    public static final int OPERATION_1002 = 1002;
    public static final int OPERATION_1003 = 1003;
    public static final int OPERATION_1004 = 1004;
    public static final int OPERATION_1005 = 1005;
    public static final int OPERATION_1010 = 1010;
    public static final int OPERATION_1011 = 1011;
    public static final int OPERATION_1012 = 1012;
    public static final int OPERATION_1013 = 1013;
    public static final int OPERATION_1014 = 1014;
    public static final int OPERATION_1015 = 1015;
    public static final int OPERATION_1016 = 1016;
    public static final int OPERATION_1017 = 1017;
    public static final int OPERATION_1018 = 1018;
    public static final int OPERATION_1019 = 1019;
    public static final int OPERATION_1020 = 1020;
    public static final int OPERATION_1021 = 1021;
    public static final int OPERATION_1022 = 1022;
    public static final int OPERATION_1023 = 1023;
    public static final int OPERATION_1024 = 1024;
    public static final int OPERATION_1025 = 1025;
}
