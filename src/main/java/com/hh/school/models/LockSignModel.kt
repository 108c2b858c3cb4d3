/*
 * Holds a required type plus nullable appid, originalid and path values.
 */
package com.hh.school.models

data class LockSignModel(
    val type: String,
    var appid: String?,
    var originalid: String?,
    val path: String?,
)
