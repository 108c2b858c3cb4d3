/*
 * Wraps one password string in a mutable field.
 */
package com.hh.school.models

data class LockPasswordModel(
    var password: String
)
