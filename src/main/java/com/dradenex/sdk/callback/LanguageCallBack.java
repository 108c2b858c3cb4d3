/*
 * Delivers the lock's language setting as an int, or an error code.
 */
package com.dradenex.sdk.callback;

public abstract class LanguageCallBack {
    public abstract void onSuccess(int language);

    public abstract void onFail(int error);
}
