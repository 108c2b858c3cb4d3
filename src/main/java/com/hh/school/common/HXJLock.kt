/*
 * Drives a Bluetooth lock through one shared HxjBleClient: connecting, unlocking, adding, renewing
 * and deleting card keys, check-in by connection, and syncing the lock clock. Each operation
 * builds an auth block from a LockModel, attaches it to a library action, and passes a
 * FunCallback. That callback logs the outcome, shows toasts, reports results to LockViewModel and,
 * in most branches, closes the link. init must run before anything else. Until then, and after
 * destroy, each call on the client is skipped by a null-safe call. Unlock chains into syncTime.
 * multiDeleteCard walks a card list one deletion per callback before cancelling the user's lock
 * binding.
 */
package com.hh.school.common

import android.bluetooth.BluetoothDevice
import android.media.MediaPlayer
import com.blankj.utilcode.util.ActivityUtils
import com.example.hxjblinklibrary.blinkble.entity.Response
import com.example.hxjblinklibrary.blinkble.entity.reslut.AddLockKeyResult
import com.example.hxjblinklibrary.blinkble.entity.reslut.HxBLEUnlockResult
import com.example.hxjblinklibrary.blinkble.entity.requestaction.AddLockKeyAction
import com.example.hxjblinklibrary.blinkble.entity.requestaction.BlinkyAction
import com.example.hxjblinklibrary.blinkble.entity.requestaction.BlinkyAuthAction
import com.example.hxjblinklibrary.blinkble.entity.requestaction.DelLockKeyAction
import com.example.hxjblinklibrary.blinkble.entity.requestaction.ModifyKeyAction
import com.example.hxjblinklibrary.blinkble.entity.requestaction.OpenLockAction
import com.example.hxjblinklibrary.blinkble.profile.client.FunCallback
import com.example.hxjblinklibrary.blinkble.profile.client.HxjBleClient
import com.example.hxjblinklibrary.blinkble.profile.client.LinkCallBack
import com.hh.school.R
import com.hh.school.models.LockCardModel
import com.hh.school.models.LockModel
import com.hh.school.models.UserLockModel
import com.hh.school.viewModels.LockViewModel
import com.hh.school.viewModels.UserLockViewModel

/**
 * As an object, it holds one client and one connection, shared by every caller in the process, so
 * operations on different locks go through the same link.
 */
object HXJLock {
    /**
     * Null before init and after destroy; every method reaches the client only through ?. so it
     * does nothing while this is null.
     */
    private var hxjLock: HxjBleClient? = null

    /**
     * Builds the client from ActivityUtils.getTopActivity(), so an activity must be on screen.
     * Every link callback is empty, so connection events are ignored and results come only through
     * each operation's FunCallback. Calling it again replaces the held client.
     */
    fun init() {
        println("同欣蓝牙初始化")
        hxjLock = HxjBleClient(ActivityUtils.getTopActivity()).apply {
            setLinkCallBack(object : LinkCallBack {
                override fun onDeviceConnected(device: BluetoothDevice) {}
                override fun onLinkLossOccurred(device: BluetoothDevice) {}
                override fun onDeviceReady(device: BluetoothDevice) {}

                override fun onDeviceNotSupported(device: BluetoothDevice) {}
                override fun onDeviceDisconnected(device: BluetoothDevice) {}
                override fun onEventReport(s: String?, i: Int, deviceId: String?) {}
                override fun onError(device: BluetoothDevice, errorMessage: String, errorCode: Int) {}
            })
        }
    }

    /**
     * Disconnects, then drops the reference. Later calls do nothing until init runs again.
     */
    fun destroy() {
        println("同欣蓝牙注销")
        disconnect()
        hxjLock = null
    }

    /**
     * Every request carries the admin auth code, AES key, protocol version and MAC from the model.
     * ble_protocol_version uses !!, so a model without it throws NullPointerException here. This
     * runs before the client null check, so it throws even when init has not run.
     */
    private fun authInfo(lock: LockModel): BlinkyAuthAction {
        return BlinkyAuthAction.Builder()
            .authCode(lock.admin_auth_code)
            .dnaKey(lock.aes_key)
            .bleProtocolVer(lock.ble_protocol_version!!)
            .mac(lock.lock_mac).build()
    }

