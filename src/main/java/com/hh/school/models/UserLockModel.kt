/*
 * Links a user-lock record id to its optional institution, building, room and lock.
 */
package com.hh.school.models

data class UserLockModel(
    var id: Int,
    var institution: InstitutionModel?,
    var building: BuildingModel?,
    var room: RoomModel?,
    var lock: LockModel?,
    var lock_id: Int?,
    var is_cancel: Int?,
    var is_delete: Int?,
)
