/*
 * Declares the Retrofit calls used for door locks: adding, listing and updating per-user key or
 * card records, checking physical unlock, reporting a power value, fetching a single-key password
 * model, unlocking, changing a user-lock type, and a check-then-sign record pair. Requests are
 * form-encoded bodies for writes and query strings for reads. Every method returns an unexecuted
 * Call, so nothing reaches the server until the caller executes or enqueues it.
 */
package com.hh.school.apis

import com.hh.school.models.BaseModel
import com.hh.school.models.LockCardListModel
import com.hh.school.models.LockCardModel
import com.hh.school.models.LockPasswordModel
import com.hh.school.models.LockSignModel
import com.hh.school.models.UserLockUpdateModel
import org.jetbrains.annotations.Nullable
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface LockApi {
    /**
     * All eight values are required form fields; the two Long times are sent as their decimal
     * text.
     */
    @FormUrlEncoded
    @POST("app/bluetoothKeyRecords/add")
    fun bluetoothKeyRecordAdd(
        @Field("userId") userId: Int,
        @Field("lockId") lockId: Int,
        @Field("type") type: String,
        @Field("keyGroupId") keyGroupId: Int,
        @Field("lockKeyId") lockKeyId: Int,
        @Field("cardNo") cardNo: String,
        @Field("validStartTime") validStartTime: Long,
        @Field("validEndTime") validEndTime: Long
    ): Call<BaseModel<Nullable>>

    @GET("app/bluetoothKeyRecords/list")
    fun bluetoothKeyRecordList(
        @Query("userId") userId: Int,
        @Query("lockId") lockId: Int,
        @Query("type") type: String,
        @Query("pageSize") pageSize: Int,
        @Query("currentPage") currentPage: Int
    ): Call<BaseModel<LockCardListModel>>

    /**
     * Unlike the add call, this update sends no keyGroupId; the record is identified by userId,
     * lockId, type, cardNo and lockKeyId.
     */
    @FormUrlEncoded
    @POST("app/bluetoothKeyRecords/update")
    fun bluetoothKeyRecordUpdate(
        @Field("userId") userId: Int,
        @Field("lockId") lockId: Int,
        @Field("type") type: String,
        @Field("cardNo") cardNo: String,
        @Field("lockKeyId") lockKeyId: Int,
        @Field("validStartTime") validStartTime: Long,
        @Field("validEndTime") validEndTime: Long
    ): Call<BaseModel<Nullable>>

    /**
     * Reads use query parameters; the reply carries a LockCardModel for the given user, lock and
     * type.
     */
    @GET("app/locks/checkPhysicsUnlock")
    fun checkPhysicsUnlock(
        @Query("userId") userId: Int,
        @Query("lockId") lockId: Int,
        @Query("type") type: String
    ): Call<BaseModel<LockCardModel>>

    /**
     * A PUT with a form body rather than a query, so lockId and power travel in the request body.
     */
    @FormUrlEncoded
    @PUT("app/locks/power")
    fun lockPower(
        @Field("lockId") lockId: Int,
        @Field("power") power: Int
    ): Call<BaseModel<Nullable>>

    @GET("app/locks/lockSingleKey")
    fun lockSingleKey(
        @Query("userId") userId: Int,
        @Query("lockId") lockId: Int
    ): Call<BaseModel<LockPasswordModel>>

    @GET("app/userLocks/unlock")
    fun unlock(@Query("userId") userId: Int, @Query("lockId") lockId: Int): Call<BaseModel<Nullable>>

    /**
     * The user-lock id is placed in the URL path while the new type goes in the form body.
     */
    @FormUrlEncoded
    @PUT("app/userLocks/{userLockId}")
    fun userLockUpdate(
        @Path("userLockId") userLockId: Int,
        @Field("type") type: String
    ): Call<BaseModel<UserLockUpdateModel>>

    /**
     * Check and sign share the same path suffix; the check takes only userId, while signing also
     * needs a lockId and an img value.
     */
    @GET("app/userLocks/check/xg")
    fun userSignRecordCheck(@Query("userId") userId: Int): Call<BaseModel<LockSignModel>>

    /**
     * img is sent as a plain form string, not as a multipart file.
     */
    @FormUrlEncoded
    @POST("app/userLocks/sign/xg")
    fun userSignRecordSign(
        @Field("userId") userId: Int,
        @Field("lockId") lockId: Int,
        @Field("img") img: String
    ): Call<BaseModel<Nullable>>
}
