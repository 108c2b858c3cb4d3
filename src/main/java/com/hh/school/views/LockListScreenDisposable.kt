/*
 * Cleanup run on disposal: clears keyword, resets showPassword, then calls Lock.disconnect().
 */
package com.hh.school.views

import androidx.compose.runtime.DisposableEffectResult

import com.hh.school.common.Lock

class LockListScreenDisposable : DisposableEffectResult {
    override fun dispose() {
        keyword = ""
        showPassword = false
        Lock.disconnect()
    }
}
