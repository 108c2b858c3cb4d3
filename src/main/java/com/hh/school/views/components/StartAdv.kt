/*
 * Shows a swipeable banner of advert images with a row of page dots along its bottom edge. On
 * entry it asks StartAdvViewModel to load the adverts. The list and the page count come back as
 * LiveData observed as Compose state. The pager and the dots both read that count, and the pager's
 * current page picks which dot is highlighted.
 */
package com.hh.school.views.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.hh.school.config.Router
import com.hh.school.ui.theme.white40
import com.hh.school.viewModels.StartAdvViewModel
import java.net.URLEncoder

@Composable
fun StartAdv() {
    var navHostController = Router.nav()
    var viewModel: StartAdvViewModel = viewModel()
    var list2 = viewModel.list.observeAsState()
    var length=viewModel.pageCount.observeAsState()
    // Keyed on Unit, so getList runs once when the banner enters composition, not on every
    // recomposition.
    LaunchedEffect(key1 = Unit, block = {
        viewModel.getList()
    })

    Box(
        contentAlignment = Alignment.BottomCenter,
    ) {

        // The count is given as a lambda, so a new page count from the view model resizes the
        // pager without resetting its state.
        val pagerState = rememberPagerState(pageCount = {
            length.value!!
        })
        // Each page draws its own advert; the one page counted before the list arrives is empty.
        HorizontalPager(state = pagerState) { page ->
            list2.value!!.getOrNull(page)?.let {
                // Tapping an image opens its link in the web/full route.
                AsyncImage(
                    model = it.img,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .clickable {
                            // Adverts whose url is null or empty ignore taps.
                            if(it.url!=null&&it.url!="") {
                                // Encoding keeps characters such as ?, & and = inside the url
                                // argument, so "a?b=1" is passed as "a%3Fb%3D1" rather than
                                // splitting the route.
                                navHostController.navigate("web/full?url=" + URLEncoder.encode(it.url))
                            }
                        },
                    contentScale = ContentScale.Crop
                )
            }
        }


        // page indicator dots, shown only when there is more than one page
        if(length.value!!>1) {
            // One shared 7dp circular dot with 2dp of space on each side.
            val modifier =
                Modifier.padding(horizontal = 2.dp).width(7.dp).height(7.dp).clip(CircleShape)
            // The negative offset lifts the dots 10dp above the banner's bottom edge.
            Row (Modifier.offset(y=-10.dp),horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top){
                repeat(
                    length.value!!
                ) { i ->
                    Box(
                        modifier.let {
                            // The current page's dot is solid white and the rest use white40.
                            if (i == pagerState.currentPage) it.background(
                                Color.White,
                                CircleShape
                            ) else it.background(
                                white40,
                                CircleShape
                            )
                        }

                    )
                }
            }
        }

    }



}
