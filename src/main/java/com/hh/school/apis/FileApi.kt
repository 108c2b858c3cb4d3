/*
 * Retrofit declaration of a single-file multipart upload whose URL segment is chosen by type,
 * returning a FileModel wrapped in BaseModel.
 */
package com.hh.school.apis

import com.hh.school.models.BaseModel
import com.hh.school.models.FileModel
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface FileApi {
    @Multipart
    @POST("file/{type}/single")
    fun upload(
        @Path("type") type: String, @Part file: MultipartBody.Part
    ): Call<BaseModel<FileModel>>
}
