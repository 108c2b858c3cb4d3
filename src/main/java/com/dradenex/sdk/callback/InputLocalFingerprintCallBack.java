/*
 * Fingerprint enrollment events: start, progress as times, all and stage, success with keyId, or
 * an error code.
 */
package com.dradenex.sdk.callback;

public abstract class InputLocalFingerprintCallBack {
    public abstract void onStart();

    public abstract void onProcessing(int times, int all, int stage);

    public abstract void onSuccess(int keyId);

    public abstract void onFail(int error);
}
