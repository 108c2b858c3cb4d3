/*
 * Generic reply envelope with an error code, a message and a payload of type T that may be null.
 */
package com.hh.school.models

data class BaseModel<T>(val errCode: Int, val msg: String, val data: T?)
