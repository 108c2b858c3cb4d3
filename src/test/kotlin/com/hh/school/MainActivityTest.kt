/*
 * Drives MainActivity's start-up and its login guard under Robolectric against the campus server
 * that Host prepares. The first test logs in through UserViewModel with the SMS code read back
 * from the server, so a token is saved. It then starts the activity again and expects the profile
 * and two start adverts on the launch route, then a move to home. The second test expects a
 * logged-out jump to userCenter to land on login.
 */
package com.hh.school

import androidx.lifecycle.ViewModelProvider
import com.hh.school.config.App
import com.hh.school.config.Profile
import com.hh.school.config.Router
import com.hh.school.viewModels.StartAdvViewModel
import com.hh.school.viewModels.UserViewModel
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
    fun startWithASavedTokenFetchesTheProfileShowsStartAdvertsThenGoesHome() {
        val server = Host.start()
        Host.quiet()
        val users = UserViewModel()
        users.getCode("13800000001")
        Host.await("the SMS code") { server.smsCode("13800000001") != null }
        users.login("13800000001", server.smsCode("13800000001")!!)
        Host.await("the token") { App.dataSaver.readData("TOKEN", "") != "" }
        // Clearing the cached profile means the await below passes only once the second start has
        // fetched it again.
        Profile.info = null

        Robolectric.buildActivity(MainActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        assertEquals("launch", Router.nav().currentDestination?.route)
        // The launch back stack entry is the owner, so this gives the same StartAdvViewModel
        // instance the launch screen fills.
        val adverts = ViewModelProvider(Router.nav().getBackStackEntry("launch"))[StartAdvViewModel::class.java]
        Host.await("the profile and the start adverts") {
            Profile.info?.name == "张三" && adverts.list.value!!.size == 2
        }

        // The launch screen waits 3 s of real time (delay runs on the coroutine default executor).
        Thread.sleep(3000)
        Host.await("the launch screen to go home") {
            // Each poll advances one second of main-looper time so that posted navigation runs.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            Router.nav().currentDestination?.route == "home"
        }
    }

    @Test
    fun guardSendsALoggedOutUserToLogin() {
        Host.start()
        Router.nav().navigate("userCenter")
        ShadowLooper.idleMainLooper()
        assertEquals("login", Router.nav().currentDestination?.route)
    }
}
