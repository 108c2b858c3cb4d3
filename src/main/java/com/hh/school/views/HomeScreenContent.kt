/*
 * Lays out the home screen: a status-bar spacer and a scrolling list of home sections, with a lock
 * button and a bottom bar drawn over the bottom center of the list. The constructor holds the
 * screen's State values and the article view model. Content passes all of them unchanged to the
 * list builder. One scroll state is shared by the list and the lock-button check.
 */
package com.hh.school.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.hh.school.models.AdvModel
import com.hh.school.models.ArticleModel
import com.hh.school.models.BannerModel
import com.hh.school.models.ColumnCategoryModel
import com.hh.school.models.ColumnModel
import com.hh.school.viewModels.ArticleViewModel
import com.hh.school.views.components.BottomBar

/**
 * Content never reads any of these values itself; each one is only handed on to
 * HomeScreenLazyColumnContent.
 */
class HomeScreenContent(
    private val bannerListData: State<List<BannerModel>?>,
    private val columnCategoryListData: State<List<ColumnCategoryModel>?>,
    private val columnListData: State<List<ColumnModel>?>,
    private val columnPageCount: State<Int?>,
    private val columnTotal: State<Int?>,
    private val advListData: State<List<AdvModel>?>,
    private val articleListData: State<ArrayList<ArticleModel>?>,
    private val articleViewModel: ArticleViewModel
) {
    @Composable
    fun Content() {
        // Remembered so the scroll position survives recomposition; the LazyColumn uses it and the
        // lock-button check reads it.
        val state = rememberLazyListState()

        // Box draws its children in order, so the lock button and bottom bar, declared after the
        // Column, are drawn on top of it at the bottom center.
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.BottomCenter
        ) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Takes the height of the status bar so the list starts below it.
                Spacer(
                    Modifier
                        .statusBarsPadding()
                )
                // Adds 10.dp of padding around the items and 20.dp between them; the result of
                // HomeScreenLazyColumnContent is the list's item builder.
                LazyColumn(
                    state = state,
                    contentPadding = PaddingValues(10.dp),
                    verticalArrangement = Arrangement.spacedBy(20.dp),
                    content = HomeScreenLazyColumnContent(
                        bannerListData = bannerListData,
                        columnCategoryListData= columnCategoryListData,
                        columnListData= columnListData,
                        columnPageCount= columnPageCount,
                        columnTotal= columnTotal,
                        advListData= advListData,
                        articleListData= articleListData,
                        articleViewModel = articleViewModel
                    )
                )
            }
            // The lock button is only shown to institutions that have it enabled, and hidden while scrolling
            if (profile?.type == "institution" && profile?.institution?.is_lock_btn == true) {
                if (!state.isScrollInProgress) {
                    LockButton()
                }
            }
            // Drawn last and always shown, so it sits above the lock button where the two overlap.
            BottomBar()
        }
    }
}
