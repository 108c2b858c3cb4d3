/*
 * Delivers passage mode as an active flag, week and status lists, and begin and end strings, or an
 * error.
 */
package com.dradenex.sdk.callback;

import java.util.List;

public abstract class PassageModeCallBack {
    public abstract void onSuccess(int isActive, List<Integer> weekList, List<Integer> statusList, String beginTime, String endTime);

    public abstract void onFail(int error);
}
