/*
 * Builds the app's about screen: a top bar, the app logo, and a card of rows showing the installed
 * version name plus two agreement entries. Each row is drawn by LabelItem, where readOnly sets
 * both the value's colour and whether a right-arrow icon appears. Tapping an agreement row pushes
 * a shared web route through the navigation controller, passing the page title and the encoded
 * page address as query parameters.
 */
package com.hh.school.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.blankj.utilcode.util.AppUtils
import com.hh.school.R
import com.hh.school.config.Router
import com.hh.school.views.components.TopBar
import java.net.URLEncoder

@Composable
fun VersionScreen() {
    // The controller is used only inside the click lambdas below, to push the web routes.
    val controller = Router.nav()
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.onBackground
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // This spacer takes the status bar's height so the top bar is not drawn underneath it.
            Spacer(modifier = Modifier.statusBarsPadding())
            TopBar("关于APP")
            Spacer(Modifier.height(50.dp))
            Image(
                painter = painterResource(R.drawable.logo),
                contentDescription = null,
                modifier = Modifier
                    .size(80.dp)
                    .clip(RoundedCornerShape(8.dp)),
                contentScale = ContentScale.Crop
            )
            Spacer(Modifier.height(50.dp))
            Column(
                modifier = Modifier.background(MaterialTheme.colorScheme.surface),
                horizontalAlignment = Alignment.Start
            ) {
                // The version name is read while composing; readOnly keeps its default of true, so
                // the value uses the secondary colour and no arrow is shown.
                LabelItem("当前版本", AppUtils.getAppVersionName())
                Divider(
                    modifier = Modifier.padding(start = 15.dp),
                    thickness = 1.dp,
                    color = MaterialTheme.colorScheme.onSurface
                )
                LabelItem(
                    "用户协议",
                    readOnly = false,
                    modifier = Modifier.clickable {
                        // The address is encoded so its ':' and '/' characters stay inside the url
                        // query value instead of being read as part of the route; the title is
                        // inserted without encoding.
                        controller.navigate("web/full?title=用户协议&url=${URLEncoder.encode("https://api.campus.example/service.html")}")
                    })
                Divider(
                    modifier = Modifier.padding(start = 15.dp),
                    thickness = 1.dp,
                    color = MaterialTheme.colorScheme.onSurface
                )
                LabelItem(
                    "隐私协议",
                    readOnly = false,
                    modifier = Modifier.clickable {
                        controller.navigate("web/full?title=隐私协议&url=${URLEncoder.encode("https://api.campus.example/privacy.html")}")
                    })
            }
            // This matches the top spacer and reserves the navigation bar's height at the bottom
            // of the column.
            Spacer(modifier = Modifier.navigationBarsPadding())
        }
    }
}


@Composable
private fun LabelItem(label: String, value: String = "", readOnly: Boolean = true, modifier: Modifier = Modifier) {
    // The caller's modifier comes first in the chain, so a clickable area covers the full width,
    // including the 15dp padding.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the label all leftover width, which pushes the value and icon to the
        // right edge.
        Text(
            text = label,
            modifier = Modifier
                .weight(1f)
                .padding(start = 5.dp),
            color = MaterialTheme.colorScheme.primary
        )
        Text(
            text = value,
            color = if (readOnly) MaterialTheme.colorScheme.secondary else MaterialTheme.colorScheme.primary
        )
        // Agreement rows pass no value, so their value text is empty and the arrow is the only
        // mark that they can be tapped.
        if (!readOnly) Icon(
            painter = painterResource(R.drawable.icon_right),
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary
        )
    }
}
