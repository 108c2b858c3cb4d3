/*
 * Runs Nordic DFU's TiDfuImpl step against StandInOadTarget without the DFU service's own flow.
 * run() creates a service subclass, gives it a progress record that ignores updates, and connects
 * the target through the step's gatt callback. It then checks compatibility, initialises the step
 * with the image, and runs performDfu on a new thread, keeping any exception in failure. One test
 * expects the whole image with no failure; the other drops the link after three blocks and expects
 * DeviceDisconnectedException.
 */
package no.nordicsemi.android.dfu

import android.app.Activity
import android.content.Intent
import com.hh.school.Host
import com.talnevik.bleoad.tiOadImage
import oad.StandInOadTarget
import no.nordicsemi.android.dfu.internal.exception.DeviceDisconnectedException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayInputStream
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class TiDfuImplTest {
    /** The DFU service the step runs in, as an app declares it. */
    class Service : DfuBaseService() {
        /**
         * DfuBaseService leaves the notification target to subclasses; a plain Activity is enough
         * here.
         */
        override fun getNotificationTarget(): Class<out Activity> = Activity::class.java
    }

    private var failure: Exception? = null

    /**
     * As the DFU service runs a step: created with its intent and service, handed the link once
     * it is found compatible, then run on the service's own thread.
     */
    private fun run(target: StandInOadTarget, image: ByteArray): Pair<TiDfuImpl, Thread> {
        Host.bluetooth()
        val service = Robolectric.buildService(Service::class.java).create().get()
        service.mProgressInfo = DfuProgressInfo {}
        val intent = Intent()
        val step = TiDfuImpl(intent, service)
        // Connecting with the step's own callback routes the target's answers to the step.
        val gatt = target.device.connectGatt(service, false, step.gattCallback)
        gatt.discoverServices()
        // Idling runs the discovery's callback before compatibility is checked.
        ShadowLooper.idleMainLooper()
        assertTrue(step.isClientCompatible(intent, gatt))
        step.initialize(intent, gatt, DfuBaseService.TYPE_APPLICATION, ByteArrayInputStream(image), null)
        // performDfu blocks until the transfer ends, so it runs on its own thread while the test
        // polls; failure is read only once that thread has ended.
        return step to thread { try { step.performDfu(intent) } catch (e: Exception) { failure = e } }
    }

    @Test
    fun stepSendsTheWholeImageToATiOadTarget() {
        val target = StandInOadTarget("C0:FF:EE:00:00:0B", "OAD IMG ".toByteArray())
        val image = tiOadImage("OAD IMG ")
        val (_, run) = run(target, image)
        Host.await("the step's end") { !run.isAlive }

        assertArrayEquals(image, target.received.toByteArray())
        assertNull(failure)
    }

    @Test
    fun aLinkLostDuringTheTransferFailsTheStep() {
        val target = StandInOadTarget("C0:FF:EE:00:00:0B", "OAD IMG ".toByteArray())
        target.dropAfterBlocks = 3
        val (step, run) = run(target, tiOadImage("OAD IMG "))
        // Each block carries blockSize - 4 image bytes, so this waits for exactly three blocks'
        // worth.
        Host.await("the link to drop") { target.received.size() == 3 * (target.blockSize - 4) }
        // The DFU service hands the step the link's loss.
        step.gattCallback.onDisconnected(0)
        Host.await("the step's end") { !run.isAlive }

        assertTrue(failure is DeviceDisconnectedException)
    }
}
