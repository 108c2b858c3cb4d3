/*
 * Fills a LazyColumn from two observed states: an optional banner item, one LockItem per user
 * lock, then a footer. The footer adds bottom padding above the navigation bar and asks the user
 * lock view model for the next page of locks.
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

import com.hh.school.models.BannerModel
import com.hh.school.models.UserLockModel
import com.hh.school.viewModels.LockViewModel
import com.hh.school.viewModels.UserLockViewModel
import com.hh.school.views.components.Banner

import java.util.ArrayList

internal class LockListScreenItems(
    private val bannerListData: State<List<BannerModel>?>,
    private val userLockListData: State<ArrayList<UserLockModel>?>,
    private val lockViewModel: LockViewModel,
    private val userLockViewModel: UserLockViewModel
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Null banner data adds no banner item.
        bannerListData.value?.apply {
            lazyColumn.item { Banner(this@apply, 100) }
        }
        userLockListData.value?.apply {
            // Items have no key and no content type, so they are tracked only by position; null
            // lock data adds no rows.
            lazyColumn.items(
                size,
                null,
                { null }
            ) { index ->
                LockItem(
                    item = this@apply.get(index),
                    viewModel = lockViewModel,
                    userLockViewModel = userLockViewModel
                )
            }
        }
        lazyColumn.item {
            // Load the next page once the footer item is composed
            LaunchedEffect(Unit) {
                // Runs each time the footer enters composition, such as when the list is scrolled
                // to its end; a missing profile or id sends 0.
                userLockViewModel.loadMore(profile?.id ?: 0)
            }
            Spacer(
                modifier = Modifier
                    .navigationBarsPadding()
                    .height(10.dp)
            )
        }
    }
}
