package com.dradenex.sdk.callback;

/**
 * Besides enter and exit, unlock and signalChange report events during test mode.
 */
public abstract class TestCallBack {

    public abstract void enter();

    public abstract void onFail(int error);

    public abstract void exit();

    /**
     * 开锁通知
     *
     * @param signal  开锁方式
     * @param content 开锁密钥
     */
    public abstract void unlock(int signal, String content);

    /**
     * 信号强度变化
     *
     * @param signal 信号值
     * @param level  信号等级
     */
    public abstract void signalChange(int signal, int level);
}
