/*
 * Receives WeChat SDK callbacks: onCreate hands the launching intent to the shared API, which
 * calls onReq or onResp on this handler. Each callback finishes the activity; onResp first
 * forwards a successful mini program launch's non-empty extMsg to the shared view model.
 */
package com.hh.school.wxapi

import android.app.Activity
import android.os.Bundle
import com.hh.school.common.Wxapi
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Wxapi.getApi().handleIntent(intent,this)
    }

    override fun onReq(req: BaseReq) {
        println("req callback")
        finish()
    }

    override fun onResp(resp: BaseResp) {
        println("resp callback")

        // Successful response to launching a WeChat mini program: pass its extMsg on
        if(resp.errCode == BaseResp.ErrCode.ERR_OK && resp.type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM && (resp as WXLaunchMiniProgram.Resp).extMsg != ""){
            // The cast inside the condition smart-casts resp, so extMsg is read here without
            // casting again.
            Wxapi.wechatViewModel.setExtMsg(resp.extMsg)
        }

        finish()
    }

}
