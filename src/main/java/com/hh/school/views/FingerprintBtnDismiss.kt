/*
 * Callback that sets the shared fingerprint visibility state to false, hiding it.
 */
package com.hh.school.views

import androidx.compose.runtime.MutableState

internal class FingerprintBtnDismiss(
    private val showFingerprint: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showFingerprint.value = false
    }
}
