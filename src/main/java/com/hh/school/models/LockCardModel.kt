/*
 * Holds one card's card_no string, an optional key_group_id and a required lock_key_id, all
 * mutable.
 */
package com.hh.school.models

data class LockCardModel(
    var card_no: String,
    var key_group_id: Int?,
    var lock_key_id: Int
)
