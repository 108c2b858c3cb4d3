/*
 * Retrofit declaration of one paged GET listing a user's locks, filtered by room keyword, delete
 * flag and status; a non-null empty keyword is still sent.
 */
package com.hh.school.apis

import com.hh.school.models.BaseModel
import com.hh.school.models.UserLockListModel
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface UserLockApi {
    @GET("app/userLocks/list")
    fun getList(
        @Query("roomKeyword") roomKeyword: String,
        @Query("userId") userId: Int,
        @Query("isDelete") isDelete: Int,
        @Query("status") status: Int,
        @Query("pageSize") pageSize: Int,
        @Query("currentPage") currentPage: Int
    ): Call<BaseModel<UserLockListModel>>
}
