package com.hh.school.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Holds shared composable lambdas. Field numbers do not match value suffixes: lambda_2 holds
 * ComposableSingletonsLockList10 and lambda_10 holds ComposableSingletonsLockList2, so look fields
 * up by value, not by number.
 */
object ComposableSingletonsLockListKt {
    internal val lambda_1: @Composable (RowScope.() -> Unit) = ComposableSingletonsLockList1
    internal val lambda_2: @Composable (() -> Unit) = ComposableSingletonsLockList10
    internal val lambda_3: @Composable (RowScope.() -> Unit) = ComposableSingletonsLockList11
    internal val lambda_4: @Composable (() -> Unit) = ComposableSingletonsLockList12
    internal val lambda_5: @Composable (() -> Unit) = ComposableSingletonsLockList13
    internal val lambda_6: @Composable (() -> Unit) = ComposableSingletonsLockList14
    /**
     * Only entry of this shape: it takes composable content as its argument, like
     * ComposableSingletonsLoginKt1 and 2.
     */
    internal val lambda_7: @Composable (@Composable (() -> Unit)) -> Unit = ComposableSingletonsLockList15
    internal val lambda_8: @Composable (RowScope.() -> Unit) = ComposableSingletonsLockList16
    internal val lambda_9: @Composable (RowScope.() -> Unit) = ComposableSingletonsLockList17
    internal val lambda_10: @Composable (() -> Unit) = ComposableSingletonsLockList2
    internal val lambda_11: @Composable (RowScope.() -> Unit) = ComposableSingletonsLockList3
    internal val lambda_12: @Composable (RowScope.() -> Unit) = ComposableSingletonsLockList4
    internal val lambda_13: @Composable (RowScope.() -> Unit) = ComposableSingletonsLockList5
    internal val lambda_14: @Composable (() -> Unit) = ComposableSingletonsLockList6
    internal val lambda_15: @Composable (RowScope.() -> Unit) = ComposableSingletonsLockList7
    internal val lambda_16: @Composable (RowScope.() -> Unit) = ComposableSingletonsLockList8
    internal val lambda_17: @Composable (RowScope.() -> Unit) = ComposableSingletonsLockList9
}
