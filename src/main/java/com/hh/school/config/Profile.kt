/*
 * Keeps session state in memory. Setting isAgree or token also writes it to App.dataSaver, which
 * opens that store on first use. Reads return only the in-memory field, and nothing here loads
 * saved values back.
 */
package com.hh.school.config

import androidx.lifecycle.MutableLiveData
import com.hh.school.models.UserModel

object Profile {
    @get:JvmName("getIsAgree")
    @set:JvmName("setIsAgree")
    var isAgree: Boolean = false
        get() = field
        set(value) {
            // Saved before the field changes, so if saving throws, the in-memory value keeps its
            // old state.
            App.dataSaver.saveData("IS_AGREE", value)
            field = value
        }

    var token: String = ""
        get() = field
        set(value) {
            App.dataSaver.saveData("TOKEN", value)
            field = value
        }

    var isLogin: MutableLiveData<Boolean> = MutableLiveData(false)
        get() = field

    fun setIsLogin(value: Boolean) {
        // postValue hands the value to the main thread later, so isLogin.value read right after
        // this call may still be the old one.
        isLogin.postValue(value)
    }

    var info : UserModel? = null

}
