/*
 * Obtains a carrier verification token for a phone number and hands that number and token to the
 * user view model's oauth call. getInstance builds and configures the helper only once, and it
 * must run before verify, because verify does nothing while the helper is null. verify stores the
 * phone in a field that the shared listener reads when the token arrives; a failure is parsed from
 * the same JSON model and shown as a toast.
 */
package com.hh.school.common

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.hh.school.models.ATAuthResponseModel
import com.hh.school.viewModels.UserViewModel
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.PreLoginResultListener
import com.mobile.auth.gatewayauth.TokenResultListener

class ATAuth constructor(val viewModel: UserViewModel) {
    /**
     * Null until init runs; getInstance checks this to configure the helper only once per ATAuth
     * object.
     */
    private var mPhoneNumberAuthHelper: PhoneNumberAuthHelper? = null

    /**
     * Read later in the asynchronous success callback, so a second verify before the first result
     * arrives would send the newer number.
     */
    private var phone: String = ""

    private val mVerifyListener = object : TokenResultListener {

        override fun onTokenSuccess(s: String) {
            val model = GsonUtils.fromJson(s, ATAuthResponseModel::class.java)
            // Only this response code leads to the oauth call; any other code in a success
            // callback is ignored without feedback.
            if (model.code == "600000") {
                viewModel.oauth(phone, model.token!!)
            }
        }

        override fun onTokenFailed(s: String) {
            val model = GsonUtils.fromJson(s, ATAuthResponseModel::class.java)
            Util.toast(model.msg)
        }

    }

    private fun init() {
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(
            ActivityUtils.getTopActivity().applicationContext,
            mVerifyListener
        )

        // Sets the SDK info, checks the environment and starts pre-fetching a number; the result
        // of the speed-up call is only printed.
        mPhoneNumberAuthHelper?.let {
            it.setAuthSDKInfo("AUTH_SDK_SECRET_PLACEHOLDER")
            // 1: number verification service type
            it.checkEnvAvailable(1)
            //加速取号,建议在设置完认证信息后调用，如果是two模式，最好在调用之前判断好数据网络是否开启
            it.accelerateVerify(5000, object : PreLoginResultListener {
                override fun onTokenSuccess(vendor: String) {
                    //加速成功
                    println("加速成功")
                }

                override fun onTokenFailed(vendor: String, errorMsg: String) {
                    // 加速失败
                    println("加速失败")
                }
            })
        }
    }

    /**
     * Returns this same object, not a new one; later calls keep the helper that already exists.
     */
    fun getInstance(): ATAuth {
        if (mPhoneNumberAuthHelper == null) {
            init()
        }
        return this
    }

    fun verify(phone: String) {
        this.phone = phone

        // Re-attaches the shared listener before each token request.
        mPhoneNumberAuthHelper?.let {
            it.setAuthListener(mVerifyListener)
            it.getVerifyToken(5000)
        }
    }
}
