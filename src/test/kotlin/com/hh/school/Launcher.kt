/*
 * Runs the LaunchMainActivity test outside a test task through JUnit's runner, prints any failure
 * traces and exits with 0 when it passes and 1 otherwise. The test starts MainActivity against the
 * campus server that Host prepares and saves a picture of the window at once. It then lets the
 * launch screen's wait and home's requests finish and saves a second picture, named after the
 * route shown at that point.
 */
package com.hh.school

import android.graphics.Bitmap
import android.graphics.Canvas
import com.hh.school.config.Router
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The start: MainActivity under Robolectric (the host) against the campus stand-in, leaving
 * target/screen-launch.png and target/screen-home.png.
 */
object Launcher {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(LaunchMainActivity::class.java)
        result.failures.forEach { println(it.trace) }
        println("launch ${if (result.wasSuccessful()) "OK" else "FAILED"}")
        // The exit status tells a calling script whether the launch passed.
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class LaunchMainActivity {
    @Test
    fun launch() {
        Host.campus()
        Host.answersOnTheMainThread()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        shot(activity, "launch")
        // Sleeps past the launch screen's real-time wait, then runs 4 s of main-looper time so the
        // navigation it posts can happen.
        Thread.sleep(3500)
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        // Home's answers, posted to the main thread, are drawn before the picture.
        Host.quiet()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // When the controller has no destination, the second picture is named "none".
        shot(activity, Router.nav().currentDestination?.route ?: "none")
    }

    private fun shot(activity: MainActivity, name: String) {
        val view = activity.window.decorView
        // The bitmap takes the decor view's laid-out size, which follows the w400dp-h800dp
        // qualifiers.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path resolves against the working directory, and target/ must already exist or
        // outputStream throws.
        val file = File("target/screen-$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("MainActivity on \"$name\": ${file.path}")
    }
}
