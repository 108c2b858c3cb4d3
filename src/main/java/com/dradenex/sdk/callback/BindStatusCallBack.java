/*
 * Answers the bind query with a boolean through onQueryResult, or an error code.
 */
package com.dradenex.sdk.callback;

public abstract class BindStatusCallBack {

    public abstract void onQueryResult(boolean isBinding);

    public abstract void onFail(int error);
}
