/*
 * Wraps a TI OAD client behind one shared instance so callers can start a firmware update on a
 * device by MAC address and image stream, then abort it or disconnect. hxOadStart builds a fresh
 * client and registers a progress callback that re-posts each progress value and selected status
 * changes onto the main thread as IOtaListener calls. The client reference is shared state:
 * abortProgramming clears it, after which disconnect and abort calls do nothing until hxOadStart
 * runs again.
 */
package com.talnevik.bleoad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talnevik.bleoad.ti.TIOADEoadClient;
import com.talnevik.bleoad.ti.TIOADEoadClientProgressCallback;
import com.talnevik.bleoad.ti.TIOADEoadDefinitions;

import java.io.InputStream;

public class BleOadHelper {

    private static final String TAG = "BleOadHelper";
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same client field.
     */
    private static BleOadHelper instance = new BleOadHelper();
    private TIOADEoadClient tioadEoadClient;

    private BleOadHelper() {
    }

    public static BleOadHelper getInstance() {
        return instance;
    }

    /**
     * Bound to the main looper, so every listener call posted below runs on the UI thread
     * whichever thread the OAD client reports from.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    public void hxOadStart(String mac, Context context, InputStream inputStream, final IOtaListener iOtaListener) {
        Log.d(TAG, "oadMain() called with: mac = [" + mac + "], context = [" + context + "], inputStream = [" + inputStream + "]");
        // Each call replaces any earlier client without aborting it; the status task below reads
        // this field when it runs, so it acts on whichever client is current at that moment.
        tioadEoadClient = new TIOADEoadClient(context);
        tioadEoadClient.initializeTIOADEoadProgrammingOnDevice(mac, inputStream, new TIOADEoadClientProgressCallback() {
            @Override
            public void oadProgressUpdate(final float percent, int currentBlock) {
                // This log runs on the reporting thread; only the listener call is moved to the
                // main thread.
                Log.e(TAG, "oadProgressUpdate: " + percent);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        iOtaListener.onUpdataProgress(percent);
                    }
                });
            }

            @Override
            public void oadStatusUpdate(final TIOADEoadDefinitions.oadStatusEnumeration status) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "oadStatusUpdate() called with: status = [" + status + "]");
                        // These are independent checks on six distinct statuses, so at most one
                        // branch fires per status and any other status is ignored.
                        if (status == TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientReady) {
                            iOtaListener.onConnected();
                        }
                        // A file rejected for this device is reported as a disconnect plus a log
                        // message, not as a transfer failure.
                        if (status == TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientFileIsNotForDevice) {
                            iOtaListener.onDisconnect();
                            iOtaListener.logPrint("Failure in firmware file");
                        }
                        if (status == TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientHeaderOK) {
                            iOtaListener.onOtaRequeSuccess();
                        }
                        if (status == TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientCompleteFeedbackOK) {
                            iOtaListener.onComplete();
                        }
                        if (status == TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientCompleteDeviceDisconnectedDuringProgramming) {
                            iOtaListener.onDisconnect();
                        }
                        // A failed transfer also drops the device link; the null check covers an
                        // abortProgramming that ran before this posted task.
                        if (status == TIOADEoadDefinitions.oadStatusEnumeration.tiOADClientImageTransferFailed) {
                            iOtaListener.transFailed();
                            if (tioadEoadClient != null) {
                                tioadEoadClient.disConnectDevice();
                            }
                        }
                    }
                });
            }
        });
    }

    public void abortProgramming() {
        if (tioadEoadClient != null) {
            tioadEoadClient.abortProgramming();
            // Clearing the field turns later disconnect and abort calls into no-ops until the next
            // hxOadStart.
            tioadEoadClient = null;
        }
    }

    public void disConnectDevice() {
        if (tioadEoadClient != null) {
            tioadEoadClient.disConnectDevice();
        }
    }


}
