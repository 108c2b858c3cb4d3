/*
 * Describes a user profile: identity and contact fields, a set of boolean unlock and feature
 * flags, a sync value, and the institution it belongs to.
 */
package com.hh.school.models

/**
 * Only id, phone, type, the boolean flags, sync and institution_id are non-null; every other field
 * may be null.
 */
data class UserModel(
    var id: Int,
    var name: String?,
    var phone: String,
    var type: String,
    var nickname: String?,
    var avatar: String?,
    var face: String?,
    var sex: Int?,
    var idcard: String?,
    var idcard_img: String?,
    var description: String?,
    var extend: String?,
    var is_app_unlock: Boolean,
    var is_pwd_unlock: Boolean,
    var is_card_unlock: Boolean,
    var is_fingerprint_unlock: Boolean,
    var is_sms_code: Boolean,
    var card_count: Int?,
    var is_limit: Boolean,
    var is_attendance: Boolean,
    var sync: Int,
    var institution_id: Int,
    var institution: InstitutionModel?)
