/*
 * Exercises BleOadHelper's TI OAD update against StandInOadTarget over the Bluetooth that
 * Host.bluetooth sets up. tiOadImage builds a small image whose id the target compares. The
 * listener records callbacks as strings and percentages in lists the tests assert on, and
 * onProgress lets a test act at a chosen progress step. One test checks a whole transfer. The
 * other checks three cases in turn: a mismatched id, a link dropped after two blocks, and an abort
 * after the third progress report.
 */
package com.talnevik.bleoad

import com.hh.school.Host
import oad.StandInOadTarget
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** A TI OAD image: its 44-byte header (id, versions, info, length, software version), then code. */
fun tiOadImage(id: String): ByteArray {
    val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
    // The id should be 8 bytes, as both callers pass, since any other length shifts every later
    // field; the fields written fill 36 of the 44 bytes and the rest stay zero.
    header.put(id.toByteArray()).putInt(0).put(1).put(1).putShort(0xFE).put(byteArrayOf(1, 1, 1, 0))
        .putInt(0).putInt(44 + 300).putInt(0).put(byteArrayOf(1, 0, 0, 0))
    // The code bytes run 0, 3, 6 and so on, wrapping past 255, so blocks differ and a misplaced
    // block would show; the image is 344 bytes in all.
    return header.array() + ByteArray(300) { (it * 3).toByte() }
}

@RunWith(RobolectricTestRunner::class)
class BleOadHelperTest {
    private val mac = "C0:FF:EE:00:00:0A"
    private val events = mutableListOf<String>()
    private val progress = mutableListOf<Float>()
    private var onProgress = {}
    private val listener = object : IOtaListener {
        override fun onOtaRequeSuccess() { events += "header ok" }
        override fun onConnected() { events += "connected" }
        override fun onDisconnect() { events += "disconnect" }
        override fun onComplete() { events += "complete" }
        override fun onUpdataProgress(percent: Float) { progress += percent; onProgress() }
        override fun transFailed() { events += "failed" }
        override fun logPrint(msg: String) { events += msg }
    }

    private fun start(image: ByteArray) = BleOadHelper.getInstance()
        .hxOadStart(mac, RuntimeEnvironment.getApplication(), ByteArrayInputStream(image), listener)

    @Before
    fun bluetooth() = Host.bluetooth()

    @Test
    fun imageArrivesWholeWithRisingProgress() {
        val target = StandInOadTarget(mac, "OAD IMG ".toByteArray())
        val image = tiOadImage("OAD IMG ")
        start(image)
        Host.await("the update") { "complete" in events }

        assertEquals(listOf("connected", "header ok", "complete"), events)
        assertArrayEquals(image, target.received.toByteArray())
        assertTrue(target.imageEnabled)
        // Equal to its sorted copy means the progress never went down.
        assertEquals(progress.sorted(), progress)
        assertEquals(100f, progress.last())
    }

    @Test
    fun anImageForAnotherDeviceOrADroppedLinkFails() {
        val target = StandInOadTarget(mac, "OAD IMG ".toByteArray())
        start(tiOadImage("CC26x2R1"))
        Host.await("the refusal") { "Failure in firmware file" in events }
        assertEquals(0, target.received.size())

        events.clear()
        target.dropAfterBlocks = 2
        start(tiOadImage("OAD IMG "))
        Host.await("the dropped link") { "disconnect" in events }
        assertFalse("complete" in events)
        assertFalse(target.imageEnabled)

        // An abort during the transfer: the target's next block request is left unanswered.
        target.dropAfterBlocks = -1
        events.clear()
        progress.clear()
        // The abort is called from inside the third progress callback, while the transfer is still
        // running.
        onProgress = { if (progress.size == 3) BleOadHelper.getInstance().abortProgramming() }
        start(tiOadImage("OAD IMG "))
        Host.await("the abort") { progress.size >= 3 }
        ShadowLooper.idleMainLooper()
        assertFalse("complete" in events)
        // The target's received bytes stay below 300, under the 344-byte image, so the image never
        // arrived whole.
        assertTrue(target.received.size() < 300)
    }
}
