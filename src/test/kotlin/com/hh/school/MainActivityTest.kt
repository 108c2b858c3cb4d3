package com.hh.school

import com.hh.school.config.Router
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsOnTheLaunchScreenThenGoesHome() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        assertEquals("launch", Router.nav().currentDestination?.route)

        // The launch screen waits 3 s of real time (delay runs on the coroutine default executor).
        Thread.sleep(3500)
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        assertEquals("home", Router.nav().currentDestination?.route)
    }

    @Test
    fun guardSendsALoggedOutUserToLogin() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        Router.nav().navigate("userCenter")
        ShadowLooper.idleMainLooper()
        assertEquals("login", Router.nav().currentDestination?.route)
    }
}
