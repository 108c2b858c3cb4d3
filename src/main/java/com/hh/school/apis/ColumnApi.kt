/*
 * Retrofit declaration of one paged GET that lists columns for an institution within one category
 * id, filtered by status, returning ColumnListModel in BaseModel.
 */
package com.hh.school.apis

import com.hh.school.models.BaseModel
import com.hh.school.models.ColumnListModel
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface ColumnApi {
    @GET("app/columns/list")
    fun getList(
        @Query("institutionId") institutionId: Int,
        @Query("categoryId") categoryId: Int,
        @Query("status") status: Int,
        @Query("pageSize") pageSize: Int,
        @Query("currentPage") currentPage: Int
    ): Call<BaseModel<ColumnListModel>>
}
