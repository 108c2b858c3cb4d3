/*
 * Callback that does nothing, for parameters requiring a () -> Unit.
 */
package com.hh.school.views

internal object LockListScreenNoOp : () -> Unit {
    override fun invoke() {
    }
}
