/*
 * Runs the lock, card, password and sign-in actions for the lock screens, sending each request
 * through one LockApi instance and reporting back through LiveData. Each request method raises its
 * own loading flag (lockPower and the two key-record methods have none), enqueues a Retrofit call,
 * and lowers the flag in both onResponse and onFailure. A reply with errCode 0 is acted on by
 * handing off to Lock, filling a LiveData value or launching a WeChat mini program; other codes
 * are shown as a toast. Card removal is a chain: cardDelete fetches the card list, then either
 * goes straight to lockCancel or hands the list to Lock.multiDeleteCard. The callbacks set
 * LiveData through .value, so they must run on the main thread.
 */
package com.hh.school.viewModels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.blankj.utilcode.constant.TimeConstants
import com.blankj.utilcode.util.ConvertUtils
import com.hh.school.apis.LockApi
import com.hh.school.common.Lock
import com.hh.school.common.Util
import com.hh.school.common.Wxapi
import com.hh.school.config.Profile
import com.hh.school.http.Network
import com.hh.school.models.BaseModel
import com.hh.school.models.LockCardListModel
import com.hh.school.models.LockCardModel
import com.hh.school.models.LockModel
import com.hh.school.models.LockPasswordModel
import com.hh.school.models.LockSignModel
import com.hh.school.models.UserLockModel
import com.hh.school.models.UserLockUpdateModel
import com.hh.school.views.components.takePhotoState
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.jetbrains.annotations.Nullable
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LockViewModel : ViewModel() {
    /**
     * Created once per ViewModel from the shared Network.service, and used by every request method
     * below.
     */
    private var request: LockApi = Network.service.create(LockApi::class.java)

    /**
     * Each flag drives one spinner. isSignLoading is shared by signCheck and sign. isDeleteLoading
     * is also lowered by lockCancel. The fields are vars, so assigning a new MutableLiveData would
     * leave existing observers on the old object.
     */
    var isAppLoading = MutableLiveData(false)
    var isPwdLoading = MutableLiveData(false)
    var isCardLoading = MutableLiveData(false)
    var isSignLoading = MutableLiveData(false)
    var isDeleteLoading = MutableLiveData(false)
    var isCancelLoading = MutableLiveData(false)
    var isLocationLoading = MutableLiveData(false)

    /**
     * Holds the last password fetched by passwordUnlock. It is cleared before each request, so it
     * stays empty when the request fails or the server refuses.
     */
    var password = MutableLiveData("")

    // 是否可以签到
    var canSign = MutableLiveData(false)

    /**
     * Only records whether a location lookup is in progress; it sends no request.
     */
    fun location(isLoading: Boolean = false) {
        isLocationLoading.value = isLoading
    }

    // APP解锁
    fun appUnlock(userId: Int = 0, lock: LockModel) {
        // Lowered again in both callbacks, so the spinner stops whatever the outcome.
        isAppLoading.value = true

        // 请求服务器接口
        request.unlock(userId, lock.id).enqueue(object : Callback<BaseModel<Nullable>> {
            override fun onResponse(call: Call<BaseModel<Nullable>>, response: Response<BaseModel<Nullable>>) {
                println("unlock api get")
                isAppLoading.value = false

                // Retrofit gives a null body for a non-2xx status, and then nothing happens beyond
                // stopping the spinner, not even a toast.
                response.body()?.let {
                    if (it.errCode == 0) { // 成功
                        // The local unlock through Lock runs only after the server approves it.
                        Lock.unlock(lock)
                    } else {
                        Util.toast(it.msg)
                    }
                }
            }

            override fun onFailure(call: Call<BaseModel<Nullable>>, t: Throwable) {
                t.printStackTrace()
                isAppLoading.value = false
                println("unlock api error")
            }
        })
    }

    // 密码开锁
    fun passwordUnlock(userId: Int = 0, lockId: Int = 0) {
        isPwdLoading.value = true
        // Cleared here, not in the callbacks, so observers see an empty password while the request
        // is pending.
        password.value = ""

        // 请求服务器接口
        request.lockSingleKey(userId, lockId).enqueue(object : Callback<BaseModel<LockPasswordModel>> {
            override fun onResponse(call: Call<BaseModel<LockPasswordModel>>, response: Response<BaseModel<LockPasswordModel>>) {
                println("password api get")
                isPwdLoading.value = false

                response.body()?.let {
                    if (it.errCode == 0) { // 成功
                        // An errCode of 0 with null data leaves the password empty and shows no
                        // toast.
                        it.data?.let{
                            password.value = it.password
                        }
                    } else {
                        Util.toast(it.msg)
                    }
                }
            }

            override fun onFailure(call: Call<BaseModel<LockPasswordModel>>, t: Throwable) {
                t.printStackTrace()
                isPwdLoading.value = false
                println("password api error")
            }
        })
    }

    // 判断用户是否需要添加卡
    fun cardUnlock(userId: Int = 0, lock: LockModel) {
        isCardLoading.value = true

        // 请求服务器接口
        request.checkPhysicsUnlock(userId, lock.id, "card").enqueue(object : Callback<BaseModel<LockCardModel>> {
            override fun onResponse(call: Call<BaseModel<LockCardModel>>, response: Response<BaseModel<LockCardModel>>) {
                println("card api get")
                isCardLoading.value = false

                response.body()?.let {
                    // Current time in whole seconds, which is the unit both card validity bounds
                    // use.
                    val now = ConvertUtils.millis2TimeSpan(System.currentTimeMillis(), TimeConstants.SEC)
                    // Profile.info must already be loaded, or the !! throws inside the callback.
                    // When the institution or its lock_key_days is null, the card is valid from
                    // now until now.
                    val days = Profile.info!!.institution?.lock_key_days
                    val end = if (days != null) {
                        // Example: with lock_key_days of 30, end = now + 30 × 86400 = now +
                        // 2,592,000 seconds.
                        now + days.toInt() * 86400
                    } else {
                        now
                    }
                    // errCode 0 means the user has no card on this lock yet, so one is added under
                    // the returned key_group_id. 40001 means a card exists, so it is updated
                    // through its lock_key_id. Missing data, or a missing key_group_id in the add
                    // case, throws at the !!.
                    when (it.errCode) {
                        0 -> {
                            // 添加卡
                            Lock.addCard(userId, lock, it.data!!.card_no, it.data!!.key_group_id!!, now, end)
                        }
                        40001 -> {
                            // 更新卡
                            Lock.updateCard(userId, lock, it.data!!.card_no, it.data!!.lock_key_id, now, end)
                        }
                        else -> {
                            Util.toast(it.msg)
                        }
                    }
                }
            }

            override fun onFailure(call: Call<BaseModel<LockCardModel>>, t: Throwable) {
                t.printStackTrace()
                isCardLoading.value = false
                println("card api error")
            }
        })
    }

    // 获取已添加的所有卡号
    fun cardDelete(userId: Int, userLock: UserLockModel, lockViewModel: LockViewModel, userLockViewModel: UserLockViewModel) {
        // When the user lock has no lock, nothing is sent and no spinner starts.
        userLock.lock?.let { lock ->
            isDeleteLoading.value = true

            // 请求服务器接口
            request.bluetoothKeyRecordList(userId, lock.id, "card", 10, 1).enqueue(object : Callback<BaseModel<LockCardListModel>> {
                override fun onResponse(call: Call<BaseModel<LockCardListModel>>, response: Response<BaseModel<LockCardListModel>>) {
                    println("key list api get")
                    // Only a card list goes on to the deletion or the cancel, which clear the
                    // spinner themselves; any other answer clears it here.
                    if (response.body()?.let { it.errCode == 0 && it.data != null } != true) isDeleteLoading.value = false

                    response.body()?.let {
                        println(it.msg)

                        if (it.errCode == 0) { // 成功
                            // Only a list that is present and empty counts as having no cards. A
                            // null list falls through to the delete branch, where the let below
                            // then does nothing (the spinner was cleared above).
                            val isCardEmpty = it.data?.data?.isEmpty() == true

                            if (isCardEmpty) {
                                // 没有卡，直接取消
                                lockCancel(userLock, userLockViewModel)
                            } else {
                                // 走正常流程
                                it.data?.let { cardList ->
                                    // 删除所有卡
                                    Lock.multiDeleteCard(userLock, lockViewModel, userLockViewModel, cardList.data)
                                }
                            }
                        } else {
                            // The spinner was already lowered above for this non-zero errCode.
                            Util.toast(it.msg)
                        }
                    }
                }

                override fun onFailure(call: Call<BaseModel<LockCardListModel>>, t: Throwable) {
                    t.printStackTrace()
                    println("key list api error")
                    isDeleteLoading.value = false
                }
            })
        }
    }

    // 取消锁
    fun lockCancel(userLock: UserLockModel, viewModel: UserLockViewModel) {
        // Lowers the delete spinner raised by cardDelete, because this method is also called from
        // there when no cards remain. The cancel spinner then takes over.
        isDeleteLoading.value = false
        isCancelLoading.value = true

        // 请求服务器接口
        request.userLockUpdate(userLock.id, "confirm").enqueue(object : Callback<BaseModel<UserLockUpdateModel>> {
            override fun onResponse(call: Call<BaseModel<UserLockUpdateModel>>, response: Response<BaseModel<UserLockUpdateModel>>) {
                println("lock cancel api get")
                isCancelLoading.value = false

                response.body()?.let {
                    val data = it.data

                    // When the reply carries data, its status is written into the
                    // UserLockViewModel entry for this lock. A null lock_id skips that local
                    // update.
                    data?.let { form ->
                        // 更新状态
                        val confirmStatus = form.status
                        userLock.lock_id?.let { id ->
                            viewModel.update(id.toInt(), confirmStatus)
                        }
                    }

                    // 提示结果
                    Util.toast(it.msg)
                }
            }

            override fun onFailure(call: Call<BaseModel<UserLockUpdateModel>>, t: Throwable) {
                t.printStackTrace()
                println("lock cancel api error")
                isCancelLoading.value = false
            }
        })
    }

    // 锁电量
    fun lockPower(lock: LockModel, power: Int) {
        // 请求服务器接口
        request.lockPower(lock.id, power).enqueue(object : Callback<BaseModel<Nullable>> {
            // Fire-and-forget: there is no loading flag, and the result is only logged.
            override fun onResponse(call: Call<BaseModel<Nullable>>, response: Response<BaseModel<Nullable>>) {
                println("power api get")

                response.body()?.let {
                    println(it.msg)
                }
            }

            override fun onFailure(call: Call<BaseModel<Nullable>>, t: Throwable) {
                t.printStackTrace()
                println("power api error")
            }
        })
    }

    // 添加卡
    fun bluetoothKeyRecordAdd(userId: Int, lockId: Int, type: String, keyGroupId: Int, lockKeyId: Int,
                              cardNo: String, validStartTime: Long, validEndTime: Long) {
        // 请求服务器接口
        request.bluetoothKeyRecordAdd(userId, lockId, type, keyGroupId, lockKeyId,
            cardNo, validStartTime, validEndTime).enqueue(object : Callback<BaseModel<Nullable>> {
            // Like lockPower, there is no flag and only logging, so callers get no success signal.
            // The arguments go to the API in the order received.
            override fun onResponse(call: Call<BaseModel<Nullable>>, response: Response<BaseModel<Nullable>>) {
                println("key add api get")

                response.body()?.let {
                    println(it.msg)
                }
            }

            override fun onFailure(call: Call<BaseModel<Nullable>>, t: Throwable) {
                t.printStackTrace()
                println("key add api error")
            }
        })
    }

    // 更新卡
    fun bluetoothKeyRecordUpdate(userId: Int, lockId: Int, type: String, cardNo: String, lockKeyId: Int, validStartTime: Long, validEndTime: Long) {
        // 请求服务器接口
        request.bluetoothKeyRecordUpdate(userId, lockId, type, cardNo, lockKeyId, validStartTime, validEndTime).enqueue(object : Callback<BaseModel<Nullable>> {
            // The argument order differs from bluetoothKeyRecordAdd: cardNo comes before
            // lockKeyId, and there is no keyGroupId.
            override fun onResponse(call: Call<BaseModel<Nullable>>, response: Response<BaseModel<Nullable>>) {
                println("key update api get")

                response.body()?.let {
                    println(it.msg)
                }
            }

            override fun onFailure(call: Call<BaseModel<Nullable>>, t: Throwable) {
                t.printStackTrace()
                println("key update api error")
            }
        })
    }


    // 校验是否签到
    fun signCheck(userId: Int = 0) {
        isSignLoading.value = true
        // Reset so that canSign is true only when the latest check returned the "app" type.
        canSign.value = false

        // 请求服务器接口
        request.userSignRecordCheck(userId).enqueue(object : Callback<BaseModel<LockSignModel>> {
            override fun onResponse(call: Call<BaseModel<LockSignModel>>, response: Response<BaseModel<LockSignModel>>) {
                println("sign check api get")
                isSignLoading.value = false

                response.body()?.let {
                    if (it.errCode == 0) { // 成功
                        it.data?.let {
                            // "app" allows signing in the app and turns on the shared
                            // takePhotoState. "mp" opens a WeChat mini program, but only when
                            // appid, originalid and path are all non-empty; otherwise nothing
                            // happens. Any other type does nothing.
                            when (it.type) {
                                "app" -> {
                                    // 可以提交签到
                                    canSign.value = true

                                    // 允许拍照
                                    takePhotoState = true
                                }
                                "mp" -> {
                                    // 需要跳转小程序
                                    if (!it.appid.isNullOrEmpty() && !it.originalid.isNullOrEmpty() && !it.path.isNullOrEmpty()) {
                                        // 初始化Wx小程序接口
                                        val api: IWXAPI = Wxapi.init(it.appid!!)

                                        // 唤醒微信App
                                        val req = WXLaunchMiniProgram.Req()
                                        req.userName = it.originalid!! //拉起的小程序的username
                                        req.path = it.path!! //拉起小程序页面的路径
                                        // Targets the released build of the mini program. The
                                        // constant name is spelled as the WeChat SDK defines it.
                                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE

                                        // 跳转请求发射
                                        api.sendReq(req)
                                    }
                                }
                            }
                        }
                    } else {
                        // A refused check leaves canSign false, set at the start of the call.
                        Util.toast(it.msg)
                    }
                }
            }

            override fun onFailure(call: Call<BaseModel<LockSignModel>>, t: Throwable) {
                t.printStackTrace()
                isSignLoading.value = false
                println("sign check api error")
            }
        })
    }

    // 提交签到
    fun sign(userId: Int = 0, lockId: Int = 0, img: String = "") {
        // Shares the flag with signCheck and leaves canSign unchanged, so the screen decides what
        // follows a submission.
        isSignLoading.value = true

        // 请求服务器接口
        request.userSignRecordSign(userId, lockId, img).enqueue(object : Callback<BaseModel<Nullable>> {
            override fun onResponse(call: Call<BaseModel<Nullable>>, response: Response<BaseModel<Nullable>>) {
                println("sign api get")
                isSignLoading.value = false

                response.body()?.let {
                    // The server message is shown on success and refusal alike.
                    Util.toast(it.msg)
                }
            }

            override fun onFailure(call: Call<BaseModel<Nullable>>, t: Throwable) {
                t.printStackTrace()
                isSignLoading.value = false
                println("sign api error")
            }
        })
    }
}
