package com.dradenex.sdk.callback;

/**
 * Reports time, content and signal after a controlLock command succeeds.
 */
public abstract class ControlLockCallBack {
    public abstract void onSuccess(long time, String content, int signal);

    public abstract void onFail(int error);
}
