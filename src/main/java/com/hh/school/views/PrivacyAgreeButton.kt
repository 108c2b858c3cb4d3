package com.hh.school.views

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import com.hh.school.ui.theme.orange

/**
 * Accept button. Its click clears showPrivacy and stores agreement through
 * PrivacyAgreeOnClick.
 */
internal val PrivacyAgreeButton: @Composable (() -> Unit) = {
    Button(
        onClick = PrivacyAgreeOnClick,
        colors = ButtonDefaults.buttonColors(
            containerColor = orange
        ),
        content = PrivacyAgreeLabel
    )
}
