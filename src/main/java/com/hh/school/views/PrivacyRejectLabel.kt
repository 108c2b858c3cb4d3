/*
 * Reject button label, left in Text's default colour, unlike the white accept label.
 */
package com.hh.school.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val PrivacyRejectLabel: @Composable (RowScope.() -> Unit) = {
    Text(
        text = "拒绝"
    )
}
