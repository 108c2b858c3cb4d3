/*
 * Exposes a method that JavaScript in a WebView can call to open a WeChat mini program through the
 * WeChat SDK. It checks the string arguments, builds a launch request and sends it with the API
 * object obtained for the given app id.
 */
package com.hh.school.views.components

import android.webkit.JavascriptInterface
import com.hh.school.common.Wxapi
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram

public class OnJsInterface {
    /**
     * Only methods with this annotation can be called from page script once an instance is
     * registered on a WebView.
     */
    @JavascriptInterface
    fun NativeAppToWechatMiniProgram(
        appId: String = "",
        userName: String = "",
        path: String = "",
        miniProgramType: String = ""
    ) {
        // If any argument is empty, the method does nothing, with no error back to the caller.
        if (appId != "" && userName != "" && path != "" && miniProgramType != "") {
            // The API object is obtained per call, keyed by the appId passed from script.
            val api = Wxapi.init(appId)
            val req = WXLaunchMiniProgram.Req()
            req.userName = userName
            req.path = path
            // 2 = preview, 1 = test, 0 = release
            if (miniProgramType == "preview") {
                req.miniprogramType = 2
            } else if (miniProgramType == "test") {
                req.miniprogramType = 1
            } else {
                req.miniprogramType = 0
            }
            api.sendReq(req)
        }
    }
}
