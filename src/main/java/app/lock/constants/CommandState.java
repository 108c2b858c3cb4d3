package app.lock.constants;

/**
 * 功能：命令状态码（当前请求命令的状态）
 */
public final class CommandState {

    // 当前发出命令的命令码（请求帧的命令码）
    public static int commandCode;
    // 当前发出命令的参数（请求帧的参数）
    public static int commandParam;
    // 当前发出命令的情况（请求帧的情况）
    public static int commandFlag;
}
