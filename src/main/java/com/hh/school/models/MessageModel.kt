/*
 * Show flag and text, both defaulted, so it can be built without arguments.
 */
package com.hh.school.models

data class MessageModel(
    var show: Boolean = false,
    var text: String = ""
)
