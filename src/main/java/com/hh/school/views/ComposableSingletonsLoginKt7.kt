package com.hh.school.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * No color is given, so the TextButton default content color applies.
 */
internal val ComposableSingletonsLoginKt7: @Composable (RowScope.() -> Unit) = {
    Text(
        text = "拒绝"
    )
}
