package app.lock.protocol;

import android.bluetooth.le.ScanResult;
import android.util.Log;

/**
 * 功能：日志
 */
public final class Logger {
    private static final String TAG = "YYNLock";

    private Logger() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(int value) {
        Log.d(TAG, String.valueOf(value));
    }

    public static void log(ScanResult result) {
        Log.d(TAG, result.getDevice().getAddress() + " rssi " + result.getRssi());
    }
}
