/*
 * Delivers the lock's power reading as an int, or an error code.
 */
package com.dradenex.sdk.callback;

public abstract class PowerCallBack {
    public abstract void onSuccess(int power);

    public abstract void onFail(int error);
}
