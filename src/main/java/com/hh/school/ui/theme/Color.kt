package com.hh.school.ui.theme

import androidx.compose.ui.graphics.Color

val Orange = Color(0xFFFF8C00)
val Orange40 = Color(0x66FF8C00)
val white40 = Color(0x66FFFFFF)
val BlackAlpha20 = Color(0x33000000)
val BlackAlpha80 = Color(0xCC000000)
