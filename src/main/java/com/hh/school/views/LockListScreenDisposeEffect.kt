/*
 * DisposableEffect body that ignores its scope and returns a fresh LockListScreenDisposable, whose
 * cleanup runs when the effect leaves composition.
 */
package com.hh.school.views

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

internal object LockListScreenDisposeEffect : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(
        disposableEffect: DisposableEffectScope
    ): DisposableEffectResult {
        return LockListScreenDisposable()
    }
}
