/*
 * Fetches an institution's column categories in a single request and exposes them as LiveData. No
 * paging state is kept: one call fetches whatever the fixed arguments, including 999, ask for. The
 * list is replaced only on errCode 0 with data present. Other answers and network failures keep
 * what was shown before.
 */
package com.hh.school.viewModels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.hh.school.apis.ColumnCategoryApi
import com.hh.school.http.Network
import com.hh.school.models.BaseModel
import com.hh.school.models.ColumnCategoryListModel
import com.hh.school.models.ColumnCategoryModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ColumnCategoryViewModel : ViewModel() {
    private var request: ColumnCategoryApi = Network.service.create(ColumnCategoryApi::class.java)

    var list = MutableLiveData(emptyList<ColumnCategoryModel>())

    fun getList(institutionId: Int = 0) {
        request.getList(institutionId, 1, 999, 1).enqueue(object : Callback<BaseModel<ColumnCategoryListModel>> {
            override fun onResponse(call: Call<BaseModel<ColumnCategoryListModel>>, response: Response<BaseModel<ColumnCategoryListModel>>) {
                println("columnCategory list api get")
                response.body()?.run {
                    // A null body, such as one from an HTTP error status, skips the update without
                    // logging.
                    if (this.errCode == 0) data?.also { list.value = it.data }
                }
            }

            override fun onFailure(call: Call<BaseModel<ColumnCategoryListModel>>, t: Throwable) {
                t.printStackTrace()
                println("columnCategory list api error")
            }
        })
    }
}
