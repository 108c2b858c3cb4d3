package com.hh.school.views

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * Reject button. Unlike ComposableSingletonsLoginKt6, it is a TextButton with default colors.
 */
internal val ComposableSingletonsLoginKt8: @Composable (() -> Unit) = {
    TextButton(
        onClick = ComposableSingletonsLoginKt8_1,
        content = ComposableSingletonsLoginKt7
    )
}
