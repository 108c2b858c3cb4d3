/*
 * Shows a swipeable row of rounded, cropped images taken from a list of banner models, and opens
 * the full-screen web route when the user taps an image whose url is non-empty. One pager state,
 * sized to the list, drives both the pages and the dot indicator laid over the bottom of the box,
 * so the highlighted dot follows the current page.
 */
package com.hh.school.views.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.hh.school.config.Router
import com.hh.school.models.BannerModel
import com.hh.school.ui.theme.white40
import java.net.URLEncoder

/**
 * Function: Banner显示，点击有链接的图片时打开网页
 * listData：banner图片的数据对象 List<BannerModel>
 * height：Banner图片高度（dp）
 */
@Composable
fun Banner(
    listData: List<BannerModel>,
    height: Int,
) {
    // The controller is fetched once per composition and captured by every image's click lambda.
    val controller = Router.nav()
    val size = listData.size
    Box(contentAlignment = Alignment.BottomCenter) {
        // The page count lambda returns the size captured above, so an empty list gives zero pages
        // and no indicator.
        val pagerState = rememberPagerState(
            pageCount = {
                size
            }
        )
        HorizontalPager(state = pagerState) { page ->
            listData[page].let {
                AsyncImage(
                    model = it.img,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(height.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .clickable {
                            // A null url and an empty url both make the tap do nothing.
                            if (it.url != null && it.url != "") {
                                // The url is encoded so that its own ? and = characters are not
                                // read as part of the route's query; for example "a?b=1" becomes
                                // "a%3Fb%3D1".
                                controller.navigate("web/full?url=${URLEncoder.encode(it.url)}")
                            }
                        },
                    contentScale = ContentScale.Crop
                )
            }
        }
        //指示器
        if (size > 1) {
            // Each dot is a 7dp circle with 2dp padding on each side, so it takes 11dp of width.
            val modifier = Modifier
                .padding(horizontal = 2.dp)
                .width(7.dp)
                .height(7.dp)
                .clip(CircleShape)
            // The box aligns children to BottomCenter, so the -10dp offset lifts the dots 10dp
            // above the image's bottom edge.
            Row(
                modifier = Modifier.offset(y = -10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Reading currentPage here redraws the dots when the page changes: the current
                // page gets solid white and the others get white40.
                repeat(size) { index ->
                    Box(
                        modifier = if (index == pagerState.currentPage) {
                            modifier.background(
                                Color.White,
                                shape = CircleShape,
                            )
                        } else {
                            modifier.background(white40, shape = CircleShape)
                        },
                    )
                }
            }
        }

    }
}
