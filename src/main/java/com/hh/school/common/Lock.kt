/*
 * Sends each lock operation to one of two vendor wrappers by type string: "tongxin" goes to
 * HXJLock, "yueniao" to YYNLock, and any other value does nothing. init, destroy and disconnect
 * act on both wrappers, but the Bluetooth state comes from YYNLock alone. If Bluetooth is off, the
 * unlock, card and sign calls only ask to turn it on, so the caller must repeat the call.
 */
package com.hh.school.common

import com.hh.school.models.LockCardModel
import com.hh.school.models.LockModel
import com.hh.school.models.UserLockModel
import com.hh.school.viewModels.LockViewModel
import com.hh.school.viewModels.UserLockViewModel

import java.util.ArrayList

object Lock {
    /**
     * 启动蓝牙【悦鸟】
     */
    fun openBle() {
        YYNLock.openBle()
    }

    fun bleState(): Boolean {
        return YYNLock.bleState()
    }

    fun init() {
        HXJLock.init()
        YYNLock.init()
    }

    fun destroy() {
        HXJLock.destroy()
        YYNLock.destroy()
    }

    /**
     * The vendor comes from the type argument here, not from lock.lock_sdk_type, so the two can
     * differ.
     */
    fun connect(type: String, lock: LockModel) {
        if (type == "tongxin") {
            HXJLock.connect(lock)
        } else if (type == "yueniao") {
            YYNLock.connect(lock)
        }
    }

    fun disconnect() {
        HXJLock.disconnect()
        YYNLock.disconnect()
    }

    fun unlock(lock: LockModel) {
        if (!bleState()) {
            openBle()
        } else {
            when (lock.lock_sdk_type) {
                "tongxin" -> HXJLock.unlock(lock)
                "yueniao" -> YYNLock.unlock(lock)
            }
        }
    }

    /**
     * cardNumber is used only on the yueniao path and keyGroupId only on the tongxin path; for
     * example, a tongxin lock with keyGroupId 3 passes 3 and drops cardNumber.
     */
    fun addCard(
        userId: Int,
        lock: LockModel,
        cardNumber: String,
        keyGroupId: Int,
        startTime: Long,
        endTime: Long
    ) {
        if (!bleState()) {
            openBle()
        } else {
            when (lock.lock_sdk_type) {
                "tongxin" -> HXJLock.addCard(userId, lock, keyGroupId, startTime, endTime)
                "yueniao" -> YYNLock.addCard(userId, lock, cardNumber, startTime, endTime)
            }
        }
    }

    /**
     * lockKeyId reaches only HXJLock and cardNumber only YYNLock.
     */
    fun updateCard(
        userId: Int,
        lock: LockModel,
        cardNumber: String,
        lockKeyId: Int,
        startTime: Long,
        endTime: Long
    ) {
        if (!bleState()) {
            openBle()
        } else {
            when (lock.lock_sdk_type) {
                "tongxin" -> HXJLock.updateCard(userId, lock, lockKeyId, startTime, endTime)
                "yueniao" -> YYNLock.updateCard(userId, lock, cardNumber, startTime, endTime)
            }
        }
    }

    fun multiDeleteCard(userLock: UserLockModel, lockViewModel: LockViewModel, userLockViewModel: UserLockViewModel, keyList: ArrayList<LockCardModel>) {
        if (!bleState()) {
            openBle()
        } else {
            // A null lock gives a null type, which matches neither branch, so nothing is deleted.
            when (userLock.lock?.lock_sdk_type) {
                "tongxin" -> HXJLock.multiDeleteCard(userLock, lockViewModel, userLockViewModel, keyList)
                "yueniao" -> YYNLock.multiDeleteCard(userLock, lockViewModel, userLockViewModel, keyList)
            }
        }
    }

    /**
     * When Bluetooth is off, neither successFun nor failFun is called.
     */
    fun sign(lock: LockModel, successFun: () -> Unit, failFun: () -> Unit) {
        println("蓝牙签到")
        if (!bleState()) {
            openBle()
        } else {
            when (lock.lock_sdk_type) {
                "tongxin" -> HXJLock.sign(lock, successFun = { successFun() }, {
                    failFun()
                })
                "yueniao" -> YYNLock.sign(lock, successFun = { successFun() }, {
                    failFun()
                })
            }
        }
    }
}
