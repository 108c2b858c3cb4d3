/*
 * Draws one tab of a category strip, picked by index from the shared list. Tapping writes that
 * index into the shared selection state. The selected tab shows a stretched background image
 * behind white text, and the other tabs use the theme's primary colour. While a tab is selected,
 * its id is also written to defaultColumnCategoryId.
 */
package com.hh.school.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.hh.school.R
import com.hh.school.models.ColumnCategoryModel

@Composable
fun ColumnCategoryItem(
    index:Int,
    items:List<ColumnCategoryModel>,
    currentIndex: MutableIntState
) {

    // The index must lie within items, or the lookup throws.
    val item = items[index]

    Box(
        modifier = Modifier
            .width(IntrinsicSize.Max)
            .height(25.dp)
            .padding(end = 5.dp)
            .clickable {
                // Every tab reads this state, so writing it recomposes them all: the old tab drops
                // its background and the new one gains it.
                currentIndex.intValue = index
            },
        contentAlignment = Alignment.Center
    ) {
        if (index == currentIndex.intValue) {
            // This runs during composition, not in the click handler. The id therefore follows
            // whichever tab is composed as selected, including one selected by the state's
            // starting value.
            defaultColumnCategoryId = item.id.toInt()
            Image(
                painter = painterResource(id = R.drawable.tab_bg),
                contentDescription = null,
                contentScale = ContentScale.FillBounds,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(25.dp)
            )
        }

        // A null name shows as empty text.
        Text(
            text = item.name ?: "",
            color = if (index == currentIndex.intValue) Color.White else MaterialTheme.colorScheme.primary,
            fontSize = MaterialTheme.typography.bodyMedium.fontSize,
            modifier = Modifier.padding(start = 5.dp, end = 10.dp)
        )

    }
}
