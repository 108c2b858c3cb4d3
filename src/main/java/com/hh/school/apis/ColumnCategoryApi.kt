/*
 * Retrofit declaration of one paged GET that lists column categories for an institution filtered
 * by status, with page size and current page as query values.
 */
package com.hh.school.apis

import com.hh.school.models.BaseModel
import com.hh.school.models.ColumnCategoryListModel
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface ColumnCategoryApi {
    @GET("app/columnCategorys/list")
    fun getList(
        @Query("institutionId") institutionId: Int,
        @Query("status") status: Int,
        @Query("pageSize") pageSize: Int,
        @Query("currentPage") currentPage: Int
    ): Call<BaseModel<ColumnCategoryListModel>>
}
