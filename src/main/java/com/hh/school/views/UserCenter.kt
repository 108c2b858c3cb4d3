/*
 * Builds the signed-in user's account screen. It runs an auth check, shows a header with the
 * avatar, nickname and phone from Profile.info, lists tappable rows, and lays the shared BottomBar
 * over the bottom edge. Three rows navigate by route name ("userInfo", "version") or open the
 * phone dialer. The logout row is driven by two LiveData flags on UserViewModel. The view model is
 * obtained once in UserCenterScreen and passed to LogoutItem, so the click that calls logout() and
 * the observers that react to it use the same instance.
 */
package com.hh.school.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.livedata.observeAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.blankj.utilcode.util.PhoneUtils
import com.hh.school.R
import com.hh.school.common.Util
import com.hh.school.config.Profile
import com.hh.school.config.Router
import com.hh.school.viewModels.UserViewModel
import com.hh.school.views.components.BottomBar
import com.hh.school.views.components.CheckAuth

/**
 * Root composable for the "userCenter" route; each divider is inset 15dp on the left so it lines
 * up with the row content rather than the screen edge.
 */
@Composable
fun UserCenterScreen() {

    // Called first with this screen's own route name, so the auth check knows which destination is
    // being guarded before any content is drawn.
    CheckAuth("userCenter")

    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so
    // recompositions reuse the same UserViewModel and its logout flags survive them.
    val model: UserViewModel = viewModel()

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.onBackground
    ) {
        // BottomCenter alignment makes BottomBar, declared after the Column, overlay the bottom of
        // the screen instead of being stacked below the list.
        Box(contentAlignment = Alignment.BottomCenter) {
            Column {
                Header()
                // Only the row list gets the surface color; the header and the space below keep
                // the Surface's onBackground color.
                Column(modifier = Modifier.background(MaterialTheme.colorScheme.surface)) {
                    UserItem()
                    Divider(
                        modifier = Modifier.padding(start = 15.dp),
                        thickness = 1.dp,
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                    ContactItem()
                    Divider(
                        modifier = Modifier.padding(start = 15.dp),
                        thickness = 1.dp,
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                    VersionItem()
                    Divider(
                        modifier = Modifier.padding(start = 15.dp),
                        thickness = 1.dp,
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                    LogoutItem(model)
                }

                // weight(1f) makes this spacer take all height left in the Column after the header
                // and rows.
                Spacer(
                    modifier = Modifier
                        .navigationBarsPadding()
                        .padding(bottom = 100.dp)
                        .weight(1f)
                )
            }

            BottomBar()
        }
    }

}

@Composable
private fun Header() {

    // Profile.info is null for a logged-out user, whom CheckAuth sends to login; the header is
    // then drawn empty for that one frame.
    val info = Profile.info

    // The 180dp box anchors its content bottom-start, so the avatar row sits in the lower-left
    // corner on top of the background image.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(180.dp),
        contentAlignment = Alignment.BottomStart
    ) {
        // FillBounds stretches the background to the exact box size without keeping its aspect
        // ratio.
        Image(
            painter = painterResource(id = R.drawable.user_center_bg),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds,
        )
        Row(
            modifier = Modifier.padding(30.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {


            // An empty or null avatar falls back to the bundled one.
            if (!info?.avatar.isNullOrEmpty())
                // The `?: ""` only satisfies the non-null model type; this branch runs only when
                // avatar is non-empty, and both branches use the same 65dp circle so the layout
                // does not shift between them.
                AsyncImage(
                    model = info?.avatar ?: "",
                    contentDescription = null,
                    modifier = Modifier
                        .size(65.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
            else
                Image(
                    painter = painterResource(id = R.drawable.avatar),
                    contentDescription = null,
                    modifier = Modifier
                        .size(65.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop
                )


            Column(
                modifier = Modifier.padding(start = 15.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // A null nickname or phone renders as an empty Text, so the column keeps its two
                // lines either way.
                Text(
                    text = info?.nickname ?: "",
                    color = Color.White,
                    fontSize = MaterialTheme.typography.titleLarge.fontSize
                )
                Text(
                    text = info?.phone ?: "",
                    modifier = Modifier.padding(top = 2.dp),
                    color = Color.White
                )
            }

        }
    }

}

/**
 * Row that opens the "userInfo" route; its layout is repeated in the other rows, so spacing
 * changes need to be made in all of them.
 */
@Composable
private fun UserItem() {

    val router = Router.nav()

    // padding comes before clickable, so the touch area and ripple exclude the 15dp margins.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 15.dp, top = 15.dp, end = 15.dp, bottom = 10.dp)
            .clickable {
                router.navigate("userInfo")
            },
        verticalAlignment = Alignment.CenterVertically
    ) {

        // The 4dp top padding sits inside the 32dp size, so the drawn icon is 28dp tall and
        // shifted down to line up with the label.
        Image(
            painter = painterResource(id = R.drawable.center_icon1),
            contentDescription = null,
            modifier = Modifier
                .size(32.dp)
                .padding(top = 4.dp)
        )

        // weight(1f) lets the label take all free width, pushing the trailing items to the end of
        // the row.
        Text(
            text = "个人信息",
            modifier = Modifier
                .weight(1f)
                .padding(start = 5.dp),
            color = MaterialTheme.colorScheme.primary
        )

        Icon(
            painter = painterResource(id = R.drawable.icon_right),
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary
        )


    }

}

/**
 * Tapping opens the dialer with the same number the row displays; the literal appears twice and
 * both copies must be changed together.
 */
@Composable
private fun ContactItem() {

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 15.dp, top = 15.dp, end = 15.dp, bottom = 10.dp)
            .clickable {
                PhoneUtils.dial("000-12345678")
            },
        verticalAlignment = Alignment.CenterVertically
    ) {

        Image(
            painter = painterResource(id = R.drawable.center_icon2),
            contentDescription = null,
            modifier = Modifier
                .size(32.dp)
                .padding(top = 4.dp)
        )

        Text(
            text = "联系我们",
            modifier = Modifier
                .weight(1f)
                .padding(start = 5.dp),
            color = MaterialTheme.colorScheme.primary
        )

        Text("000-12345678",color = MaterialTheme.colorScheme.primary)

        Icon(
            painter = painterResource(id = R.drawable.icon_right),
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary
        )

    }

}

/**
 * Ties the logout row to UserViewModel: isLogoutLoading shows a loading indicator and blocks
 * repeat taps, and isLogout triggers leaving the screen.
 */
@Composable
private fun LogoutItem(model: UserViewModel) {

    val router = Router.nav()

    // Both flags are read with `!!` below, so both LiveData objects must already hold a value when
    // this composes.
    val isLogout by model.isLogout.observeAsState()
    val isLoading by model.isLogoutLoading.observeAsState()

    // This runs on every recomposition while the flag is true, with the logout-in-progress
    // message.
    if (isLoading!!) {
        Util.loading("退出登录中")
    }

    // Keyed on isLogout, so the effect restarts only when that flag changes, for example from
    // false to true once logout completes.
    LaunchedEffect(isLogout) {
        if (isLogout!!) {
            // Resets Router's navigation index to 0 before leaving, so the tab selection does not
            // carry over from this screen.
            Router.updateNavigationIndex(0)
            // popUpTo("userCenter") with inclusive removes this screen and everything above it
            // from the back stack, so Back from login does not return here.
            router.navigate("login") {
                popUpTo("userCenter") { inclusive = true }
            }
        }
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 15.dp, top = 15.dp, end = 15.dp, bottom = 10.dp)
            .clickable {
                // Taps are ignored while a logout is in flight, so repeated taps cannot start a
                // second logout() call.
                if (!isLoading!!)
                    model.logout()
            },
        verticalAlignment = Alignment.CenterVertically
    ) {

        Image(
            painter = painterResource(id = R.drawable.center_icon5),
            contentDescription = null,
            modifier = Modifier
                .size(32.dp)
                .padding(top = 4.dp)
        )

        Text(
            text = "退出登录",
            modifier = Modifier
                .weight(1f)
                .padding(start = 5.dp),
            color = MaterialTheme.colorScheme.primary
        )


    }

}

/**
 * Row that opens the "version" route, built the same way as UserItem.
 */
@Composable
private fun VersionItem() {

    val router = Router.nav()

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 15.dp, top = 15.dp, end = 15.dp, bottom = 10.dp)
            .clickable {
                router.navigate("version")
            },
        verticalAlignment = Alignment.CenterVertically
    ) {

        Image(
            painter = painterResource(id = R.drawable.center_icon6),
            contentDescription = null,
            modifier = Modifier
                .size(32.dp)
                .padding(top = 4.dp)
        )

        Text(
            text = "关于APP",
            modifier = Modifier
                .weight(1f)
                .padding(start = 5.dp),
            color = MaterialTheme.colorScheme.primary
        )


        Icon(
            painter = painterResource(id = R.drawable.icon_right),
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary
        )

    }

}
