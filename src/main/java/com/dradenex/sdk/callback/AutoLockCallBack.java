/*
 * Delivers the auto-lock time as a long, or an int error code.
 */
package com.dradenex.sdk.callback;

public abstract class AutoLockCallBack {
    public abstract void onSuccess(long time);

    public abstract void onFail(int error);
}
