/*
 * Drives YYNLockClient end to end under Robolectric against a StandInLock, checking each command
 * both by what its callback hands back and by the lock's state afterwards. Every test starts from
 * startService, which starts the client's Bluetooth service, creates a fresh lock at one address
 * and connects to it with slave as the secret. Commands go through answer, which clears got, runs
 * the call and waits until a callback fills got again, so each command's result is read on its
 * own. Scanning and the card and fingerprint enrolments also wait on their own conditions, since
 * they report more than one event.
 */
package com.dradenex.sdk

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import com.dradenex.sdk.callback.AddOnlineKeyCallBack
import com.dradenex.sdk.callback.AntiLockCallBack
import com.dradenex.sdk.callback.AuthInfoCallBack
import com.dradenex.sdk.callback.AutoLockCallBack
import com.dradenex.sdk.callback.BindStatusCallBack
import com.dradenex.sdk.callback.BleScanCallBack
import com.dradenex.sdk.callback.CommonCallBack
import com.dradenex.sdk.callback.ControlLockCallBack
import com.dradenex.sdk.callback.FirmwareVersionCallBack
import com.dradenex.sdk.callback.InputLocalCardCallBack
import com.dradenex.sdk.callback.InputLocalFingerprintCallBack
import com.dradenex.sdk.callback.KeyListCallBack
import com.dradenex.sdk.callback.LanguageCallBack
import com.dradenex.sdk.callback.LockTimeCallBack
import com.dradenex.sdk.callback.OfflineCardReplaceTimeCallBack
import com.dradenex.sdk.callback.OperateRecordCallBack
import com.dradenex.sdk.callback.PassageModeCallBack
import com.dradenex.sdk.callback.PowerCallBack
import com.dradenex.sdk.callback.RoomInfoCallBack
import com.dradenex.sdk.callback.TestCallBack
import com.dradenex.sdk.callback.UpgradeCallBack
import com.dradenex.sdk.callback.VolumeCallBack
import com.dradenex.sdk.entity.KeyData
import com.dradenex.sdk.entity.RecordBean
import com.dradenex.sdk.entity.YYNDevice
import com.hh.school.Host
import lock.StandInLock
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class YYNLockClientTest {
    /**
     * Passed as the secret on connect; the lock is created with the same value, and a bind makes
     * it the lock's boundSlaveId.
     */
    private val slave = "1122334455667788"
    private lateinit var lock: StandInLock
    /**
     * Filled by whichever callback answers; typed Any? because results are strings, numbers, lists
     * or devices, and null means no answer yet.
     */
    private var got: Any? = null

    @Before
    fun startService() {
        Host.bluetooth()
        // setup() takes the activity through create, start and resume before initBleService
        // receives it; idling the main looper then runs anything queued on the main thread before
        // the lock is created.
        YYNLockClient.initBleService(Robolectric.buildActivity(Activity::class.java).setup().get())
        ShadowLooper.idleMainLooper()
        // A new lock for each test, so keys, bind state, clock and settings never carry over; its
        // address is the one the client connects to.
        lock = StandInLock("C0:FF:EE:00:00:01", slave)
        YYNLockClient.connect("C0:FF:EE:00:00:01", slave)
    }

    /** Runs call, then waits for what its callback hands over. */
    private fun answer(call: () -> Unit): Any? {
        // Cleared first so a value left by the previous command cannot end the wait at once.
        got = null
        call()
        // Every callback used with answer sets got to a non-null value on both success and
        // failure; otherwise this wait would not end on that path.
        Host.await("the lock's answer") { got != null }
        ShadowLooper.idleMainLooper()
        // The main looper and the Bluetooth side are idled after the answer, so work that trails
        // the callback finishes before the next command is sent.
        Host.bleIdle()
        return got
    }

    /**
     * Success and failure map to different types, "ok" against an Int error, so an assertion
     * cannot mistake one for the other.
     */
    private fun common() = object : CommonCallBack() {
        override fun onSuccess() { got = "ok" }
        override fun onFail(error: Int) { got = error }
    }

    /**
     * Success is an Int here, so failure becomes a "fail" string; a volume of 5 can then never
     * equal an error code. time and keyId follow the same rule.
     */
    private fun volume() = object : VolumeCallBack() {
        override fun onSuccess(volume: Int) { got = volume }
        override fun onFail(error: Int) { got = "fail $error" }
    }

    private fun time() = object : LockTimeCallBack() {
        override fun onSuccess(time: Long) { got = time }
        override fun onFail(error: Int) { got = "fail $error" }
    }

    private fun keyId() = object : AddOnlineKeyCallBack() {
        override fun onSuccess(keyId: Int) { got = keyId }
        override fun onFail(error: Int) { got = "fail $error" }
    }

    @Test
    fun bluetoothServiceScansAndReportsTheLock() {
        assertTrue(YYNLockClient.isBleEnabled())
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        YYNLockClient.openBle()
        // openBle is expected to turn the adapter back on after the shadow switched it off, and
        // isBleEnabled to follow.
        assertTrue(YYNLockClient.isBleEnabled())

        YYNLockClient.startScan(object : BleScanCallBack() {
            override fun onBleScanResult(yynDevice: YYNDevice) { got = yynDevice }
            override fun onBleScanFailed(error: Int) { got = error }
        })
        // The main looper is advanced by 600 ms and the test then waits for a registered
        // ScanCallback before the lock advertises, so the advert reaches a running scan.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        Host.await("the scan to run") {
            shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).scanCallbacks.isNotEmpty()
        }
        // answer returns the first device reported; the scan keeps running until stopScan, and the
        // empty callback list afterwards confirms that stopScan ended it.
        val device = answer { lock.advertise() } as YYNDevice
        assertEquals("C0:FF:EE:00:00:01", device.address)
        assertTrue(device.isBind)

        YYNLockClient.stopScan()
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).scanCallbacks.isEmpty())

        // A failed scan ends, and the next scan starts.
        val scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)
        // onBleScanResult is left empty so that only the failure can fill got.
        val failing = object : BleScanCallBack() {
            override fun onBleScanResult(yynDevice: YYNDevice) {}
            override fun onBleScanFailed(error: Int) { got = error }
        }
        YYNLockClient.startScan(failing)
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        Host.await("the scan to run") { scanner.scanCallbacks.isNotEmpty() }
        // The shadow scanner's callback is invoked by hand with SCAN_FAILED_INTERNAL_ERROR, and
        // the client is expected to report it as 1010.
        assertEquals(1010, answer { scanner.scanCallbacks.single().onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR) })
        // With the same callback, the next scan must register with the scanner again, which shows
        // the failure ended the first scan.
        YYNLockClient.startScan(failing)
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        Host.await("the next scan to run") { scanner.scanCallbacks.isNotEmpty() }

        // A phone without Bluetooth has it off.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        // With Bluetooth unsupported, isBleEnabled is expected to report false although the
        // adapter was turned on above.
        assertFalse(YYNLockClient.isBleEnabled())
    }

    @Test
    fun connectsByDeviceOrAddressWithItsSecret() {
        val status = object : BindStatusCallBack() {
            override fun onQueryResult(isBinding: Boolean) { got = isBinding }
            override fun onFail(error: Int) { got = error }
        }
        // The connection made in startService is enough for a query; the lock was created with
        // slave, so it answers bound.
        assertEquals(true, answer { YYNLockClient.queryBindStatus(status) })

        // Connecting with a YYNDevice built from the lock's own device and address reaches the
        // same lock.
        YYNLockClient.connect(YYNDevice(lock.device, lock.address, true, -50), slave)
        assertEquals(true, answer { YYNLockClient.queryBindStatus(status) })

        // Another phone's secret: the lock's verification packet does not check out.
        YYNLockClient.connect(lock.address, "8877665544332211")
        // The mismatch arrives as 1005 through onFail, not as a false bind status.
        assertEquals(1005, answer { YYNLockClient.queryBindStatus(status) })

        // A link left waiting for a card is cleared, and the next command gets through.
        val card = object : InputLocalCardCallBack() {
            override fun onStart() { got = "waiting" }
            override fun onSuccess(card: String, keyId: Int) {}
            override fun onFail(error: Int) { got = error }
        }
        YYNLockClient.connect(lock.address, slave)
        // The card enrolment only reaches onStart here; no card is presented, so the lock keeps
        // waiting.
        YYNLockClient.inputLocalCard(1, 4, 0, 1_900_000_000L, 9, card)
        Host.await("the lock to wait for a card") { got == "waiting" }
        // clearLock is sent while that command is still open, and the query after it must still
        // get its own answer.
        YYNLockClient.clearLock()
        assertEquals(true, answer { YYNLockClient.queryBindStatus(status) })

        // A link lost while the lock waits for a card ends the command.
        YYNLockClient.inputLocalCard(1, 4, 0, 1_900_000_000L, 9, card)
        Host.await("the lock to wait for a card") { got == "waiting" }
        // The loss is injected by calling the service's own GATT callback with status 8; the open
        // card command is expected to fail with 1004 instead of waiting on.
        assertEquals(1004, answer {
            Host.bleService.gattCallback.onConnectionStateChange(Host.bleService.mBleGatt, 8, BluetoothProfile.STATE_DISCONNECTED)
        })
        // Commands are still answered after the injected loss, and the bind status is again true.
        assertEquals(true, answer { YYNLockClient.queryBindStatus(status) })
    }

    @Test
    fun bindUnbindAndBindAgainInTheOtherForms() {
        lock.boundSlaveId = null
        // The lock starts unbound here, and controlLock is expected to fail with 1011 before any
        // bind.
        assertEquals(1011, answer { YYNLockClient.controlLock(0, 1, object : ControlLockCallBack() {
            override fun onSuccess(time: Long, content: String, signal: Int) { got = "opened" }
            override fun onFail(error: Int) { got = error }
        }) })
        assertEquals("ok", answer { YYNLockClient.bind(common()) })
        assertEquals(slave, lock.boundSlaveId)
        // A second bind on a bound lock fails with 1012.
        assertEquals(1012, answer { YYNLockClient.bind(common()) })
        assertEquals("ok", answer { YYNLockClient.unBind(common()) })
        assertEquals(null, lock.boundSlaveId)

        // The two other bind forms are each tried from an unbound lock, which unBind restores
        // between them.
        assertEquals("ok", answer { YYNLockClient.bind(7, 1, 24, common()) })
        assertEquals("ok", answer { YYNLockClient.unBind(common()) })
        assertEquals("ok", answer { YYNLockClient.bind("0A0B", "0C0D", 1, 2, 3, 4, common()) })
        assertEquals(slave, lock.boundSlaveId)
        // The lock is bound at this point, yet 70000 in place of 24 is expected to give 1013
        // rather than the 1012 of a repeated bind.
        assertEquals(1013, answer { YYNLockClient.bind(7, 1, 70000, common()) })
    }

    @Test
    fun unlockTimePowerVersionRecordsAuthAndRoomInfo() {
        val opened = answer {
            YYNLockClient.controlLock(0, 1, object : ControlLockCallBack() {
                override fun onSuccess(time: Long, content: String, signal: Int) { got = listOf(time, signal) }
                override fun onFail(error: Int) { got = error }
            })
        }
        // The unlock reports the lock's clock as its time and 88 as its signal.
        assertEquals(listOf<Any>(lock.clock, 88), opened)

        // setLockTime echoes the time it set and writes the lock's clock, which queryLockTime then
        // reads back.
        assertEquals(1_800_000_000L, answer { YYNLockClient.setLockTime(1_800_000_000L, time()) })
        assertEquals(1_800_000_000L, lock.clock)
        assertEquals(1_800_000_000L, answer { YYNLockClient.queryLockTime(time()) })
        assertEquals(88, answer { YYNLockClient.queryPower(object : PowerCallBack() {
            override fun onSuccess(power: Int) { got = power }
            override fun onFail(error: Int) { got = "fail" }
        }) })
        assertEquals("1.2.3.4", answer { YYNLockClient.queryFirmwareVersion(object : FirmwareVersionCallBack() {
            override fun onSuccess(version: String) { got = version }
            override fun onFail(error: Int) { got = "fail" }
        }) })
        @Suppress("UNCHECKED_CAST")
        val records = answer { YYNLockClient.queryOperateRecord(object : OperateRecordCallBack() {
            // The list is copied inside the callback, so the assertions do not depend on the
            // client leaving the list it passed unchanged.
            override fun onSuccess(operateRecords: List<RecordBean>) { got = ArrayList(operateRecords) }
            override fun onFail(error: Int) { got = "fail" }
        }) } as List<RecordBean>
        assertEquals("开门成功", records.single().typeStr)
        // single() also checks that the lock holds exactly one record with exactly one key at this
        // point.
        assertEquals(1, records.single().keys.single().memberId)

        assertEquals("ok", answer { YYNLockClient.setAuthInfo("0000ABCD", "00001234", 9, common()) })
        // Auth info goes in as two hex strings and a signal, and the query returns all three
        // unchanged; room info below makes the same round trip.
        assertEquals(listOf("0000ABCD", "00001234", 9), answer { YYNLockClient.queryAuthInfo(object : AuthInfoCallBack() {
            override fun onSuccess(auth: String, content: String, signal: Int) { got = listOf(auth, content, signal) }
            override fun onFail(error: Int) { got = "fail" }
        }) })
        assertEquals("ok", answer { YYNLockClient.setRoomInfo(3, 4, 501, common()) })
        assertEquals(listOf(3, 4, 501), answer { YYNLockClient.queryRoomInfo(object : RoomInfoCallBack() {
            override fun onSuccess(building: Int, unit: Int, floor: Int) { got = listOf(building, unit, floor) }
            override fun onFail(error: Int) { got = "fail" }
        }) })
    }

    @Test
    fun keysAddedListedFrozenThawedChangedAndDeleted() {
        // Keys get ids in the order they are added: the password 1, the card 2, and the card
        // enrolled at the lock below 3.
        val password = answer { YYNLockClient.addOnlinePassword(1, 2, 3, 1_700_000_000L, 1_900_000_000L, "123456", keyId()) }
        val card = answer { YYNLockClient.addOnlineCard(1, 3, 0, 1_700_000_000L, 1_900_000_000L, "A1B2C3D4", keyId()) }
        assertEquals(listOf(1, 2), listOf(password, card))
        // A validity window from 0 to 1 and a five-digit password are both expected to fail with
        // 1013 and add no key; the list below has only three.
        assertEquals("fail 1013", answer { YYNLockClient.addOnlineCard(1, 3, 0, 0L, 1L, "A1B2C3D4", keyId()) })
        assertEquals("fail 1013", answer { YYNLockClient.addOnlinePassword(1, 2, 3, 1_700_000_000L, 1_900_000_000L, "12345", keyId()) })

        val events = mutableListOf<String>()
        // onStart writes to events rather than got, so the answer below waits only for the card
        // result; its "start" becomes the first entry checked at the end.
        YYNLockClient.inputLocalCard(1, 4, 0, 1_900_000_000L, 9, object : InputLocalCardCallBack() {
            override fun onStart() { events += "start" }
            override fun onSuccess(card: String, keyId: Int) { got = "$card#$keyId" }
            override fun onFail(error: Int) { got = error }
        })
        Host.await("the lock to wait for a card") { events == listOf("start") }
        // Presenting the card completes the enrolment, which reports the card number and key id 3.
        assertEquals("0E0F1011#3", answer { lock.presentCard("0E0F1011") })

        @Suppress("UNCHECKED_CAST")
        val list = answer { YYNLockClient.queryKeyList(object : KeyListCallBack() {
            override fun onSuccess(keyDataList: List<KeyData>) { got = ArrayList(keyDataList) }
            override fun onFail(error: Int) { got = "fail" }
        }) } as List<KeyData>
        // Entries come in key order: the password key carries a password and no card number, and
        // the card keys the reverse.
        assertEquals(listOf("123456", null, null), list.map { it.password })
        assertEquals(listOf(null, "A1B2C3D4", "0E0F1011"), list.map { it.cardNumber })
        assertEquals(1_900_000_000L, list[1].endTime)

        // Freeze and thaw switch the status of index 1, the card added online, between 1 and 0.
        assertEquals("ok", answer { YYNLockClient.freezeKey(1, "A1B2C3D4", 0, common()) })
        assertEquals(1, lock.keys[1].status)
        assertEquals("ok", answer { YYNLockClient.thawKey(1, "A1B2C3D4", 0, common()) })
        assertEquals(0, lock.keys[1].status)
        assertEquals("ok", answer { YYNLockClient.changeKeyContent(0, "123456", "654321", common()) })
        assertEquals("654321", lock.keys[0].content)
        // Deleting the enrolled card a second time finds nothing and fails with 1013; the form
        // with a key id removes the password key, key 1, and repeating it gives 1019.
        assertEquals("ok", answer { YYNLockClient.deleteKey(4, "0E0F1011", 0, common()) })
        assertEquals(1013, answer { YYNLockClient.deleteKey(4, "0E0F1011", 0, common()) })
        assertEquals("ok", answer { YYNLockClient.deleteKey(3, 1, common()) })
        assertEquals(1019, answer { YYNLockClient.deleteKey(3, 1, common()) })
        assertEquals(listOf("A1B2C3D4"), lock.keys.map { it.content })

        // With member 3 as manager, freezing all ordinary members fails with 1019; after
        // setMember(3, 0) empties the managers, the same call freezes the one remaining key.
        assertEquals("ok", answer { YYNLockClient.setAllManager(3, common()) })
        assertEquals(listOf(3), lock.managers)
        assertEquals(1019, answer { YYNLockClient.freezeAllOrdinaryMember(common()) })
        assertEquals("ok", answer { YYNLockClient.setMember(3, 0, common()) })
        assertTrue(lock.managers.isEmpty())
        assertEquals("ok", answer { YYNLockClient.freezeAllOrdinaryMember(common()) })
        assertEquals(1, lock.keys.single().status)
        assertEquals("ok", answer { YYNLockClient.modifyAllMember(1_700_000_000L, 1_750_000_000L, common()) })
        // Only the end time is checked: 1_750_000_000 replaces the card's 1_900_000_000.
        assertEquals(1_750_000_000L, lock.keys.single().end)
        assertEquals("ok", answer { YYNLockClient.deleteAllMember(common()) })
        // The lock now has no keys, so the fingerprint key enrolled next is the single key
        // asserted below.
        assertTrue(lock.keys.isEmpty())

        val enrolment = object : InputLocalFingerprintCallBack() {
            override fun onStart() { events += "finger" }
            // Each reading adds its all value: the first touch gives 33, the second 66, and the
            // third completes the enrolment.
            override fun onProcessing(times: Int, all: Int, stage: Int) { events += "$all" }
            override fun onSuccess(keyId: Int) { got = keyId }
            override fun onFail(error: Int) { got = error }
        }
        YYNLockClient.inputLocalFingerprint(1, 5, 0, 1_900_000_000L, 9, enrolment)
        Host.await("the lock to wait for a finger") { "finger" in events }
        lock.touchFingerprint()
        Host.await("the first reading") { "33" in events }
        lock.touchFingerprint()
        Host.await("the second reading") { "66" in events }
        val finger = answer { lock.touchFingerprint() }
        assertEquals(lock.keys.single().keyId, finger)
        // events is shared with the card enrolment, so its "start" leads the list, followed by one
        // onStart and two progress reports before success.
        assertEquals(listOf("start", "finger", "33", "66"), events)
        // A second enrolment is started and left open; cancelInputLocalFingerprint must end it
        // with its own "ok".
        YYNLockClient.inputLocalFingerprint(1, 5, 0, 1_900_000_000L, 9, enrolment)
        Host.await("a second enrolment") { events.count { it == "finger" } == 2 }
        assertEquals("ok", answer { YYNLockClient.cancelInputLocalFingerprint(common()) })
    }

    @Test
    fun lockSettingsRoundTrip() {
        assertEquals(5, answer { YYNLockClient.setKeyVolume(5, volume()) })
        assertEquals(5, answer { YYNLockClient.queryKeyVolume(volume()) })
        assertEquals(2, answer { YYNLockClient.setNavigationVolume(2, volume()) })
        assertEquals(2, answer { YYNLockClient.queryNavigationVolume(volume()) })
        // A volume of 101 is expected to fail with 1013, while 5 and 2 are echoed back and read
        // back.
        assertEquals("fail 1013", answer { YYNLockClient.setKeyVolume(101, volume()) })
        assertEquals(1, answer { YYNLockClient.setLanguage(1, object : LanguageCallBack() {
            override fun onSuccess(language: Int) { got = language }
            override fun onFail(error: Int) { got = "fail" }
        }) })
        assertEquals(30L, answer { YYNLockClient.setAutoLock(30, object : AutoLockCallBack() {
            override fun onSuccess(time: Long) { got = time }
            override fun onFail(error: Int) { got = "fail" }
        }) })
        val antiLock = object : AntiLockCallBack() {
            override fun onSuccess(type: Int) { got = type }
            override fun onFail(error: Int) { got = "fail" }
        }
        assertEquals(1, answer { YYNLockClient.setAntiLockPermission(1, antiLock) })
        // The callback echoes 1 while the lock records 0 in antiLockDevice.
        assertEquals(0, lock.antiLockDevice)

        val passage = object : PassageModeCallBack() {
            override fun onSuccess(isActive: Int, weekList: List<Int>, statusList: List<Int>, beginTime: String, endTime: String) {
                got = listOf(isActive, ArrayList(weekList), ArrayList(statusList), beginTime, endTime)
            }
            override fun onFail(error: Int) { got = "fail" }
        }
        assertEquals("ok", answer { YYNLockClient.setPassageMode(1, listOf(1, 2, 3, 4, 5), listOf(2, 4), "08:30", "17:45", common()) })
        // Week days and statuses go in as lists and the times as strings, and the query returns
        // all five unchanged.
        assertEquals(listOf(1, listOf(1, 2, 3, 4, 5), listOf(2, 4), "08:30", "17:45"), answer { YYNLockClient.queryPassageMode(passage) })
        // Turning passage mode off with empty lists is accepted, and the query then reports 0 as
        // its first value.
        assertEquals("ok", answer { YYNLockClient.setPassageMode(0, listOf(), listOf(), "00:00", "00:00", common()) })
        assertEquals(0, (answer { YYNLockClient.queryPassageMode(passage) } as List<*>)[0])
        assertEquals("ok", answer { YYNLockClient.setOfflineCardReplaceTime(1, 2, 3, 4, 5, common()) })
        assertEquals(listOf(1L, 2L, 3L, 4L, 5L), answer {
            YYNLockClient.queryOfflineCardReplaceTime(object : OfflineCardReplaceTimeCallBack() {
                override fun onSuccess(a: Long, b: Long, c: Long, d: Long, e: Long) { got = listOf(a, b, c, d, e) }
                override fun onFail(error: Int) { got = "fail" }
            })
        })
    }

    @Test
    fun testModeAndOtaUpgrade() {
        val test = object : TestCallBack() {
            override fun enter() { got = "enter" }
            override fun exit() { got = "exit" }
            override fun onFail(error: Int) { got = error }
            override fun unlock(signal: Int, content: String?) {}
            override fun signalChange(signal: Int, level: Int) {}
        }
        // Test mode commands run between enterTest and exitTest, both answered through the same
        // TestCallBack.
        assertEquals("enter", answer { YYNLockClient.enterTest(test) })
        // The 32 hex digits are expected to reach the lock exactly as given.
        assertEquals("ok", answer { YYNLockClient.setUUID("00112233445566778899AABBCCDDEEFF", common()) })
        assertEquals("00112233445566778899AABBCCDDEEFF", lock.uuid)
        assertEquals("ok", answer { YYNLockClient.setTime(1_800_000_123L, common()) })
        assertEquals(1_800_000_123L, answer { YYNLockClient.queryTime(time()) })
        assertEquals("exit", answer { YYNLockClient.exitTest() })

        // Byte i is i * 7 cut to a byte, so neighbouring bytes differ and a shifted or dropped
        // block would change the array.
        val image = ByteArray(2500) { (it * 7).toByte() }
        val file = File.createTempFile("lock", ".ota").apply {
            // A 16-byte header of four big-endian ints, then the image: 16 and 2516 bracket the
            // 2500 image bytes, which the lock is expected to receive exactly.
            writeBytes(ByteBuffer.allocate(16).putInt(16).putInt(16 + image.size).putInt(0).putInt(0).array() + image)
        }
        val progress = mutableListOf<Int>()
        val done = answer {
            YYNLockClient.otaUpgrade(file.path, 1, object : UpgradeCallBack() {
                override fun onUnzip() {}
                override fun onUpdating(current: Int, total: Int) { progress += current }
                override fun onComplete(isSuccess: Boolean) { got = isSuccess }
                override fun onFail(error: Int) { got = error }
            })
        }
        // The upload is expected to end with onComplete(true) and the lock to accept the firmware.
        assertEquals(true, done)
        assertTrue(lock.firmwareAccepted)
        assertArrayEquals(image, lock.firmware.toByteArray())
        // The first progress report is 0, so reports start before any byte is counted.
        assertEquals(0, progress.first())
        assertFalse(progress.isEmpty())
    }
}
