/*
 * Receives found YYNDevice objects through onBleScanResult, and scan failures as an int error
 * code.
 */
package com.dradenex.sdk.callback;

import com.dradenex.sdk.entity.YYNDevice;

public abstract class BleScanCallBack {
    /**
     * 找到的设备
     */
    public abstract void onBleScanResult(YYNDevice yynDevice);

    /**
     * 错误回调
     */
    public abstract void onBleScanFailed(int error);
}
