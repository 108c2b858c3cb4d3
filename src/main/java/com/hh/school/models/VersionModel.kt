package com.hh.school.models

data class VersionModel(
    val major_version: Int,
    val minor_version: Int,
    val revision: Int,
    val description: String?,
    val url: String,
    val is_force: Boolean
)