    /**
     * Only opens the link and logs the result; no toast or view model update follows. A failed
     * response code is logged through errCodeMsg, and a null response is ignored.
     */
    fun connect(lock: LockModel) {
        println("同欣蓝牙连接")

        val authInfo = authInfo(lock)
        val blinkyAction = BlinkyAction()
        blinkyAction.baseAuthAction = authInfo

        hxjLock?.connectBle(blinkyAction, object : FunCallback<Any> {
            override fun onResponse(res: Response<Any>?) {
                if (res != null) {
                    if (res.isSuccessful) {
                        println("同欣蓝牙连接成功")
                    } else {
                        println("同欣蓝牙连接失败 ${errCodeMsg(res.code())}")
                    }
                }
            }

            override fun onFailure(t: Throwable?) {
                println("同欣蓝牙连接失败 $t")
            }
        })
    }

    /**
     * Passes a null callback, so the result of disconnecting is not observed; it does nothing
     * while the client is null.
     */
    fun disconnect() {
        println("同欣蓝牙断开连接")
        hxjLock?.disConnectBle(null)
    }

    /**
     * On success it shows a toast and forwards the battery power from the result body to
     * LockViewModel.lockPower, if a body exists. It then hands the still-open link to syncTime,
     * which does the disconnect. A failed response or a thrown error disconnects at once. A null
     * response takes no branch, so nothing is closed from here.
     */
    fun unlock(lock: LockModel) {
        println("同欣蓝牙开锁")

        val authInfo = authInfo(lock)
        val openLockAction = OpenLockAction()
        openLockAction.baseAuthAction = authInfo

        hxjLock?.openLock(openLockAction, object : FunCallback<HxBLEUnlockResult> {
            override fun onResponse(res: Response<HxBLEUnlockResult>?) {
                if (res != null) {
                    if (res.isSuccessful) {
                        println("开锁成功 $res")
                        Util.toast("开锁成功")
                        res.body()?.let {
                            println("蓝牙电量 ${it.power}")
                            LockViewModel().lockPower(lock, it.power)
                        }
                        // Time sync runs on the link left open by the unlock, and closes it.
                        syncTime(lock)
                    } else {
                        println("开锁失败 ${errCodeMsg(res.code())}")
                        Util.toast(errCodeMsg(res.code()))
                        disconnect()
                    }
                }
            }

            override fun onFailure(t: Throwable?) {
                println("开锁失败 $t")
                disconnect()
            }
        })
    }

    /**
     * Adds a card key valid from startTime to endTime in keyGroupId; the other action settings are
     * fixed values. Success stores the lockKeyId from the result body through
     * bluetoothKeyRecordAdd with type "card", then disconnects. Code 16 is handled as an
     * intermediate step that only plays a prompt. Other failure codes and onFailure only log, and
     * toast for failure codes; this method issues no disconnect for them.
     */
    fun addCard(userId: Int, lock: LockModel, keyGroupId: Int, startTime: Long, endTime: Long) {
        println("同欣蓝牙录卡")

        val authInfo = authInfo(lock)
        val addLockKeyAction = AddLockKeyAction()
        addLockKeyAction.baseAuthAction = authInfo
        addLockKeyAction.setLocalRemoteMode(1)
        addLockKeyAction.setAuthorMode(0)
        addLockKeyAction.setAddedKeyType(4)
        addLockKeyAction.setVaildMode(0)
        addLockKeyAction.setValidStartTime(startTime)
        addLockKeyAction.setValidEndTime(endTime)
        addLockKeyAction.setVaildNumber(255)
        addLockKeyAction.setAddedKeyID(0)
        addLockKeyAction.setAddedKeyGroupId(keyGroupId)

        hxjLock?.addLockKey(addLockKeyAction, object : FunCallback<AddLockKeyResult> {
            override fun onResponse(res: Response<AddLockKeyResult>?) {
                if (res != null) {
                    if (res.isSuccessful) {
                        println("录卡成功")
                        Util.toast("激活成功")
                        res.body()?.let {
                            LockViewModel().bluetoothKeyRecordAdd(userId, lock.id, "card", keyGroupId, it.lockKeyId, "", startTime, endTime)
                        }

                        disconnect()
                    } else if (res.code() == 16) {
                        // 16 = ACK_STATUS_NEXT: the lock is ready to read a card
                        println("录卡开始 $res")

                        println("播放提示音")
                        // The player is a local var captured by the completion listener. Setting
                        // it to null after release makes any later completion call skip the reset
                        // and release.
                        var mp: MediaPlayer? = MediaPlayer.create(ActivityUtils.getTopActivity().applicationContext, R.raw.lock_card)
                        mp!!.start()
                        mp!!.setOnCompletionListener {
                            if (mp != null) {
                                mp!!.reset()
                                mp!!.release()
                                mp = null
                                println("关闭提示音")
                            }
                        }
                    } else  {
                        println("录卡失败 ${errCodeMsg(res.code())}")
                        Util.toast(errCodeMsg(res.code()))
                    }
                }
            }

            override fun onFailure(t: Throwable?) {
                println("录卡失败 $t")
            }
        })
    }

