/*
 * Delivers the firmware version as a String, or an int error code.
 */
package com.dradenex.sdk.callback;

public abstract class FirmwareVersionCallBack {
    public abstract void onSuccess(String version);

    public abstract void onFail(int error);
}
