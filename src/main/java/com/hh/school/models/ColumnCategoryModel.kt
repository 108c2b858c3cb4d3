/*
 * Holds one column category: an integer id and a name that may be null.
 */
package com.hh.school.models

data class ColumnCategoryModel(
    val id: Int,
    val name: String?
)
