package com.hh.school.apis

import com.hh.school.models.BaseModel
import com.hh.school.models.StartAdvListModel
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Retrofit declaration of one paged GET listing start-screen advertisements by status, without any
 * institution filter unlike the other list calls.
 */
interface StartAdvApi {
    @GET("app/startAdvs/list")
    fun getList(
        @Query("status") status: Int, @Query("pageSize") pageSize: Int,
        @Query("currentPage") currentPage: Int
    ): Call<BaseModel<StartAdvListModel>>
}
