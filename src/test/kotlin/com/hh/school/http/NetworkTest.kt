/*
 * Checks that an unauthorized answer turns the login flag off. After Host.start the profile
 * request carries no token, so the server answers 401, and the flag that was set true beforehand
 * must read false.
 */
package com.hh.school.http

import com.hh.school.Host
import com.hh.school.apis.UserApi
import com.hh.school.config.Profile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    @Test
    fun unauthorizedAnswerClearsTheLoginFlag() {
        Host.start()
        Profile.setIsLogin(true)

        val response = Network.service.create(UserApi::class.java).getProfile().execute()
        ShadowLooper.idleMainLooper()

        assertEquals(401, response.code())
        assertFalse(Profile.isLogin.value!!)
    }
}
