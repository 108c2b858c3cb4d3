/*
 * Delivers the lock's keys as a List of KeyData, or an error code.
 */
package com.dradenex.sdk.callback;

import com.dradenex.sdk.entity.KeyData;

import java.util.List;

public abstract class KeyListCallBack {
    public abstract void onSuccess(List<KeyData> keyDataList);

    public abstract void onFail(int error);
}
