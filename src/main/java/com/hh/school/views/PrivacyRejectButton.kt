package com.hh.school.views

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * Reject button. Unlike PrivacyAgreeButton, it is a TextButton with default colors.
 */
internal val PrivacyRejectButton: @Composable (() -> Unit) = {
    TextButton(
        onClick = PrivacyRejectOnClick,
        content = PrivacyRejectLabel
    )
}
