package com.hh.school

import campus.CampusServer
import com.hh.school.config.Profile
import com.hh.school.http.Network
import okhttp3.OkHttpClient
import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.blankj.utilcode.util.Utils
import com.dradenex.sdk.service.BleService
import org.robolectric.Shadows.shadowOf
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** What the tests share: the campus stand-in, the started app and waiting for answers. */
object Host {
    private var server: CampusServer? = null

    /**
     * The campus stand-in, back at its seed data, for this test's Application. Network fixes its
     * base address on first use, so one server serves every test.
     */
    fun campus(): CampusServer {
        // A new Application each test: utilcode's activity tracking follows it, as its provider
        // would on a device.
        Utils.init(RuntimeEnvironment.getApplication())
        val running = server ?: CampusServer.start(0)
        running.reset()
        System.setProperty("school.api.url", running.baseUrl())
        server = running
        return running
    }

    /** MainActivity started against a fresh campus, logged out. */
    fun start(): CampusServer {
        val campus = campus()
        answersOnTheMainThread()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        Profile.info = null
        Profile.token = ""
        Profile.setIsLogin(false)
        ShadowLooper.idleMainLooper()
        return campus
    }

    /**
     * Answers reach the app on the main thread, between frames, as on a phone: Retrofit posts
     * them to the main looper only on Dalvik, so the host's Retrofit is rebuilt to post them there.
     */
    fun answersOnTheMainThread() {
        Network.service = Network.service.newBuilder()
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
    }

    /** Waits until no request is in flight, so that no late answer lands in the next step. */
    fun quiet() {
        await("requests in flight") {
            (Network.service.callFactory() as OkHttpClient).dispatcher.runningCallsCount() == 0
        }
        // The last answer was posted before its call counted as done.
        ShadowLooper.idleMainLooper()
    }

    /**
     * The lock SDK's BleService as the host runs it: Robolectric binds a service only to the
     * binder it is given, so the service is created and its binder handed over; Bluetooth LE is
     * there and on, and its permissions granted.
     */
    fun bluetooth() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
        @Suppress("DEPRECATION")
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val service = Robolectric.buildService(BleService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, BleService::class.java), service.onBind(Intent(app, BleService::class.java)))
        bleService = service
    }

    lateinit var bleService: BleService

    /**
     * Waits until BleService's Bluetooth thread has finished its current work. A stand-in device
     * answers inside the write, so the writing loop (and its check of the command being sent)
     * runs on after the answer, where a real lock's answer would come later.
     */
    fun bleIdle() {
        val done = CountDownLatch(1)
        bleService.mWorkHandler.post { done.countDown() }
        check(done.await(10, TimeUnit.SECONDS)) { "timed out waiting for the Bluetooth thread" }
    }

    fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }
}
