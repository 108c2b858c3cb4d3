/*
 * Delivers the motor direction setting as an int, or an error code.
 */
package com.dradenex.sdk.callback;

public abstract class MotorDirectionCallBack {
    public abstract void onSuccess(int type);

    public abstract void onFail(int error);
}
