/*
 * Describes one column by an integer id plus optional title, img and url strings.
 */
package com.hh.school.models

data class ColumnModel(
    val id: Int,
    val title: String?,
    val img: String?,
    val url: String?
)
