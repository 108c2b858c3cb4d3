/*
 * Delivers five long offline-card replacement time values in one call, or an error code.
 */
package com.dradenex.sdk.callback;

public abstract class OfflineCardReplaceTimeCallBack {
    public abstract void onSuccess(long firstBegin, long firstEnd, long afterFirstBegin, long afterFirstEnd, long afterSecondBegin);

    public abstract void onFail(int error);
}
