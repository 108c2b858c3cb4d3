/*
 * Exercises BXOTAClient against StandInBxOtaTarget over the Bluetooth that Host.bluetooth sets up.
 * ready() connects, waits for the link, advances two seconds of main-looper time and then waits
 * for the OTA request to be granted. The tests then push an image that starts with the target's
 * magic bytes. One test checks a full transfer and its progress. The other checks that a wrong
 * image, a link dropped after 20 segments and a failed service discovery each end in disconnect
 * without completing.
 */
package com.talnevik.bleoad.bx

import android.bluetooth.BluetoothGatt
import com.hh.school.Host
import oad.StandInBxOtaTarget
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BXOTAClientTest {
    private val magic = "BXIMG".toByteArray()
    private val events = mutableListOf<String>()
    private val progress = mutableListOf<Float>()
    private val listener = object : IBxotaListener {
        override fun onUpdataProgress(percent: Float) { progress += percent }
        override fun onConnected() { events += "connected" }
        override fun onDisconnect() { events += "disconnect" }
        override fun logPrint(msg: String) {}
        override fun onbindGattBXOTAService() { events += "bound" }
        override fun onOtaRequeSuccess() { events += "ready" }
        override fun onComplete() { events += "complete" }
    }

    @Before
    fun bluetooth() = Host.bluetooth()

    /** Connected, service bound and the OTA request granted. */
    private fun ready(): BXOTAClient {
        val context = RuntimeEnvironment.getApplication()
        val client = BXOTAClient(listener, context, "C0FFEE00000B")
        client.connect(context)
        Host.await("the link") { "connected" in events }
        // Advances the shadow clock 2 s so that main-looper tasks posted with a delay of up to
        // that long run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        Host.await("the OTA request granted") { "ready" in events }
        return client
    }

    @Test
    fun imageTransferredBlockByBlock() {
        val target = StandInBxOtaTarget("C0:FF:EE:00:00:0B", magic)
        val client = ready()
        // 5 magic bytes plus 700 give 705; progress rounded to 33, 67 and 100 means three reports
        // in equal thirds.
        val image = magic + ByteArray(700) { (it * 5).toByte() }
        client.startOTATransfer(image)
        Host.await("the transfer") { "complete" in events }

        assertArrayEquals(image, target.image.toByteArray())
        assertEquals(listOf(33f, 67f, 100f), progress.map { Math.round(it).toFloat() })
        // The event check right after disconnect() expects no "disconnect" entry, so that callback
        // must not arrive during the call.
        client.disconnect()
        assertEquals(listOf("connected", "bound", "ready", "complete"), events)
    }

    @Test
    fun aWrongImageOrADroppedLinkEndsInDisconnect() {
        StandInBxOtaTarget("C0:FF:EE:00:00:0B", magic)
        // 100 zero bytes do not start with the magic, so the target refuses the image.
        ready().startOTATransfer(ByteArray(100))
        Host.await("the refusal") { "disconnect" in events }
        assertFalse("complete" in events)

        events.clear()
        // Each phase registers a new target under the same address.
        val target = StandInBxOtaTarget("C0:FF:EE:00:00:0B", magic)
        target.dropAfterSegments = 20
        ready().startOTATransfer(magic + ByteArray(700))
        Host.await("the dropped link") { "disconnect" in events }
        assertFalse("complete" in events)

        // A service discovery that fails binds nothing and drops the link.
        events.clear()
        val third = StandInBxOtaTarget("C0:FF:EE:00:00:0B", magic)
        val context = RuntimeEnvironment.getApplication()
        val client = BXOTAClient(listener, context, "C0FFEE00000B")
        client.connect(context)
        Host.await("the link") { "connected" in events }
        // Calls the callback directly, with GATT_FAILURE, on the newest gatt the shadow device
        // recorded, which is the one this client's connect opened.
        client.onServicesDiscovered(shadowOf(third.device).bluetoothGatts.last(), BluetoothGatt.GATT_FAILURE)
        Host.await("the failed discovery's disconnect") { "disconnect" in events }
        assertFalse("bound" in events)
    }
}
