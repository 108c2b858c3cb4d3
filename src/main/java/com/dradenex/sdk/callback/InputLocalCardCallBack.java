/*
 * Card enrollment events: start, success with the card string and keyId, or an error.
 */
package com.dradenex.sdk.callback;

public abstract class InputLocalCardCallBack {

    public abstract void onStart();

    public abstract void onSuccess(String card, int keyId);

    public abstract void onFail(int error);
}
