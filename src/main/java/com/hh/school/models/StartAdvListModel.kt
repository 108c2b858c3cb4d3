/*
 * One page of StartAdvModel items with total count and current page number.
 */
package com.hh.school.models

data class StartAdvListModel(

    val total: Int,
    val currentPage: Int,
    val data: MutableList<StartAdvModel>,

)