    /**
     * Rewrites the validity window of the existing key lockKeyId and leaves the key itself in
     * place. Success records the new window through bluetoothKeyRecordUpdate. Every non-null
     * outcome, success or failure, disconnects.
     */
    fun updateCard(userId: Int, lock: LockModel, lockKeyId: Int, startTime: Long, endTime: Long) {
        println("同欣蓝牙续卡")

        val authInfo = authInfo(lock)
        val modifyKeyAction = ModifyKeyAction()
        modifyKeyAction.baseAuthAction = authInfo
        modifyKeyAction.changeMode = 1
        modifyKeyAction.changeID = lockKeyId
        modifyKeyAction.setAuthorMode(1)
        modifyKeyAction.setValidStartTime(startTime)
        modifyKeyAction.setValidEndTime(endTime)
        modifyKeyAction.setVaildNumber(255)

        hxjLock?.modifyLockKey(modifyKeyAction, object : FunCallback<Any> {
            override fun onResponse(res: Response<Any>?) {
                if (res != null) {
                    if (res.isSuccessful) {
                        println("续卡成功")
                        Util.toast("续卡成功")
                        LockViewModel().bluetoothKeyRecordUpdate(userId, lock.id, "card", "", lockKeyId, startTime, endTime)
                        disconnect()
                    } else {
                        println("续卡失败 ${errCodeMsg(res.code())}")
                        Util.toast(errCodeMsg(res.code()))
                        disconnect()
                    }
                }
            }

            override fun onFailure(t: Throwable?) {
                println("续卡失败 $t")
                disconnect()
            }
        })
    }

    /**
     * Deletes the cards in keyList one at a time. Each success calls this method again with
     * keyIndex + 1 from inside the callback, so only one delete is in flight. Example with two
     * cards: index 0 deletes, then index 1 deletes, then index 2 equals size, so lockCancel runs
     * and the link closes. A failure stops the chain, which leaves the remaining cards and skips
     * lockCancel. A null userLock.lock does nothing.
     */
    fun multiDeleteCard(userLock: UserLockModel, lockViewModel: LockViewModel, userLockViewModel: UserLockViewModel, keyList: ArrayList<LockCardModel>, keyIndex: Int = 0) {
        println("同欣蓝牙删卡")

        val lock = userLock.lock
        if (lock != null) {
            // Also true for an empty list on the first call: lockCancel and disconnect run without
            // any delete request.
            if (keyList.size > keyIndex) {
                val authInfo = authInfo(lock)
                val delLockKeyAction = DelLockKeyAction()
                delLockKeyAction.baseAuthAction = authInfo
                delLockKeyAction.setDeleteMode(0)
                delLockKeyAction.setDeleteKeyType(4)
                delLockKeyAction.setDeleteKeyID(keyList[keyIndex].lock_key_id)

                hxjLock?.delLockKey(delLockKeyAction, object : FunCallback<Any> {
                    override fun onResponse(res: Response<Any>?) {
                        if (res != null) {
                            println(res)
                            if (res.isSuccessful) {
                                println("删卡成功")
                                multiDeleteCard(userLock, lockViewModel, userLockViewModel, keyList,keyIndex + 1)
                            } else {
                                println("删卡失败 ${errCodeMsg(res.code())}")
                                Util.toast(errCodeMsg(res.code()))
                            }
                        }
                    }

                    override fun onFailure(t: Throwable?) {
                        println("删卡失败 $t")
                    }
                })
            } else {
                lockViewModel.lockCancel(userLock, userLockViewModel)
                disconnect()
            }
        }
    }

