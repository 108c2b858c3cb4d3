/*
 * Uploads a picked file as a multipart part named "file" and publishes the resulting URL. upload
 * converts the Uri to a File, sends it under the given type, and keeps isLoading true until either
 * callback runs. On success with errCode 0, fileUrl receives the server's url. A rejected answer
 * leaves fileUrl unchanged, and a network failure shows a toast asking for storage permission.
 */
package com.hh.school.viewModels

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.UriUtils
import com.hh.school.apis.FileApi
import com.hh.school.common.Util
import com.hh.school.http.Network
import com.hh.school.models.BaseModel
import com.hh.school.models.FileModel
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FileViewModel : ViewModel() {
    private var request: FileApi = Network.service.create(FileApi::class.java)
    var isLoading = MutableLiveData(false)
    var fileUrl = MutableLiveData("")
    fun upload(type: String, uri: Uri) {
        isLoading.value = true
        // 上传文件
        val file = UriUtils.uri2File(uri)
        // Every file is labelled image/jpg, whatever its real type.
        val requestFile: RequestBody = file.asRequestBody("image/jpg".toMediaTypeOrNull())
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)

        request.upload(type, body).enqueue(object : Callback<BaseModel<FileModel>> {
            override fun onResponse(call: Call<BaseModel<FileModel>>, response: Response<BaseModel<FileModel>>) {
                println("file api get")
                // isLoading is cleared before the body is checked, so it also drops for rejected
                // answers.
                isLoading.value = false
                response.body()?.run {
                    if (this.errCode == 0) data?.also {
                        fileUrl.value = it.url
                    }
                }
            }

            override fun onFailure(call: Call<BaseModel<FileModel>>, t: Throwable) {
                isLoading.value = false

                Util.toast("请在系统设置中为APP打开存储权限")

                t.printStackTrace()
                println("file api error")
            }
        })
    }
}
