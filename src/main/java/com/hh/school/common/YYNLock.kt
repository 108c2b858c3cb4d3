/*
 * Wraps a Bluetooth door-lock SDK client in a singleton. Each lock operation first connects with
 * the lock's reformatted MAC and slave key, then sends one command. The command's callback shows a
 * toast, reports the result through a view model and schedules a disconnect on a Handler. init
 * must run before any command and destroy stops the service. Card deletion runs as a chain: each
 * callback schedules the next index until the list is used up, and errCodeMsg turns SDK error
 * codes into user-facing text.
 */
package com.hh.school.common

import android.os.Handler
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.hh.school.models.LockCardModel
import com.hh.school.models.LockModel
import com.hh.school.models.UserLockModel
import com.hh.school.viewModels.LockViewModel
import com.hh.school.viewModels.UserLockViewModel
import com.dradenex.sdk.YYNLockClient
import com.dradenex.sdk.callback.AddOnlineKeyCallBack
import com.dradenex.sdk.callback.CommonCallBack
import com.dradenex.sdk.callback.ControlLockCallBack
import com.dradenex.sdk.callback.LockTimeCallBack

//月鸟蓝牙门锁

object YYNLock {
    fun openBle(){
        YYNLockClient.openBle()
    }

    fun bleState(): Boolean {
        return YYNLockClient.isBleEnabled()
    }

    fun init() {
        println("月鸟蓝牙初始化")
        // Uses the top activity as the context, so an activity must be in the foreground when this
        // is called.
        YYNLockClient.initBleService(ActivityUtils.getTopActivity())
    }

    fun destroy() {
        println("月鸟蓝牙注销")
        YYNLockClient.stopBleService()
    }

    fun connect(lock: LockModel) {
        println("月鸟蓝牙连接")
        // Every command method calls this first rather than checking for an existing connection,
        // so each operation reconnects.
        YYNLockClient.connect(macConvert(lock.lock_mac), lock.slave_key)
    }

    fun disconnect() {
        println("月鸟蓝牙断开连接")
        YYNLockClient.clearLock()
    }

    fun unlock(lock: LockModel) {
        println("月鸟蓝牙开锁")
        connect(lock)
        YYNLockClient.controlLock(0, 1, object : ControlLockCallBack() {
            override fun onSuccess(unLockTime: Long, timeZone: String, battery: Int) {
                Util.toast("开锁成功")
                // The delays are staggered so that syncTime (1 s) runs while the lock is still
                // connected, before the disconnect at 4 s. The battery value was captured in the
                // callback, so the power report at 2 s does not need the connection.
                var t = Handler()
                t.postDelayed({ syncTime() }, 1000)
                println("蓝牙电量 $battery")
                t.postDelayed({ LockViewModel().lockPower(lock, battery) }, 2000)
                t.postDelayed({ disconnect() }, 4000)
            }

            override fun onFail(errorCode: Int) {
                Util.toast(errCodeMsg(errorCode))
            }
        })
    }

    fun addCard(userId: Int, lock: LockModel, cardNumber: String, startTime: Long, endTime: Long) {
        println("月鸟蓝牙录卡")
        connect(lock)
        YYNLockClient.addOnlineCard(1, 0, 0, startTime, endTime, cardNumber, object : AddOnlineKeyCallBack() {
            override fun onSuccess(keyId: Int) {
                Util.toast("激活成功")
                // Stores the keyId returned by the lock together with the card number and validity
                // window, so the server record matches the lock's slot.
                LockViewModel().bluetoothKeyRecordAdd(userId, lock.id, "card", 0, keyId, cardNumber, startTime, endTime)
                Handler().postDelayed({ disconnect() }, 1000)
            }

            override fun onFail(errorCode: Int) {
                Util.toast(errCodeMsg(errorCode))
            }
        })
    }

    fun updateCard(userId: Int, lock: LockModel, cardNumber: String, startTime: Long, endTime: Long) {
        println("月鸟蓝牙续卡")
        connect(lock)
        YYNLockClient.changeKeyTime(1, cardNumber, 1, startTime, endTime, object : CommonCallBack() {
            override fun onSuccess() {
                Util.toast("续期成功")
                LockViewModel().bluetoothKeyRecordUpdate(userId, lock.id, "card", cardNumber, 0, startTime, endTime)
                Handler().postDelayed({ disconnect() }, 1000)
            }

            override fun onFail(errorCode: Int) {
                Util.toast(errCodeMsg(errorCode))
            }
        })
    }

