/*
 * Asks the version endpoint for the latest Android release and publishes its description, download
 * url and force flag as LiveData. It then compares the server's major, minor and revision numbers
 * with the installed app's version name to decide isUpgrade. The comparison is ordered part by
 * part, so a higher major wins regardless of minor or revision, and minor is consulted only when
 * the majors match.
 */
package com.hh.school.viewModels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.blankj.utilcode.util.AppUtils
import com.hh.school.apis.VersionApi
import com.hh.school.http.Network
import com.hh.school.models.BaseModel
import com.hh.school.models.VersionModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VersionViewModel : ViewModel() {
    private val request: VersionApi = Network.service.create(VersionApi::class.java)
    /**
     * This is only ever set to true below; a response that is not newer leaves it at its previous
     * value.
     */
    var isUpgrade: MutableLiveData<Boolean> = MutableLiveData(false)
    var description: MutableLiveData<String> = MutableLiveData("")
    var url: MutableLiveData<String> = MutableLiveData("")
    var isForce: MutableLiveData<Boolean> = MutableLiveData(false)

    // 获取版本
    fun checkVersion(userId: Int = 0) {
        // userId defaults to 0, and the callback acts only on errCode 0 with non-null data.
        request.getList(userId, "android").enqueue(object : Callback<BaseModel<VersionModel>> {
            override fun onResponse(
                call: Call<BaseModel<VersionModel>>,
                response: Response<BaseModel<VersionModel>>
            ) {
                println("version api get")
                response.body()?.let {
                    if (it.errCode == 0) {
                        it.data?.let { data ->
                            description.value = data.description ?: ""
                            url.value = data.url
                            isForce.value = data.is_force
                            // The version name is split on dots and its first three parts are
                            // parsed as integers, so "2.1.5" gives 2, 1 and 5.
                            val currentVersion = AppUtils.getAppVersionName().split(".")
                            // Example: server 2.3.0 against app 2.1.5 has equal majors and 3 > 1,
                            // so the second branch sets isUpgrade; server 2.1.5 against app 2.1.5
                            // matches no branch.
                            if (data.major_version > currentVersion[0].toInt()) {
                                isUpgrade.value = true
                            } else if (data.major_version == currentVersion[0].toInt() &&
                                data.minor_version > currentVersion[1].toInt()) {
                                isUpgrade.value = true
                            } else if (data.major_version == currentVersion[0].toInt() &&
                                data.minor_version == currentVersion[1].toInt() &&
                                data.revision > currentVersion[2].toInt()) {
                                isUpgrade.value = true
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<BaseModel<VersionModel>>, t: Throwable) {
                t.printStackTrace()
                println("version api error")
            }
        })
    }

}
