/*
 * One page of column categories: total, current page and ColumnCategoryModel items.
 */
package com.hh.school.models

data class ColumnCategoryListModel(val total: Int, val currentPage: Int, val data: List<ColumnCategoryModel>)
