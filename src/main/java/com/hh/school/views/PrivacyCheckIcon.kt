/*
 * Checkbox-style icon for the privacy agreement, tinted orange and with no content description.
 */
package com.hh.school.views

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.hh.school.ui.theme.orange

internal val PrivacyCheckIcon: @Composable (() -> Unit) = {
    Icon(
        painter = painterResource(
                id = if (isAgree) {
                    com.hh.school.R.drawable.icon_check
                } else {
                    com.hh.school.R.drawable.icon_uncheck
                }
            ),
        contentDescription = null,
        tint = orange
    )
}
