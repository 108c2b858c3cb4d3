/*
 * Groups a mutable ArrayList of LockCardModel entries with integer total and currentPage values.
 */
package com.hh.school.models

data class LockCardListModel(
    val total: Int,
    val currentPage: Int,
    val data: ArrayList<LockCardModel>
)