    /**
     * keyIndex defaults to 0 for the first call. Each recursive call reconnects and deletes the
     * card at the next index.
     */
    fun multiDeleteCard(userLock: UserLockModel, lockViewModel: LockViewModel, userLockViewModel: UserLockViewModel, keyList: ArrayList<LockCardModel>, keyIndex: Int = 0) {
        println("月鸟蓝牙删卡")
        var lock = userLock.lock
        // When userLock.lock is null, the method returns silently: no deletion, no cancel and no
        // toast.
        if (lock != null) {
            if (keyList.size > keyIndex) {
                connect(lock)
                YYNLockClient.deleteKey(1, keyList[keyIndex].card_no, 0, object : CommonCallBack() {
                    override fun onSuccess() {
                        Handler().postDelayed(
                                { multiDeleteCard(userLock, lockViewModel, userLockViewModel, keyList, keyIndex + 1) }, 1000)
                    }

                    override fun onFail(errorCode: Int) {
                        // Error 1013 is treated like a success and the chain moves on to the next
                        // card. Any other error shows a toast and ends the chain, so lockCancel
                        // and disconnect are not reached.
                        if (errorCode == 1013) {
                            Handler().postDelayed({ multiDeleteCard(userLock, lockViewModel, userLockViewModel, keyList, keyIndex + 1) }, 1000)
                        } else {
                            Util.toast(errCodeMsg(errorCode))
                        }
                    }
                })
            } else {
                // Reached only once keyIndex equals the list size. With an empty list, this runs
                // on the first call without connecting.
                lockViewModel.lockCancel(userLock, userLockViewModel)
                Handler().postDelayed({ disconnect() }, 1000)
            }
        }
    }

    fun sign(lock: LockModel, successFun: () -> Unit, failFun: () -> Unit) {
        println("月鸟蓝牙签到")
        connect(lock)
        // Sign-in counts as successful only if the lock answers a time query, which requires an
        // active Bluetooth connection.
        YYNLockClient.queryLockTime(object : LockTimeCallBack() {
            override fun onSuccess(timestamp: Long) {
                successFun()
                Handler().postDelayed({ disconnect() }, 1000)
            }

            override fun onFail(errorCode: Int) {
                failFun()
                Util.toast("未在签到范围内")
            }
        })
    }

    fun syncTime() {
        // millis2TimeSpan with unit 1000 divides the current milliseconds by 1000, so the lock
        // receives Unix time in seconds.
        YYNLockClient.setLockTime(ConvertUtils.millis2TimeSpan(System.currentTimeMillis(), 1000), object : LockTimeCallBack() {
            override fun onSuccess(timestamp: Long) {
                println("同步时间成功")
            }

            override fun onFail(errorCode: Int) {
                println("同步时间失败 $errorCode")
            }
        })
    }

    // 在第 2、4、6、8、10 个字符后插入冒号
    private fun macConvert(lockMac: String): String {
        // i is incremented before the check, so i - 1 is the zero-based index. For example,
        // "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF". Input longer than 12 characters keeps its
        // extra characters without colons.
        val list = listOf(1, 3, 5, 7, 9)
        var lockMacAfter = ""
        var i = 0
        lockMac.forEach {
            i++
            lockMacAfter += it
            if (list.indexOf(i - 1) >= 0) {
                lockMacAfter += ":"
            }
        }
        println("蓝牙地址 $lockMacAfter")
        return lockMacAfter
    }

    /**
     * Codes 1002 and 1025 keep the default connection-failure text. Codes 1006–1009 and any
     * unlisted code all return the same unknown-error text.
     */
    fun errCodeMsg(errorCode: Int): String {
        var msg = "连接失败"
        when (errorCode) {
            1001 -> msg = "蓝牙关闭"
            1002, 1025 -> {}
            1003 -> msg = "未连接"
            1004 -> msg = "连接断开"
            1005 -> msg = "数据错误"
            1006 -> msg = "未知错误"
            1007 -> msg = "未知错误"
            1008 -> msg = "未知错误"
            1009 -> msg = "未知错误"
            1010 -> msg = "扫描失败"
            1011 -> msg = "门锁未绑定"
            1012 -> msg = "门锁已绑定"
            1013 -> msg = "参数错误"
            1014 -> msg = "存储失败"
            1015 -> msg = "存储已满"
            1016 -> msg = "操作超时"
            1017 -> msg = "无效卡片"
            1018 -> msg = "无该功能"
            1019 -> msg = "操作失败"
            1020 -> msg = "重复钥匙"
            1021 -> msg = "其他错误"
            1022 -> msg = "解析错误"
            1023 -> msg = "无效文件"
            1024 -> msg = "旧钥匙不存在"
            else -> msg = "未知错误"
        }
        return msg
    }
}
