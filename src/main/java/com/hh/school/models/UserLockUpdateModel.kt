/*
 * Carries a single status flag as the result of a user-lock update.
 */
package com.hh.school.models

data class UserLockUpdateModel(
    var status: Boolean
)
