/*
 * Builds one Retrofit instance in the companion object, created once with Gson conversion and
 * API_URL as its base. Its OkHttp client passes every request through an interceptor. The
 * interceptor adds client-type, content-type and Authorization headers, taking Authorization from
 * Profile.token.
 */
package com.hh.school.http

import com.hh.school.config.Profile
import java.security.SecureClassLoader
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class Network(classLoader: SecureClassLoader) {

    companion object {
        private val interceptor = Interceptor { chain ->
            val originRequest = chain.request()
            val builder = originRequest.newBuilder()
            val url = originRequest.url.newBuilder().build()
            builder.url(url).method(originRequest.method, originRequest.body)
                    .addHeader("clientType", "5GAPP ANDROID")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("Authorization", Profile.token)
            val response = chain.proceed(builder.build())
            // An Authorization header in a response replaces Profile.token, so later requests send
            // the newest token.
            if (response.headers.get("Authorization") != null) Profile.token = response.headers.get("Authorization")!!
            // Any 401 marks the profile as logged out, but the response still returns to the
            // caller.
            if (response.code == 401) Profile.setIsLogin(false)
            response
        }

        private val client = OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)

        var service: Retrofit = Retrofit.Builder()
                .baseUrl(API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client.build())
                .build()
    }
}
