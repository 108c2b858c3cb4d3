package com.dradenex.sdk.callback;

/**
 * onComplete can report false, so failure may arrive there, not only onFail.
 */
public abstract class UpgradeCallBack {
    //阶段回调

    //解压中
    public abstract void onUnzip();

    /**
     * 升级中
     *
     * @param current 当前进度
     * @param total   全部进度
     */
    public abstract void onUpdating(int current, int total);

    //完成升级
    public abstract void onComplete(boolean isSuccess);


    /**
     * 错误回调
     */
    public abstract void onFail(int error);

}
