/*
 * Groups a read-only List of LockModel entries with integer total and currentPage values.
 */
package com.hh.school.models

data class LockListModel(
    val total: Int,
    val currentPage: Int,
    val data: List<LockModel>
)
