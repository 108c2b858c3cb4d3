/*
 * Shows a full-screen page built around an embedded WebView, with the layout chosen by type:
 * "full" adds a TopBar with the title, "inner" overlays a BottomBar, and any other value shows the
 * web content alone. The extMsg and count values observed from the shared Wxapi view model are
 * passed into the WebView, so a change to either one recomposes it.
 */
package com.hh.school.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.hh.school.common.Wxapi
import com.hh.school.views.components.BottomBar
import com.hh.school.views.components.TopBar
import com.hh.school.views.components.WebView

@Composable
fun WebScreen(
    type: String = "full",
    url: String = "",
    title: String = "智慧校园"
) {
    val wechatViewModel = Wxapi.wechatViewModel
    // Both LiveData values must already be set before this screen composes, because each state
    // starts from the current value and is read with !! below.
    val extMsg = wechatViewModel.extMsg.observeAsState()
    val count = wechatViewModel.count.observeAsState()
    // Keyed on Unit, so the cleanup runs once, when the screen leaves composition, and not on each
    // recomposition.
    DisposableEffect(Unit) {
        onDispose {
            // Clear the pending extra message when the screen leaves composition
            Wxapi.wechatViewModel.setExtMsg("")
        }
    }
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background
    ) {
        Box (
            contentAlignment = Alignment.BottomCenter
        ) {
            Column (
                Modifier,
                Arrangement.Top,
                Alignment.Start
            ) {
                Spacer(Modifier.statusBarsPadding())
                if (type == "full") {
                    TopBar(title)
                }
                // Navigation hands the url argument over already decoded.
                WebView(
                    originalUrl = url,
                    extMsg = extMsg.value!!,
                    count = count.value!!,
                    modifier = Modifier.weight(1f)
                )
                // In inner mode this reserves 80 dp above the navigation-bar inset, so the
                // WebView, which takes the leftover height through weight, ends above the overlaid
                // BottomBar.
                Spacer(Modifier.navigationBarsPadding().height(if (type == "inner") 80.dp else 0.dp))
            }
            // The Box draws this after the Column, so it sits on top of the content, aligned
            // bottom-centre.
            if (type == "inner") {
                BottomBar()
            }
        }
    }
}
