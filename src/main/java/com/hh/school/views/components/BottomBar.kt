/*
 * Draws a bottom navigation bar under a thin divider, with one item for each entry in the
 * navigation view model's item list. Which item is selected is kept in Router's shared
 * navigationIndex rather than in local state. A click first reads the old index, then stores the
 * new one, then navigates. The old index is needed so the previous item's destination can be
 * popped from the back stack.
 */
package com.hh.school.views.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.hh.school.ui.theme.orange
import com.hh.school.ui.theme.orange40
import com.hh.school.viewModels.NavigationViewModel
import java.net.URLEncoder

@Composable
fun BottomBar() {
    // Every item's onClick navigates with this controller.
    val controller = com.hh.school.config.Router.nav()
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so itemList
    // stays the same across recompositions.
    val navViewModel = viewModel<NavigationViewModel>()
    // Built once per composition and shared by all items: a selected item shows orange with an
    // orange40 indicator, and unselected items show gray.
    val colors = NavigationBarItemDefaults.colors(
        selectedIconColor = orange,
        selectedTextColor = orange,
        indicatorColor = orange40,
        unselectedIconColor = Color.Gray,
        unselectedTextColor = Color.LightGray
    )

    Column (
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ){
        // A 1dp line in the onBackground color separates the bar from the content above it.
        Divider(thickness = 1.dp, color = MaterialTheme.colorScheme.onBackground,)
        NavigationBar(
            modifier = Modifier.background(MaterialTheme.colorScheme.surface),
            containerColor = Color.Transparent
        ){
            // Each item's list position is compared with Router.navigationIndex, so at most one
            // item shows as selected.
            navViewModel.itemList.forEachIndexed { index, navItem ->
                NavigationBarItem(
                    selected = com.hh.school.config.Router.navigationIndex == index,

                    onClick = {
                        val preNavIndex = com.hh.school.config.Router.navigationIndex
                        com.hh.school.config.Router.updateNavigationIndex(index)
                        if(navItem.type == "page") {
                            // preNavIndex must be read before updateNavigationIndex runs, or
                            // popUpTo would target the new item's route. For example, going from
                            // index 0 to index 2 pops itemList[0].route and then pushes
                            // itemList[2].route.
                            controller.navigate(navItem.route) {
                                // Pop the previously selected item's destination off the back stack
                                popUpTo(navViewModel.itemList[preNavIndex].route) {
                                    inclusive = true
                                }
                            }
                        }else if(navItem.type == "web" && navItem.url != "") {
                            // Web items navigate to the item's route plus an inner path carrying
                            // the url, encoded, as a query argument. A web item with an empty url
                            // only changes the selected index and does not navigate.
                            controller.navigate(navItem.route + "/inner?url=" + URLEncoder.encode(navItem.url)) {
                                // Pop the previously selected item's destination off the back stack
                                popUpTo(navViewModel.itemList[preNavIndex].route) {
                                    // With inclusive set, the previous destination is removed as
                                    // well, so the web page replaces it instead of stacking on
                                    // top.
                                    inclusive = true
                                }
                            }
                        }
                    },

                    icon = {
                        Icon(
                            painter = painterResource(id = navItem.icon),
                            contentDescription = null,
                        )
                    },

                    modifier = Modifier.background(MaterialTheme.colorScheme.surface),

                    label= { Text(text = navItem.name, fontWeight = FontWeight.Bold) },
                    colors = colors
                )
            }
        }
    }
}
