/*
 * Events an OTA client reports: progress, connection changes, service binding, request success,
 * completion and log text.
 */
package com.talnevik.bleoad.bx;

public interface IBxotaListener {
    void onUpdataProgress(float percent);
    void onConnected();
    void onDisconnect();
    void logPrint(String msg);
    void onbindGattBXOTAService();
    void onOtaRequeSuccess();
    void onComplete();
}
