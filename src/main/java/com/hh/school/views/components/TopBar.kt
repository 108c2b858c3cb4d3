/*
 * Draws a screen header: a 50dp row with a back arrow that pops the back stack of the controller
 * from Router.nav(), a centred one-line title, and a divider drawn after the row.
 */
package com.hh.school.views.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.hh.school.R

@Composable
fun TopBar(title:String){
    val navController = com.hh.school.config.Router.nav()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = MaterialTheme.colorScheme.background)
            .height(50.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {

        // Padding sits before clickable, so the tap area is the 40dp box minus 5dp on each side,
        // 30dp wide; with a null description, screen readers read no label.
        Icon(
            painter = painterResource(R.drawable.icon_left),
            contentDescription = null,
            modifier = Modifier
                .size(40.dp)
                .padding(horizontal = 5.dp)
                .clickable(onClick = {
                    navController.popBackStack()
                }),
            tint = MaterialTheme.colorScheme.primary
        )

        // weight(1f) gives the title all the width left after the 40dp icon and 50dp spacer, and
        // long titles are cut with an ellipsis on one line.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.primary,
            fontSize = MaterialTheme.typography.bodyLarge.fontSize,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        Spacer(Modifier.width(50.dp).fillMaxHeight())

    }
    // The divider is a sibling of the row, so it lands under the bar only when the caller stacks
    // children vertically, as in a Column.
    Divider(color = MaterialTheme.colorScheme.onSurface)
}
