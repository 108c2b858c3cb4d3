/*
 * One page of user-lock records, with the total count and current page number.
 */
package com.hh.school.models

data class UserLockListModel(
    val total: Int,
    val currentPage: Int,
    val data: ArrayList<UserLockModel>
)
