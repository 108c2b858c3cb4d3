package com.hh.school.views

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import com.hh.school.ui.theme.orange

/**
 * Accept button. Its click clears showPrivacy and stores agreement through
 * ComposableSingletonsLoginKt6_1.
 */
internal val ComposableSingletonsLoginKt6: @Composable (() -> Unit) = {
    Button(
        onClick = ComposableSingletonsLoginKt6_1,
        colors = ButtonDefaults.buttonColors(
            containerColor = orange
        ),
        content = ComposableSingletonsLoginKt5
    )
}
