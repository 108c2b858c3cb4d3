/*
 * Retrofit declaration of one paged GET that lists articles for an institution filtered by status,
 * returning an ArticleListModel wrapped in BaseModel.
 */
package com.hh.school.apis

import com.hh.school.models.ArticleListModel
import com.hh.school.models.BaseModel
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface ArticleApi {
    @GET("app/articles/list")
    fun getList(
        @Query("institutionId") institutionId: Int,
        @Query("status") status: Int,
        @Query("pageSize") pageSize: Int,
        @Query("currentPage") currentPage: Int
    ): Call<BaseModel<ArticleListModel>>
}
