package com.dradenex.sdk.callback;

/**
 * Reports time, degree and power after a controlLock command succeeds.
 */
public abstract class ControlLockCallBack {
    public abstract void onSuccess(long time, String degree, int power);

    public abstract void onFail(int error);
}
