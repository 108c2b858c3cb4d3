/*
 * Pairs a room id with a name that may be null.
 */
package com.hh.school.models

data class RoomModel(
    var id: Int,
    var name: String?
)
