// Stand-in for the phone-number auth service's SDK (a sign-in service, not to be had here).
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String errorMsg);
}
