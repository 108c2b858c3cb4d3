/*
 * Fetches a short list of adverts for an institution and publishes it through LiveData. getList
 * enqueues one Retrofit call, and its callback replaces list only when the body decodes, errCode
 * is 0 and data is present, so a failed or rejected call leaves the previous list on screen.
 */
package com.hh.school.viewModels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.hh.school.apis.AdvApi
import com.hh.school.http.Network
import com.hh.school.models.AdvListModel
import com.hh.school.models.AdvModel
import com.hh.school.models.BaseModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AdvViewModel : ViewModel() {
    private var request: AdvApi = Network.service.create(AdvApi::class.java)

    var list = MutableLiveData(emptyList<AdvModel>())

    fun getList(institutionId: Int = 0) {
        request.getList(institutionId, 1, 10, 1).enqueue(object : Callback<BaseModel<AdvListModel>> {
            override fun onResponse(call: Call<BaseModel<AdvListModel>>, response: Response<BaseModel<AdvListModel>>) {
                println("adv list api get")
                response.body()?.run {
                    // Any nonzero errCode or null data is dropped without a log line.
                    if (this.errCode == 0) data?.also { list.value = it.data }
                }
            }

            override fun onFailure(call: Call<BaseModel<AdvListModel>>, t: Throwable) {
                t.printStackTrace()
                println("adv list api error")
            }
        })
    }
}
