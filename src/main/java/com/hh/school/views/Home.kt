/*
 * Builds the home screen with Jetpack Compose. HomeScreen gets its view models, starts their loads
 * once, observes each LiveData as Compose state and hands those states to HomeScreenContent for
 * layout. The other composables here each draw one part of the screen from the values they are
 * given, plus the file-level profile and category id. Tapping a category writes
 * defaultColumnCategoryId, which re-keys an effect in HomeScreen that refetches the columns, and
 * the new list comes back through the observed state. Taps on columns, ads and articles open the
 * web/full route with percent-encoded query values.
 */
package com.hh.school.views

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.hh.school.R
import com.hh.school.common.Lock
import com.hh.school.common.Util
import com.hh.school.config.Profile
import com.hh.school.config.Router
import com.hh.school.models.AdvModel
import com.hh.school.models.ArticleModel
import com.hh.school.models.ColumnCategoryModel
import com.hh.school.models.ColumnModel
import com.hh.school.models.UserModel
import com.hh.school.ui.theme.BlackAlpha20
import com.hh.school.ui.theme.BlackAlpha80
import com.hh.school.ui.theme.Orange
import com.hh.school.ui.theme.Orange40
import com.hh.school.viewModels.AdvViewModel
import com.hh.school.viewModels.ArticleViewModel
import com.hh.school.viewModels.BannerViewModel
import com.hh.school.viewModels.ColumnCategoryViewModel
import com.hh.school.viewModels.ColumnViewModel
import com.hh.school.views.components.Upgrade
import java.net.URLEncoder

/**
 * File-level Compose state rather than a remembered value. ColumnCategory writes it when the
 * categories arrive and on a tap, and HomeScreen's LaunchedEffect keyed on it refetches the
 * columns. The value outlives the screen and is shared by every HomeScreen.
 */
internal var defaultColumnCategoryId by mutableIntStateOf(0)

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun HomeScreen() {
  // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so these view
  // models keep their data across recompositions. Each observeAsState value is null until the
  // LiveData first emits.
  val bannerViewModel = viewModel<BannerViewModel>()
  val bannerListData = bannerViewModel.list.observeAsState()
  val columnCategoryViewModel = viewModel<ColumnCategoryViewModel>()
  val columnCategoryListData = columnCategoryViewModel.list.observeAsState()
  val columnViewModel = viewModel<ColumnViewModel>()
  val columnListData = columnViewModel.list.observeAsState()
  val columnPageCount = columnViewModel.pageCount.observeAsState()
  val columnTotal = columnViewModel.total.observeAsState()
  val advViewModel = viewModel<AdvViewModel>()
  val advListData = advViewModel.list.observeAsState()
  val articleViewModel = viewModel<ArticleViewModel>()
  val articleListData = articleViewModel.list.observeAsState()

  // Keyed on Unit, this runs once when HomeScreen enters composition, not on every recomposition.
  // profile is assigned first so that every request below sees it, and institution id 0 is sent
  // when there is no profile.
  LaunchedEffect(Unit) {
    profile = Profile.info
    bannerViewModel.getList(profile?.institution_id ?: 0, "home") // 获取首页顶部轮播图
    columnCategoryViewModel.getList(profile?.institution_id ?: 0) // 获取栏目分类
    advViewModel.getList(profile?.institution_id ?: 0) // 首页广告
    articleViewModel.init() // 获取文章列表
  }
  // 当默认栏目分类id改变时, 重新获取栏目列表
  LaunchedEffect(defaultColumnCategoryId) {
    // Ids of 0 or less never fetch. The id starts at 0 and is set once the categories arrive.
    if (defaultColumnCategoryId > 0) {
      // This reads the profile assigned by the first effect and falls back to 0 when it is null.
      columnViewModel.getList(profile?.institution_id ?: 0, defaultColumnCategoryId) // 获取栏目列表
    }
  }

  Upgrade()

  Surface(
    modifier = Modifier.fillMaxSize(),
    color = MaterialTheme.colorScheme.background
  ) {
    // The State objects are passed rather than their current values, so their values are read
    // inside HomeScreenContent.
    HomeScreenContent(
      bannerListData, columnCategoryListData, columnListData, columnPageCount, columnTotal,
      advListData, articleListData, articleViewModel
    ).Content()
  }
}

/**
 * Shows the categories as a horizontal strip. The selected entry gets orange text and an orange
 * bar under it, and the others get the secondary colour.
 */
