package com.hh.school.http

import com.hh.school.apis.UserApi
import com.hh.school.config.Profile
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private val server = MockWebServer().apply {
        start()
        System.setProperty("school.api.url", url("/api/").toString())
    }

    @After
    fun stop() = server.shutdown()

    @Test
    fun unauthorizedAnswerClearsTheLoginFlag() {
        server.enqueue(MockResponse().setResponseCode(401).setBody("""{"errCode":401,"msg":"no","data":null}"""))
        Profile.setIsLogin(true)
        ShadowLooper.idleMainLooper()

        Network.service.create(UserApi::class.java).getProfile().execute()
        ShadowLooper.idleMainLooper()

        assertFalse(Profile.isLogin.value!!)
        val request = server.takeRequest()
        assertEquals("/api/app/users/profile", request.path)
        assertEquals("5GAPP ANDROID", request.getHeader("clientType"))
    }
}
