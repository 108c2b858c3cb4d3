/*
 * Auth reply holding code and msg strings; token may be null.
 */
package com.hh.school.models

data class ATAuthResponseModel(val code: String, val msg: String, val token: String?)