@Composable
fun ColumnCategory(list: List<ColumnCategoryModel>) {
  // This index drives highlighting. It starts at 0, and the highlighted category's id is what
  // triggers the column fetch, so the first category's columns load without a tap.
  var currentIndex by remember { mutableIntStateOf(0) }
  // This runs whenever a new list instance arrives. It writes the highlighted category's id so
  // that HomeScreen fetches its columns, and an empty list leaves the id as it was. currentIndex
  // is not reset here, so a new list keeps the same position: with index 1, the second category's
  // id is written.
  LaunchedEffect(list) { list.getOrNull(currentIndex)?.let { defaultColumnCategoryId = it.id.toInt() } }

  Column {
    LazyRow {
      itemsIndexed(list) { index, item ->
        Column(
          modifier = Modifier
            .padding(end = 10.dp),
          verticalArrangement = Arrangement.Center,
          horizontalAlignment = Alignment.CenterHorizontally,
        ) {
          // indication = null removes the ripple. Tapping the category that is already selected
          // writes the same id, so the effect key in HomeScreen does not change and no refetch
          // happens.
          Column(
            modifier = Modifier
              .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {
                  currentIndex = index
                  defaultColumnCategoryId = item.id.toInt()
                })
              .padding(vertical = 5.dp, horizontal = 5.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
          ) {
            Text(
              text = item.name ?: "",
              modifier = Modifier
                .padding(bottom = 5.dp),
              color = if (currentIndex == index) Orange else MaterialTheme.colorScheme.secondary,
              fontSize = 20.sp
            )
            // The bar is drawn for every entry and is transparent when the entry is not selected,
            // so all labels keep the same height and the strip does not shift when the selection
            // changes.
            Canvas(
              modifier = Modifier.width(2.dp)
                .height(10.dp),
              onDraw = {
                drawRect(if (currentIndex == index) Orange else Color.Transparent)
              }
            )
          }
        }
      }
    }
  }
}

/**
 * Lays out the columns as swipeable pages of 8 in a 4-wide grid, which gives two rows per page
 * inside a 195dp-high grid, with page dots when there is more than one page.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun Column(list: List<ColumnModel>, pageCount: Int, total: Int) {
  // The page count comes from the caller and is not derived from total here. Both the pager and
  // the dots use it.
  val pagerState = rememberPagerState(pageCount = {
    pageCount
  })

  // 可以左右滑动的
  Box(
    contentAlignment = Alignment.BottomCenter
  ) {
    HorizontalPager(state = pagerState) { page ->
      val pageSize = 8
      // Each page takes the slice from page*8 up to the end, with the end clamped to total. For
      // example, with total 19, page 2 gives from 16 and to 24, which is clamped to 19, so 3 items
      // are shown.
      val from = page * pageSize
      var to = from + pageSize
      if (to > total) {
        to = total
      }

      LazyVerticalGrid(
        columns = GridCells.Fixed(4),
        modifier = Modifier
          .fillMaxWidth()
          .height(195.dp),
        verticalArrangement = Arrangement.spacedBy(15.dp),
      ) {
        // Items are read from list at from + index, so page 1 shows entries 8 to 15.
        items(to - from) { index ->
          ColumnItem(list[from + index])
        }
      }
    }

    // The dots appear only for two or more pages. The dot at currentPage is dark and the others
    // are light. The Box's BottomCenter alignment lays them over the lower edge of the pager.
    if (pageCount > 1) {
      Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
      ) {
        repeat(pageCount) { index ->
          Box(
            modifier = (
                Modifier
                  .padding(horizontal = 2.dp)
                  .width(7.dp)
                  .height(7.dp)
                  .clip(CircleShape)
                )
              .then(
                if (index == pagerState.currentPage)
                  Modifier.background(BlackAlpha80, CircleShape)
                else
                  Modifier.background(BlackAlpha20, CircleShape)
              )
          )
        }
      }
    }
  }
}

@Composable
fun ColumnItem(item: ColumnModel) {
  val router = Router.nav()

  // A tap navigates only when url is neither null nor empty; otherwise it does nothing. The
  // one-argument URLEncoder.encode uses the platform default charset.
  Column(
    modifier = Modifier.clickable {
      if (item.url != null && item.url != "") {
        router.navigate("web/full?url=" + URLEncoder.encode(item.url))
      }
    },
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    AsyncImage(
      model = item.img,
      contentDescription = null,
      modifier = Modifier
        .size(55.dp)
        .clip(CircleShape),
      contentScale = ContentScale.Crop
    )
    Text(
      text = item.title ?: "",
      modifier = Modifier.padding(top = 5.dp),
      color = MaterialTheme.colorScheme.primary,
      fontSize = MaterialTheme.typography.bodySmall.fontSize,
      overflow = TextOverflow.Ellipsis,
      maxLines = 1
    )
  }
}

@Composable
fun Adv(list: List<AdvModel>) {
  val router = Router.nav()

  LazyRow {
    // Exactly five slots are created whatever the list size. Slots with no ad emit nothing, and
    // ads past the fifth are never shown. fillParentMaxWidth makes each ad as wide as the row.
    items(
      count = 5,
      key = null,
      contentType = { null }
    ) {
      val adv = list.getOrNull(it)
      if (adv != null) {
        Box(
          modifier = Modifier
            .fillParentMaxWidth()
            .padding(end = (if (it == 4) 0 else 10).dp)
            .clickable(
              enabled = adv.url != null && adv.url != "",
              onClick = {
                if (adv.url != null && adv.url != "") {
                  // The title and the url are percent-encoded, so characters such as & or ? inside
                  // them stay inside their own query values.
                  router.navigate("web/full?title=" + URLEncoder.encode(adv.title.toString()) + "&url=" + URLEncoder.encode(adv.url))
                }
              }
            )
        ) {
          AsyncImage(
            model = adv.img,
            contentDescription = null,
            modifier = Modifier
              .fillMaxWidth()
              .height(85.dp)
              .clip(RoundedCornerShape(5.dp)),
            contentScale = ContentScale.Crop
          )
        }
      }
    }
  }
}

/**
 * Draws the section heading: a stretched background image with a label over it. Because the Box
 * width is IntrinsicSize.Max, the image is sized to fit the label's width.
 */
