/*
 * Connection events with no arguments: one method for connect and one for disconnect.
 */
package com.dradenex.sdk.callback;

public abstract class ConnectCallBack {

    public abstract void onConnect();

    public abstract void onDisconnect();
}
