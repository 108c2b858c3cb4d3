/*
 * Delivers a volume int for the key and navigation volume calls, or an error.
 */
package com.dradenex.sdk.callback;

public abstract class VolumeCallBack {
    public abstract void onSuccess(int volume);

    public abstract void onFail(int error);
}
