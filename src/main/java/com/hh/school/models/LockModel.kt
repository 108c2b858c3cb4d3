/*
 * Holds one lock's record: SDK type, MAC, nullable AES key and auth-code strings, protocol
 * version, and optional institution, building and room links.
 */
package com.hh.school.models

data class LockModel(
    var id: Int,
    var type: String,
    var lock_sdk_type: String,
    var lock_mac: String,
    var lock_type: Int?,
    var aes_key: String?,
    var init_flag: Int?,
    var admin_auth_code: String?,
    var general_auth_code: String?,
    var temp_auth_code: String?,
    var ble_protocol_version: Int?,
    var slave_key: String?,
    var institution: InstitutionModel?,
    var building: BuildingModel?,
    var room: RoomModel?
)