@Composable
fun ArticleTitle() {
  Box(
    modifier = Modifier.width(IntrinsicSize.Max),
    contentAlignment = Alignment.Center
  ) {
    Image(
      painter = painterResource(id = R.drawable.title_bg),
      contentDescription = null,
      modifier = Modifier
        .fillMaxWidth()
        .height(28.dp),
      contentScale = ContentScale.FillBounds
    )
    // The label depends on the profile: a positive institution id shows "校内公告", and otherwise
    // "平台介绍" is shown.
    Text(
      text = if ((profile?.institution_id ?: 0) > 0) "校内公告" else "平台介绍",
      modifier = Modifier
        .padding(start = 5.dp, end = 10.dp),
      color = MaterialTheme.colorScheme.onPrimary,
      fontSize = MaterialTheme.typography.bodyMedium.fontSize
    )
  }
}

@Composable
fun ArticleItem(item: ArticleModel) {
  val router = Router.nav()

  Row(
    modifier = Modifier
      .fillMaxWidth()
      .clickable {
        if (item.url != null && item.url != "") {
          // title.toString() turns a null title into the text "null" before it is encoded.
          router.navigate("web/full?title=" + URLEncoder.encode(item.title.toString()) + "&url=" + URLEncoder.encode(item.url))
        }
      },
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.Top
  ) {
    AsyncImage(
      model = item.img ?: "",
      contentDescription = null,
      modifier = Modifier
        .size(80.dp)
        .clip(RoundedCornerShape(8.dp)),
      contentScale = ContentScale.Crop
    )
    // An empty Spacer padded by 5dp on every side takes up 10dp, which sets the gap between the
    // image and the text.
    Spacer(modifier = Modifier.padding(5.dp))
    Column {
      Text(
        text = item.title ?: "",
        modifier = Modifier.padding(bottom = 5.dp),
        color = MaterialTheme.colorScheme.primary,
        fontSize = MaterialTheme.typography.bodyMedium.fontSize,
        fontWeight = FontWeight.Bold,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2
      )
      Text(
        text = item.created_at ?: "",
        modifier = Modifier.padding(bottom = 5.dp),
        color = MaterialTheme.colorScheme.secondary,
        fontSize = MaterialTheme.typography.bodySmall.fontSize,
      )
      // The "查看更多" badge has no click handler of its own; a tap on it is handled by the row's
      // clickable.
      Box(
        modifier = Modifier
          .background(Orange40, RoundedCornerShape(4.dp))
          .padding(horizontal = 4.dp, vertical = 1.dp),
        contentAlignment = Alignment.TopStart
      ) {
        Text(
          text = "查看更多",
          color = Orange,
          fontSize = MaterialTheme.typography.bodySmall.fontSize,
        )
      }
    }
  }
}

@Composable
fun LockButton() {
  val router = Router.nav()

  Column(
    modifier = Modifier,
    horizontalAlignment = Alignment.Start,
  ) {
    // clip comes before background and clickable, so both the orange fill and the press ripple are
    // circular.
    Box(
      modifier = Modifier
        .clip(CircleShape)
        .size(80.dp)
        .background(Orange)
        .clickable {
          // When Lock.bleState() returns true the lockList route opens; otherwise a toast asks the
          // user to turn on Bluetooth.
          if (Lock.bleState()) {
            router.navigate("lockList")
          } else {
            Util.toast("请开启蓝牙功能")
          }
        },
      contentAlignment = Alignment.Center
    ) {
      Icon(
        painterResource(id = R.drawable.icon_lock),
        contentDescription = null,
        modifier = Modifier.size(40.dp),
        tint = Color.White
      )
    }
    // navigationBarsPadding plus 100dp keeps the button above the system navigation bar, with room
    // left below it.
    Spacer(
      modifier = Modifier
        .navigationBarsPadding()
        .height(100.dp)
    )
  }
}
