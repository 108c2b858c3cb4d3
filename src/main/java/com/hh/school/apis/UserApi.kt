/*
 * Declares the Retrofit calls for user accounts: requesting a code by phone, logging in with phone
 * and code or with phone and a token, reading the profile, logging out and updating the profile.
 * Both login variants return a TokenModel.
 */
package com.hh.school.apis

import com.hh.school.models.BaseModel
import com.hh.school.models.TokenModel
import com.hh.school.models.UserModel
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface UserApi {
    /**
     * The phone goes into the query string; the reply body has no fixed type.
     */
    @GET("auth/send/code")
    fun getCode(@Query("phone") phone: String): Call<BaseModel<Any?>>

    /**
     * Neither this call nor logout carries any user parameter.
     */
    @GET("app/users/profile")
    fun getProfile(): Call<BaseModel<UserModel>>

    @FormUrlEncoded
    @POST("auth/user/login")
    fun login(
        @Field("phone") phone: String, @Field("code") code: String
    ): Call<BaseModel<TokenModel>>

    @POST("auth/user/logout")
    fun logout(): Call<BaseModel<Any?>>

    @FormUrlEncoded
    @POST("auth/oauth/login")
    fun oauth(
        @Field("phone") phone: String,
        @Field("token") token: String
    ): Call<BaseModel<TokenModel>>

    /**
     * Every field is a non-null String, so each update must send all four values, not only the
     * changed ones.
     */
    @FormUrlEncoded
    @PUT("app/users/{id}")
    fun updateProfile(
        @Path("id") id: Int,
        @Field("name") name: String,
        @Field("nickname") nickname: String,
        @Field("avatar") avatar: String,
        @Field("face") face: String
    ): Call<BaseModel<Any?>>
}
