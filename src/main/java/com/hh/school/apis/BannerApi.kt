/*
 * Retrofit declaration of one paged GET that lists banners for an institution, narrowed by a
 * string type and an integer status.
 */
package com.hh.school.apis

import com.hh.school.models.BannerListModel
import com.hh.school.models.BaseModel
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface BannerApi {
    @GET("app/banners/list")
    fun getList(
        @Query("institutionId") institutionId: Int,
        @Query("type") type: String,
        @Query("status") status: Int,
        @Query("pageSize") pageSize: Int,
        @Query("currentPage") currentPage: Int
    ): Call<BaseModel<BannerListModel>>
}
