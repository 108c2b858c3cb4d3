/*
 * Delivers the lock's anti-lock status as an int, or an error code.
 */
package com.dradenex.sdk.callback;

public abstract class AntiLockStatusCallBack {
    public abstract void onSuccess(int status);

    public abstract void onFail(int error);
}
