/*
 * Result of commands that report only success, or an int error code.
 */
package com.dradenex.sdk.callback;

public abstract class CommonCallBack {
    public abstract void onSuccess();

    public abstract void onFail(int error);
}
