/*
 * Builds the home screen's lazy list as a function object: each call reads the current State
 * values and emits items in a fixed order. The banner, category, column and ad sections appear
 * only when their State is non-null. The article title always appears, followed by one item per
 * article. A trailing item then requests the next page.
 */
package com.hh.school.views

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.hh.school.models.AdvModel
import com.hh.school.models.ArticleModel
import com.hh.school.models.BannerModel
import com.hh.school.models.ColumnCategoryModel
import com.hh.school.models.ColumnModel
import com.hh.school.viewModels.ArticleViewModel

class HomeScreenLazyColumnContent(
    private val bannerListData: State<List<BannerModel>?>,
    private val columnCategoryListData: State<List<ColumnCategoryModel>?>,
    private val columnListData: State<List<ColumnModel>?>,
    private val columnPageCount: State<Int?>,
    private val columnTotal: State<Int?>,
    private val advListData: State<List<AdvModel>?>,
    private val articleListData: State<ArrayList<ArticleModel>?>,
    private val articleViewModel: ArticleViewModel
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        bannerListData.value?.let { list ->
            scope.item { HomeBannerItem(list) }
        }

        columnCategoryListData.value?.let { list ->
            scope.item { HomeColumnCategoryItem(list) }
        }

        // The column item also needs the page count and total, and both are asserted non-null
        // whenever the column list is present.
        columnListData.value?.let { list ->
            scope.item { Column(list, columnPageCount.value!!, columnTotal.value!!) }
        }

        advListData.value?.let { list ->
            scope.item { Adv(list) }
        }

        scope.item { ArticleTitle() }

        // Emits one item per article, looked up by index.
        articleListData.value?.let { list ->
            scope.items(list.size) { idx ->
                ArticleItem(list[idx])
            }
        }

        // Composed when the end of the list is reached: loads the next page of articles
        scope.item {
            // Because it is keyed on Unit, the effect runs once each time this item enters
            // composition, not on recompositions. The institution id falls back to 0 when it is
            // absent.
            LaunchedEffect(key1 = Unit, block = {
                articleViewModel.loadMore(profile?.institution_id ?: 0)
            })
            // Keeps 70dp of space plus the navigation bar inset below the last article.
            Spacer(modifier = Modifier
                .navigationBarsPadding()
                .height(70.dp))
        }
    }
}
