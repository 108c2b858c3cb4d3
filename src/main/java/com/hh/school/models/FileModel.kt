/*
 * Pairs an optional name with an optional url string, and either may be null.
 */
package com.hh.school.models

data class FileModel(
    val name: String?,
    val url: String?
)
