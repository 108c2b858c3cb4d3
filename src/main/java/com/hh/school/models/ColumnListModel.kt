/*
 * Groups a list of ColumnModel entries with integer total and currentPage values.
 */
package com.hh.school.models

data class ColumnListModel(
    val total: Int,
    val currentPage: Int,
    val data: List<ColumnModel>
)
