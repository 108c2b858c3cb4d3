/*
 * Loads the columns of an institution, optionally filtered by category, and works out how many
 * pages of eight a pager needs. One call fetches the whole set. The callback then sets list,
 * pageCount and total in that order, and only when errCode is 0 and data is present. Failures are
 * only logged.
 */
package com.hh.school.viewModels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.hh.school.apis.ColumnApi
import com.hh.school.http.Network
import com.hh.school.models.BaseModel
import com.hh.school.models.ColumnListModel
import com.hh.school.models.ColumnModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlin.math.ceil

class ColumnViewModel : ViewModel() {
    private var request: ColumnApi = Network.service.create(ColumnApi::class.java)

    var list = MutableLiveData(emptyList<ColumnModel>())
    var total = MutableLiveData(0)

    var pageCount = MutableLiveData(1)

    fun getList(institutionId: Int = 0, categoryId: Int = 0) {
        request.getList(
            institutionId,
            categoryId,
            1,
            999,
            1,
        ).enqueue(object : Callback<BaseModel<ColumnListModel>> {
            override fun onResponse(call: Call<BaseModel<ColumnListModel>>, response: Response<BaseModel<ColumnListModel>>) {
                println("column list api get")
                response.body()?.run {
                    if (this.errCode == 0) data?.also {
                        list.value = it.data
                        // 8 columns per page
                        pageCount.value = ceil(it.total.toDouble() / 8).toInt()
                        total.value = it.total
                    }
                }
            }

            override fun onFailure(call: Call<BaseModel<ColumnListModel>>, t: Throwable) {
                t.printStackTrace()
                println("column list api error")
            }
        })
    }
}
