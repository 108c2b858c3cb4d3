/*
 * Delivers a long time value for queryTime, queryLockTime and setLockTime, or an error.
 */
package com.dradenex.sdk.callback;

public abstract class LockTimeCallBack {
    public abstract void onSuccess(long time);

    public abstract void onFail(int error);
}
