/*
 * Callbacks for a firmware update's connection, header acceptance, progress, completion, failure
 * and log messages.
 */
package com.talnevik.bleoad;

public interface IOtaListener {
    void onOtaRequeSuccess();

    void onConnected();

    void onDisconnect();

    void onComplete();

    void onUpdataProgress(float percent);

    void transFailed();

    void logPrint(String msg);

}
