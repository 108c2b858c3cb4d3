package com.hh.school.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val SchoolColorScheme = lightColorScheme(
    primary = Orange,
    onPrimary = Color.White,
    secondary = Color(0xFF999999),
    tertiary = Color(0xFF8A8A8A),
    onTertiary = Color(0xFF666666),
    background = Color(0xFFF7F7F7),
    onBackground = Color(0xFF333333),
    surface = Color.White,
    onSurface = Color(0xFF333333)
)

@Composable
fun SchoolTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = SchoolColorScheme, content = content)
}
