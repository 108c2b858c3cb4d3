/*
 * Delivers operation records as a List of RecordBean, or an int error code.
 */
package com.dradenex.sdk.callback;

import com.dradenex.sdk.entity.RecordBean;

import java.util.List;

public abstract class OperateRecordCallBack {

    public abstract void onSuccess(List<RecordBean> operateRecords);

    public abstract void onFail(int error);
}
