/*
 * Decorates a text field: while code is empty it draws a hint in the tertiary colour at
 * body-medium size, then always draws the wrapped field.
 */
package com.hh.school.views

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val CodeItemDecoration: @Composable (@Composable (() -> Unit)) -> Unit = { it ->
    if (code == "") {
        Text(
            text = "请输入短信验证码",
            color = MaterialTheme.colorScheme.tertiary,
            fontSize = MaterialTheme.typography.bodyMedium.fontSize
        )
    }
    it()
}
