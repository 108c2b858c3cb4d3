/*
 * Delivers building, unit and floor as three ints, or an error code.
 */
package com.dradenex.sdk.callback;

public abstract class RoomInfoCallBack {
    public abstract void onSuccess(int building, int unit, int floor);

    public abstract void onFail(int error);
}
