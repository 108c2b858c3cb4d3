/*
 * Reports an added online key's int keyId, or an int error code.
 */
package com.dradenex.sdk.callback;

public abstract class AddOnlineKeyCallBack {

    public abstract void onSuccess(int keyId);

    public abstract void onFail(int error);
}
