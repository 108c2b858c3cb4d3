/*
 * Adds one grid cell per column, from startIndex up to but not including the value endIndex holds
 * when this runs.
 */
package com.hh.school.views

import androidx.compose.foundation.lazy.grid.LazyGridScope
import com.hh.school.models.ColumnModel
import kotlin.jvm.internal.Ref

fun LazyGridScope.ColumnGridItems(
    startIndex:Int,
    endIndex:Ref.IntRef,
    listData: List<ColumnModel>
) {

    for (index in startIndex until endIndex.element) {

        item {
            ColumnItem(listData[index])
        }

    }
}
