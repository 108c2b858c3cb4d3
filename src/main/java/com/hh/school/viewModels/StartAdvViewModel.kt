/*
 * Fetches the start advertisement list with one fixed request and publishes the result through
 * LiveData. getList enqueues the call, and Retrofit runs the callback later. When the body has
 * errCode 0 and data, list gets the returned items and pageCount gets their number. Any other
 * answer, and any failure, leaves both values unchanged, so list stays empty and pageCount stays 1
 * until a good reply arrives.
 */
package com.hh.school.viewModels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.hh.school.apis.StartAdvApi
import com.hh.school.http.Network
import com.hh.school.models.BaseModel
import com.hh.school.models.StartAdvListModel
import com.hh.school.models.StartAdvModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StartAdvViewModel : ViewModel() {
    private var request: StartAdvApi = Network.service.create(
        StartAdvApi::class.java
    )

    var list = MutableLiveData<List<StartAdvModel>>(emptyList())
    var pageCount = MutableLiveData(1)

    fun getList() {
        request.getList(1,10,1)
            .enqueue(object : Callback<BaseModel<StartAdvListModel>> {
                override fun onResponse(
                    call: Call<BaseModel<StartAdvListModel>>,
                    response: Response<BaseModel<StartAdvListModel>>
                ) {
                    println("startAdv list api get")

                    val res = response.body()

                    if (res?.errCode == 0) {
                        res.data?.let {
                            list.value = it.data
                            // This is the count of items, not of pages: three ads give 3.
                            pageCount.value = it.data.size
                        }
                    }
                }

                override fun onFailure(call: Call<BaseModel<StartAdvListModel>>, t: Throwable) {
                    t.printStackTrace()
                    println("startAdv list api error")
                }
            })
    }
}
