/*
 * Row-scoped button content that draws one fixed text label in the theme's orange colour.
 */
package com.hh.school.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.hh.school.ui.theme.orange

internal val CodeButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text(
        text = "获取验证码",
        color = orange
    )
}
