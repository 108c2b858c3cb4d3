package com.hh.school.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Label for the button in PrivacyAgreeButton, drawn white on its orange container.
 */
internal val PrivacyAgreeLabel: @Composable (RowScope.() -> Unit) = {
    Text(
        text = "同意",
        color = Color.White
    )
}
