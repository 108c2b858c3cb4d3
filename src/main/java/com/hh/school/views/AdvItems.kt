/*
 * Shows each advertisement as a cropped image with rounded corners, half the parent's width and 90
 * dp tall, inside a lazy list item, and opens its link through the router's web route when tapped.
 */
package com.hh.school.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.hh.school.models.AdvModel
import java.net.URLEncoder

@Composable
fun LazyItemScope.AdvItems(
    listData: List<AdvModel>,
    router: NavHostController,
) {

    listData.forEach {
        AsyncImage(
            model = it.img,
            contentDescription = null,
            modifier = Modifier
                .fillParentMaxWidth(0.5f)
                .height(90.dp)
                .padding(horizontal = 4.dp)
                .clip(RoundedCornerShape(8.dp))
                .clickable {
                    // A null or empty url leaves the image with no action. The url is encoded so
                    // its own ? and & characters stay inside the url parameter of the route.
                    if (it.url != null && it.url != "") {
                        val encodeUrl = URLEncoder.encode(it.url)
                        router.navigate("web/full?url=$encodeUrl")
                    }
                },
            contentScale = ContentScale.Crop
        )
    }

}