    /**
     * Check-in succeeds whenever this device can open a link to the lock; no other lock command is
     * sent. A response failure and a thrown error both call failFun but show different toasts. If
     * the client is null, neither successFun nor failFun runs.
     */
    fun sign(lock: LockModel, successFun: () -> Unit, failFun: () -> Unit) {
        println("同欣蓝牙签到")

        hxjLock?.apply {

            // Inside apply, this is the client. An existing link to the same MAC counts as success
            // without reconnecting. A link to another MAC goes through connectBle below.
            if (this.isConnect && this.currentConnectLockMac == lock.lock_mac) {
                successFun()
                HXJLock.disconnect()
            } else {
                val authInfo = authInfo(lock)
                val blinkyAction = BlinkyAction()
                blinkyAction.baseAuthAction = authInfo

                connectBle(blinkyAction, object : FunCallback<Any> {
                    override fun onResponse(res: Response<Any>?) {
                        if (res != null) {
                            if (res.isSuccessful) {
                                successFun()
                                HXJLock.disconnect()
                            } else {
                                println("同欣蓝牙连接失败 ${errCodeMsg(res.code())}")
                                failFun()
                                Util.toast("未在签到范围内")
                            }
                        }
                    }

                    override fun onFailure(t: Throwable?) {
                        println("同欣蓝牙连接失败 $t")
                        failFun()
                        Util.toast("同时签到人数过多，请稍后再试")
                    }
                })
            }
        }
    }

    /**
     * Works on the link already open for this lock, as after unlock. Every non-null outcome
     * disconnects, so it also serves as the final step of the unlock chain.
     */
    fun syncTime(lock: LockModel) {
        val authInfo = authInfo(lock)
        val blinkyAction = BlinkyAction()
        blinkyAction.baseAuthAction = authInfo

        hxjLock?.syncLockTime(blinkyAction, object : FunCallback<Any> {
            override fun onResponse(res: Response<Any>?) {
                if (res != null) {
                    if (res.isSuccessful) {
                        println("同步时间成功")
                        disconnect()
                    } else {
                        println("同步时间失败 ${errCodeMsg(res.code())}")
                        disconnect()
                    }
                }
            }

            override fun onFailure(t: Throwable?) {
                println("同步时间失败 $t")
                disconnect()
            }
        })
    }

    /**
     * Turns a library status code into its constant name for logs and toasts. For example, 226
     * gives "ACK_STATUS_BUSY". Codes with no entry here, such as 1, 12 and 13, fall to
     * "UNKONW_ERROR".
     */
    internal fun errCodeMsg(errorCode: Int): String {
        return when (errorCode) {
            0 -> "ACK_STATUS_FAIL"
            2 -> "ACK_STATUS_PASSWORD_ERR"
            3 -> "ACK_STATUS_REMOTE_NOT_ALLOWED"
            4 -> "ACK_STATUS_PARAM_ERR"
            5 -> "ACK_STATUS_OPERATE_NOT_ALLOWED"
            6 -> "ACK_STATUS_OPERATE_UNSUPPORT"
            7 -> "ACK_STATUS_ADD_REPEAT"
            8 -> "ACK_STATUS_INDEX_ERR"
            9 -> "ACK_STATUS_OPEN_LOCK_NOT_ALLOWED"
            10 -> "ACK_STATUS_SYS_LOCKED"
            11 -> "ACK_STATUS_DEL_ADMIN_ERR"
            14 -> "ACK_STATUS_FULL_ERR"
            15 -> "ACK_STATUS_PACKET_FOLLWOED"
            16 -> "ACK_STATUS_NEXT"
            17 -> "ACK_STATUS_ADD_KEY_EXIT"
            224 -> "ACK_STATUS_DECRYPT_ERR"
            225 -> "ACK_STATUS_AUTH_ERR"
            226 -> "ACK_STATUS_BUSY"
            227 -> "ACK_STATUS_CRC_ERR"
            228 -> "ACK_STATUS_ENC_TYPE_ERR"
            229 -> "ACK_STATUS_SESSION_ID_ERR"
            230 -> "ACK_STATUS_NOT_PAIRING"
            231 -> "ACK_STATUS_CMD_NOT_ALLOWED"
            232 -> "ACK_STATUS_PAIRING_ERR"
            233 -> "ACK_STATUS_PAIRING_ABORT"
            234 -> "ACK_STATUS_PAIR_REPEAT"
            235 -> "ACK_STATUS_INSUFF_PERMISSION"
            236 -> "ACK_STATUS_INVALID_CMD_VERSION"
            // The values from 65280 to 65286 carry LOCAL_ names, as opposed to the ACK_ names
            // above.
            65280 -> "LOCAL_STATUS_DNA_NULL"
            65281 -> "LOCAL_SESSION_ID_REC_NULL"
            65282 -> "LOCAL_AES_FUN_KEY_REC_NULL"
            65283 -> "LOCAL_AUTH_CODE_NULL"
            65284 -> "LOCAL_SCAN_TIME_OUT"
            65285 -> "LOCAL_DIS_CONNECT"
            65286 -> "LOCAL_NET_AUTH_ERR"
            else -> "UNKONW_ERROR"
        }
    }
}
