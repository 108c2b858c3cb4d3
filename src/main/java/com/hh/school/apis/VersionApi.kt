/*
 * Retrofit declaration of a GET that returns one VersionModel for a user id and a string type.
 */
package com.hh.school.apis

import com.hh.school.models.BaseModel
import com.hh.school.models.VersionModel
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface VersionApi {
    @GET("app/versions/latest")
    fun getList(
        @Query("userId") userId: Int,
        @Query("type") type: String,
    ): Call<BaseModel<VersionModel>>
}
