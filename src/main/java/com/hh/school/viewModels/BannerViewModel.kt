/*
 * Loads banners for an institution and a banner type that defaults to "home", and exposes them
 * together with a count. The callback writes list and pageCount together, and only when errCode is
 * 0 and data is present. Failures are only logged.
 */
package com.hh.school.viewModels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.hh.school.apis.BannerApi
import com.hh.school.http.Network
import com.hh.school.models.BannerListModel
import com.hh.school.models.BannerModel
import com.hh.school.models.BaseModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BannerViewModel : ViewModel() {
    private var request: BannerApi = Network.service.create(BannerApi::class.java)

    var list = MutableLiveData(emptyList<BannerModel>())
    var pageCount = MutableLiveData(1)

    fun getList(institutionId: Int = 0, type: String = "home") {
        request.getList(institutionId, type, 1, 10, 1).enqueue(object : Callback<BaseModel<BannerListModel>> {
            override fun onResponse(call: Call<BaseModel<BannerListModel>>, response: Response<BaseModel<BannerListModel>>) {
                println("banner list api get")
                response.body()?.run {
                    if (this.errCode == 0) data?.also {
                        list.value = it.data
                        // pageCount follows the number of banners returned, so three banners give
                        // 3. An empty list gives 0, even though the initial value is 1.
                        pageCount.value = it.data.size
                    }
                }
            }

            override fun onFailure(call: Call<BaseModel<BannerListModel>>, t: Throwable) {
                t.printStackTrace()
                println("banner list api error")
            }
        })
    }
}
