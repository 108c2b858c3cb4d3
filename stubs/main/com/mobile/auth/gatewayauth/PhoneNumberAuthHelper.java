// Stand-in for the phone-number auth service's SDK (a sign-in service, not to be had here):
// with SDK info set it answers getVerifyToken with code 600000 and a fresh one-time token, the
// JSON the service itself sends; without it, a failure.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import java.util.UUID;

public class PhoneNumberAuthHelper {
    private static PhoneNumberAuthHelper instance;
    private TokenResultListener listener;
    private String sdkInfo;

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) instance = new PhoneNumberAuthHelper();
        instance.listener = listener;
        return instance;
    }

    public void setAuthSDKInfo(String info) {
        sdkInfo = info;
    }

    public void checkEnvAvailable(int type) {
    }

    public void accelerateVerify(int timeout, PreLoginResultListener listener) {
        if (sdkInfo == null) listener.onTokenFailed("stand-in", "no SDK info");
        else listener.onTokenSuccess("stand-in");
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void getVerifyToken(int timeout) {
        if (sdkInfo == null) {
            listener.onTokenFailed("{\"code\":\"600011\",\"msg\":\"no SDK info\",\"token\":null}");
        } else {
            listener.onTokenSuccess("{\"code\":\"600000\",\"msg\":\"ok\",\"token\":\"" + UUID.randomUUID() + "\"}");
        }
    }
}
