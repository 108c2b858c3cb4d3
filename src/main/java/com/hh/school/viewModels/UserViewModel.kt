/*
 * Wraps the user endpoints of UserApi for the UI. Each public method sets its own loading flag to
 * true and enqueues an asynchronous Retrofit call. The callback then clears that flag, shows the
 * server message and, when errCode is 0, updates the shared Profile object. Login takes two steps:
 * login or oauth stores the returned token in Profile.token and then calls getProfile, and only a
 * successful profile fetch sets isLogin. Logout clears Profile.info and Profile.token and raises
 * isLogout. Observers watch the MutableLiveData fields, and values are written with .value, so the
 * callbacks must run on the main thread.
 */
package com.hh.school.viewModels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.hh.school.apis.UserApi
import com.hh.school.common.Util
import com.hh.school.config.Profile
import com.hh.school.http.Network
import com.hh.school.models.BaseModel
import com.hh.school.models.TokenModel
import com.hh.school.models.UserModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserViewModel : ViewModel() {
    /**
     * One service instance is built per ViewModel and shared by every request below.
     */
    private val request: UserApi = Network.service.create(UserApi::class.java)
    /**
     * Only getProfile writes this, and only ever to true; logout does not set it back to false.
     */
    var isLogin: MutableLiveData<Boolean> = MutableLiveData(false)
    var isLogout: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * isLoading serves updateProfile only; each flag below belongs to one method.
     */
    var isLoading: MutableLiveData<Boolean> = MutableLiveData(false)
    var isOauthLoginLoading: MutableLiveData<Boolean> = MutableLiveData(false)
    var isSmsLoginLoading: MutableLiveData<Boolean> = MutableLiveData(false)
    var isLogoutLoading: MutableLiveData<Boolean> = MutableLiveData(false)
    var isCodeLoading: MutableLiveData<Boolean> = MutableLiveData(false)

    // 获取个人信息
    fun getProfile() {
        request.getProfile().enqueue(object : Callback<BaseModel<UserModel>> {
            override fun onResponse(
                call: Call<BaseModel<UserModel>>,
                response: Response<BaseModel<UserModel>>
            ) {
                println("profile api get")
                // A null body, such as one from a non-2xx HTTP status, is skipped silently, as is
                // any errCode other than 0 or a missing data field.
                response.body()?.let {
                    if (it.errCode == 0) {
                        it.data?.let {
                            // Profile.info is stored before isLogin fires, so observers reacting
                            // to isLogin already find the user data in Profile.
                            Profile.info = it
                            Profile.setIsLogin(true)
                            isLogin.value = true
                        }
                    }
                }
            }

            // A failure only logs, and isLogin keeps its previous value.
            override fun onFailure(call: Call<BaseModel<UserModel>>, t: Throwable) {
                t.printStackTrace()
                println("profile api error")
            }
        })
    }

    // 更新个人信息
    // id 用户ID, name 真实姓名,nickname, avatar, face
    fun updateProfile(id: Int, name: String, nickname: String, avatar: String, face: String) {
        // The flag is cleared in both onResponse and onFailure, so the spinner stops whether or
        // not the request reaches the server.
        isLoading.value = true
        request.updateProfile(id, name, nickname, avatar, face)
            .enqueue(object : Callback<BaseModel<Any?>> {
                override fun onResponse(
                    call: Call<BaseModel<Any?>>,
                    response: Response<BaseModel<Any?>>
                ) {
                    println("update api get")
                    isLoading.value = false
                    response.body()?.let {
                        // The message is shown unconditionally here, even when empty, unlike
                        // oauth, login and logout, which skip an empty msg.
                        Util.toast(it.msg)
                        if (it.errCode == 0) {
                            // The local copy is updated only on success and only if a profile was
                            // already loaded; it takes the values that were sent, not values read
                            // back from the server.
                            Profile.info?.let { info ->
                                // 修改用户信息
                                info.name = name
                                info.nickname = nickname
                                info.avatar = avatar
                                info.face = face
                                Profile.info = info
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<BaseModel<Any?>>, t: Throwable) {
                    println("update api error")
                    isLoading.value = false
                }
            })
    }

    // 获取登录验证码
    fun getCode(phone: String) {
        isCodeLoading.value = true
        request.getCode(phone).enqueue(object : Callback<BaseModel<Any?>> {
            override fun onResponse(
                call: Call<BaseModel<Any?>>,
                response: Response<BaseModel<Any?>>
            ) {
                println("code api get")
                isCodeLoading.value = false
                response.body()?.let {
                    // Only the message is used; no data is read and no flag records that a code
                    // was sent.
                    Util.toast(it.msg)
                }
            }

            override fun onFailure(call: Call<BaseModel<Any?>>, t: Throwable) {
                println("code api error")
                isCodeLoading.value = false
            }
        })
    }

    // 授权登录
    fun oauth(phone: String, token: String) {
        isOauthLoginLoading.value = true
        request.oauth(phone, token).enqueue(object : Callback<BaseModel<TokenModel>> {
            override fun onResponse(
                call: Call<BaseModel<TokenModel>>,
                response: Response<BaseModel<TokenModel>>
            ) {
                println("oauth api get")
                isOauthLoginLoading.value = false
                response.body()?.let {
                    // Empty messages are not toasted; a failure reason still reaches the user
                    // through msg if the server sends one.
                    if (it.msg != "") {
                        Util.toast(it.msg)
                    }
                    if (it.errCode == 0) {
                        // The token is saved first, then getProfile starts a second request;
                        // isLogin becomes true only if that request also succeeds.
                        it.data?.let { data ->
                            Profile.token = data.token
                            getProfile()
                        }
                    }
                }
            }

            override fun onFailure(call: Call<BaseModel<TokenModel>>, t: Throwable) {
                // On failure the flag is cleared but no toast appears; the user only sees the
                // spinner stop.
                isOauthLoginLoading.value = false
                t.printStackTrace()
                println("oauth api error")
            }
        })
    }

    // 短信登录
    // code: 验证码
    fun login(phone: String, code: String) {
        isSmsLoginLoading.value = true
        request.login(phone, code).enqueue(object : Callback<BaseModel<TokenModel>> {
            override fun onResponse(
                call: Call<BaseModel<TokenModel>>,
                response: Response<BaseModel<TokenModel>>
            ) {
                println("login api get")
                isSmsLoginLoading.value = false
                response.body()?.let {
                    if (it.msg != "") {
                        Util.toast(it.msg)
                    }
                    if (it.errCode == 0) {
                        // This is the same two-step flow as oauth: the SMS code is exchanged for a
                        // token, which is stored before the profile is fetched.
                        it.data?.let { data ->
                            Profile.token = data.token
                            getProfile()
                        }
                    }
                }
            }

            override fun onFailure(call: Call<BaseModel<TokenModel>>, t: Throwable) {
                isSmsLoginLoading.value = false
                t.printStackTrace()
                println("login api error")
            }
        })
    }

    // 退出登录
    fun logout() {
        isLogoutLoading.value = true
        request.logout().enqueue(object : Callback<BaseModel<Any?>> {
            override fun onResponse(
                call: Call<BaseModel<Any?>>,
                response: Response<BaseModel<Any?>>
            ) {
                println("logout api get")
                isLogoutLoading.value = false
                response.body()?.let {
                    if (it.msg != "") {
                        Util.toast(it.msg)
                    }
                    if (it.errCode == 0) {
                        // The local session is cleared only when the server confirms logout; on
                        // any failure the token and profile stay in place.
                        Profile.info = null
                        Profile.token = ""
                        Profile.setIsLogin(false)
                        // isLogout is only ever set to true in this class.
                        isLogout.value = true
                    }
                }
            }

            override fun onFailure(call: Call<BaseModel<Any?>>, t: Throwable) {
                println("logout api error")
                isLogoutLoading.value = false
            }
        })
    }
}
