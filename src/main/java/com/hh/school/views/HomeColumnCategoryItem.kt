/*
 * Shows the home category list by passing it straight to ColumnCategory.
 */
package com.hh.school.views

import androidx.compose.runtime.Composable
import com.hh.school.models.ColumnCategoryModel

@Composable
fun HomeColumnCategoryItem(
    list:List<ColumnCategoryModel>
) {
    ColumnCategory(list)
}
