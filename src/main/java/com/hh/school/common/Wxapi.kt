/*
 * Holds one shared WeChat SDK IWXAPI instance, which init creates and registers with an appId.
 * getApi returns it and throws if init has not run yet.
 */
package com.hh.school.common

import com.blankj.utilcode.util.ActivityUtils
import com.hh.school.viewModels.WechatViewModel
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object Wxapi {

    private var storedApi: IWXAPI? = null

    /**
     * 使用 appId 创建并注册 IWXAPI 对象
     */
    fun init(appId: String): IWXAPI {
        // Uses the top activity's application context, so an activity must be on screen when init
        // is called.
        storedApi = WXAPIFactory
            .createWXAPI(
                ActivityUtils.getTopActivity().applicationContext,
                appId, true
            )
        storedApi!!.registerApp(appId)

        return storedApi!!
    }

    /**
     * 获取 IWXAPI 对象
     */
    fun getApi(): IWXAPI {
        return storedApi!!
    }

    /**
     * Wechat ViewModel 对象
     */
    val wechatViewModel: WechatViewModel = WechatViewModel()

}
