/*
 * Holds mutable institution settings: an integer id, a nullable name, a required lock_sdk_type, an
 * optional lock_key_days, boolean flags, and two nullable web url strings.
 */
package com.hh.school.models

data class InstitutionModel(
    var id: Int,
    var name: String?,
    var lock_sdk_type: String,
    var lock_key_days: Int?,
    var sign: Boolean,
    var is_sdk_adv: Boolean,
    var is_lock_btn: Boolean,
    var is_app_btn1: Boolean,
    var app_web_url1: String?,
    var is_app_btn2: Boolean,
    var app_web_url2: String?,
    var is_xg: Boolean,
)
