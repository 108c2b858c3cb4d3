/*
 * One page of adverts: total count, current page and AdvModel items.
 */
package com.hh.school.models

data class AdvListModel(val total: Int, val currentPage: Int, val data: List<AdvModel>)
