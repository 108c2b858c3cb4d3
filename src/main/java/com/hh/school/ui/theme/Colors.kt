package com.hh.school.ui.theme

// The lower-case names that some views import; a file of their own, as their JVM getters would clash with Color.kt's
val orange = Orange
val orange40 = Orange40
