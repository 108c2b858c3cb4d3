/*
 * Builds the bottom navigation list once, when the view model is created: two fixed page items,
 * plus up to two web items placed between them. A web item is added only when Profile.info's
 * institution has the matching flag set and that URL is not an empty string.
 */
package com.hh.school.viewModels

import androidx.lifecycle.ViewModel
import com.hh.school.R
import com.hh.school.config.Profile

class NavigationViewModel : ViewModel() {

    var itemList = arrayListOf(
        NavigationItem("首页", R.drawable.bar_icon_home, "home", "page"),
        NavigationItem("我的", R.drawable.bar_icon_user, "userCenter", "page"),
    )

    init {
        val info = Profile.info

        if (info?.institution?.is_app_btn1 == true && info.institution?.app_web_url1 != "") {
            itemList.add(
                1,
                NavigationItem(
                    "5G校园",
                    R.drawable.bar_icon_school,
                    "web",
                    "web",
                    info.institution!!.app_web_url1!!
                )
            )
        }

        // This item also goes in at index 1, so when both flags hold it sits before the item added
        // above: home, this item, the first web item, then userCenter.
        if (info?.institution?.is_app_btn2 == true && info.institution?.app_web_url2 != "") {
            itemList.add(
                1,
                NavigationItem(
                    "发现",
                    R.drawable.bar_icon_global,
                    "web",
                    "web",
                    info.institution!!.app_web_url2!!
                )
            )
        }
    }
}
