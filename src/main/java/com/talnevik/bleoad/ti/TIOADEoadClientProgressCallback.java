package com.talnevik.bleoad.ti;

/**
 * Events of a TI OAD image update, reported from the Bluetooth thread.
 */
public interface TIOADEoadClientProgressCallback {
    void oadProgressUpdate(float percent, int currentBlock);

    void oadStatusUpdate(TIOADEoadDefinitions.oadStatusEnumeration status);
}
