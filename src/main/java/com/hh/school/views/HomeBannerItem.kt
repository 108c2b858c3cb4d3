/*
 * Shows the home banners through the shared Banner component, passing 160 as its second argument.
 */
package com.hh.school.views

import androidx.compose.runtime.Composable
import com.hh.school.models.BannerModel
import com.hh.school.views.components.Banner

@Composable
fun HomeBannerItem(
    banners:List<BannerModel>
) {
    Banner(banners,160)
}
