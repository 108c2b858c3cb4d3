/*
 * Decorates a text field: while phone is empty, a tertiary-coloured hint is drawn before the
 * wrapped field, which is always drawn.
 */
package com.hh.school.views

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val UsernameItemDecoration: @Composable (@Composable (() -> Unit)) -> Unit = { it ->
    if (phone == "") {
        Text(
            text = "请输入您的手机号码",
            color = MaterialTheme.colorScheme.tertiary,
            fontSize = MaterialTheme.typography.bodyMedium.fontSize
        )
    }
    it()
}
