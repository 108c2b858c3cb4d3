/*
 * Returns auth, content and signal together in setAuthInfo's argument order, or an error.
 */
package com.dradenex.sdk.callback;

public abstract class AuthInfoCallBack {
    public abstract void onSuccess(String auth, String content, int signal);

    public abstract void onFail(int error);
}
