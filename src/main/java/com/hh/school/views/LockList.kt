/*
 * Draws the lock list screen: a privacy consent dialog that gates permission requests, a search
 * bar, a pull-to-refresh list of the user's locks, and per-lock buttons for unlocking, passwords,
 * fingerprint help, sign-in and check-out. Top-level Compose state (keyword, profile,
 * showPassword, lockId and the consent flags) is shared by the composables below, so it outlives
 * recomposition and is read by every list item. Data arrives from view models observed as
 * LiveData: UserLockViewModel supplies the list, LockViewModel runs lock actions and exposes one
 * loading flag per action, and FileViewModel uploads sign-in photos. Sign-in is a chain: SignBtn
 * stores lockId and runs Lock.sign, TakePhoto is shown while canSign and takePhotoState are both
 * true, and a non-empty uploaded file URL then submits the sign for the stored lock.
 */
package com.hh.school.views

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.hh.school.R
import com.hh.school.common.Lock
import com.hh.school.common.Permission
import com.hh.school.common.Util
import com.hh.school.config.Profile
import com.hh.school.models.LockModel
import com.hh.school.models.UserLockModel
import com.hh.school.models.UserModel
import com.hh.school.viewModels.BannerViewModel
import com.hh.school.viewModels.FileViewModel
import com.hh.school.viewModels.LockViewModel
import com.hh.school.viewModels.UserLockViewModel
import com.hh.school.views.components.CheckAuth
import com.hh.school.views.components.TakePhoto
import com.hh.school.views.components.takePhotoState

/**
 * Search text kept at top level so it survives recomposition and leaving the screen;
 * pull-to-refresh and the first launch effect reuse whatever is typed here, even text never
 * submitted with the search action.
 */
internal var keyword by mutableStateOf("")

/**
 * Compose state, so that screens drawn from it (home's lock button) follow a new login. It is read
 * once when the file loads, so the first LaunchedEffect re-reads it before any request uses it.
 */
internal var profile:UserModel? by mutableStateOf(Profile.info)

/**
 * Shared by every PasswordBtn, since it is top-level: set true by PasswordBtn's effect when a
 * non-empty password arrives, and cleared only by dismissing or closing the dialog.
 */
internal var showPassword by mutableStateOf(false)

// Lock used when submitting a sign-in photo
private var lockId by mutableIntStateOf(0)

/**
 * Becomes true when the user agrees, or on the first launch effect when both permissions are
 * already granted; while it is true, each composition requests whichever permission is still
 * missing.
 */
private var isLockAgree  by mutableStateOf(false)

/**
 * Cleared only by the decline button; as a top-level property it stays false for the rest of the
 * process, so the dialog does not return when the screen is entered again.
 */
private var showLockPrivacy by mutableStateOf(true)

/**
 * Runs on every recomposition, so the auth check, permission checks and permission requests above
 * the view model lookups repeat whenever screen state changes.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterialApi::class)
@Composable fun LockListScreen() {

    CheckAuth("lockList")

    // Called before the permission states are read below, on each composition.
    Permission.checkLocation()

    Permission.checkBluetooth()

    if (isLockAgree) {
        // Location is requested first; Bluetooth is only requested on a later composition once
        // location is granted. Example: neither granted, so location is requested; after it is
        // granted and the screen recomposes, Bluetooth is requested.
        if (!Permission.locationState) Permission.requestLocation()
        else if (!Permission.bluetoothState) Permission.requestBluetooth()
    }

    // The dialog shows only while both flags allow it. Declining only hides it: isLockAgree stays
    // false, so no permission request is ever made.
    if (showLockPrivacy && !isLockAgree) AlertDialog(
        onDismissRequest = {},
        confirmButton = {
            TextButton(onClick = {
                isLockAgree = true
            }) {
                Text(text = "同意", color = MaterialTheme.colorScheme.onTertiary)
            }
        },
        dismissButton = {
            TextButton(onClick = {
                showLockPrivacy = false
            }) {
                Text(text = "不同意并退出", color = MaterialTheme.colorScheme.secondary)
            }
        },
        title = {
            Text(
                text = "隐私权政策",
                color = MaterialTheme.colorScheme.onSurface
            )
        },
        text = {
            Column {
                Text(
                    text = "为了更好的提供服务，申请位置权限和蓝牙权限，用于智能锁定位，蓝牙开锁\n\n" +
                            "【智锁】隐私政策\n\n" +
                            "【智锁】非常注重对用户隐私保护\n\n" +
                            "【智锁】隐私协议包括两部分：\n" +
                            "【智锁】隐私政策和系统授权说明\n\n",
                    color = MaterialTheme.colorScheme.primary
                )

                Row {
                    Text(
                        "隐私政策  ",
                        color = MaterialTheme.colorScheme.onTertiary, textDecoration = TextDecoration.Underline
                    )
                    Text(
                        "https://privacy.example/doc/privacy.html",
                        color = MaterialTheme.colorScheme.onTertiary
                    )
                }

            }

        },
        shape = RoundedCornerShape(8.dp)
    )

    // viewModel() returns the instance scoped to the current owner, so these survive recomposition
    // and the same LockViewModel and UserLockViewModel are handed to every list item.
    val bannerViewModel = viewModel<BannerViewModel>()

    val bannerListData = bannerViewModel.list.observeAsState()

    val userLockViewModel = viewModel<UserLockViewModel>()

    val userLockListData = userLockViewModel.list.observeAsState()

    val lockViewModel = viewModel<LockViewModel>()

    val canSign = lockViewModel.canSign.observeAsState()

    val fileViewModel = viewModel<FileViewModel>()

    val fileUrl = fileViewModel.fileUrl.observeAsState()

    // The !! requires canSign's LiveData to already hold a value when first observed; otherwise
    // this throws on first composition. The same holds for every loading flag read with !! below.
    if (canSign.value!! && takePhotoState) TakePhoto(viewModel = fileViewModel, type = "signs")

    // Submit the sign-in once the photo upload returns a URL
    LaunchedEffect(fileUrl.value!!) {

        // An empty URL means no photo has been uploaded yet. Because the effect is keyed on the
        // URL, the same URL arriving again does not resubmit.
        if (fileUrl.value!! != "") {

            // A missing profile signs as user id 0; lockId is the lock last chosen by SignBtn.
            lockViewModel.sign(profile?.id ?:0, lockId, fileUrl.value!!)
        }
    }

    // Keyed on Unit, so it runs once each time the screen enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) {

        // Skips the consent dialog when both permissions were granted earlier.
        if (Permission.locationState && Permission.bluetoothState) {
            isLockAgree = true
        }

        // Re-reads the saved login so the requests below use the current user, not the value
        // captured when the file loaded.
        profile = Profile.info

        // Falls back to institution id 0 when there is no profile; only banners of type "lock" are
        // requested.
        bannerViewModel.getList(institutionId = profile?.institution_id ?:0, type = "lock")

        // Loads the list with the current keyword, so returning to the screen keeps the last
        // search.
        userLockViewModel.init(keyword)
    }

    // With a Unit key, the effect starts once on entering composition and its dispose result runs
    // on leaving.
    DisposableEffect(Unit, effect = LockListScreenDisposeEffect)

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background,
        content = {
            CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                // Overscroll effects are turned off by providing null above this column.
                Column {

                    SearchBar(userLockViewModel)

                    // The pull-refresh state is created with refreshing always false, so no
                    // refreshing indicator is held; a pull only calls init with the current
                    // keyword.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 20.dp, vertical = 10.dp)
                            .pullRefresh(rememberPullRefreshState(false, { userLockViewModel.init(keyword) }))
                    ) {
                        LazyColumn(content = LockListScreenItems(bannerListData, userLockListData, lockViewModel, userLockViewModel))
                        Column {

                            // A null list means nothing has loaded yet and nothing is drawn; only
                            // an empty list shows the no-results icon and text.
                            userLockListData.value?.let { data ->

                                if (data.isEmpty()) {
                                    Column(modifier = Modifier.padding(top = 80.dp).fillMaxWidth(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                                        Icon(
                                            painter = painterResource(id = R.drawable.no_data),
                                            contentDescription = null,
                                            modifier = Modifier.width(102.dp)
                                                .height(80.dp),
                                            tint = MaterialTheme.colorScheme.onTertiary
                                        )

                                        Text(
                                            text = "很抱歉，未找到您想要的结果",
                                            color = MaterialTheme.colorScheme.onSurface,
                                            fontSize = 14.sp,
                                        )
                                    }
                                }

                            }

                        }//Column

                    }//Column

                }
            }
        }

    )//Surface

}

/**
 * Editing only updates keyword; a search runs only from the keyboard's search action or a tap on
 * the search icon.
 */
@Composable private fun SearchBar(viewModel: UserLockViewModel) {

    val onFocus = remember { mutableStateOf(false) }

    Row(
        modifier = Modifier
            .clip(shape = CircleShape)
            .background(MaterialTheme.colorScheme.onSurface)
            .padding(horizontal = 20.dp, vertical = 10.dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {

        // singleLine together with ImeAction.Search makes the keyboard show a search key, which
        // fires onSearch.
        BasicTextField(
            value = keyword,
            onValueChange = {
                keyword = it
            },
            modifier = Modifier.weight(1f).onFocusChanged { onFocus.value = it.hasFocus },
            textStyle = TextStyle(color = MaterialTheme.colorScheme.primary),
            keyboardOptions = KeyboardOptions(
                imeAction = ImeAction.Search
            ),
            keyboardActions = KeyboardActions(onSearch = {
                viewModel.init(keyword)
            }),
            singleLine = true,
            decorationBox = @Composable { innerTextField ->
                Row {

                    // The placeholder is drawn in the same row before the inner text field, and
                    // only while keyword is empty, so it disappears on the first typed character.
                    if (keyword.isEmpty()) Text(
                        text = "关键词搜索",
                        textAlign = TextAlign.Right,
                        fontSize = 14.sp,
                        color = MaterialTheme.colorScheme.secondary,
                        modifier = Modifier.fillMaxWidth()
                    )

                    innerTextField()

                }

            }
        )

        // Tapping the icon triggers the same init call as the keyboard search action.
        Icon(
            painter = painterResource(id = R.drawable.icon_search),
            contentDescription = null,
            modifier = Modifier
                .padding(start = 10.dp)
                .clickable {
                    viewModel.init(keyword)
                },
            tint = MaterialTheme.colorScheme.tertiary
        )
    }


}

/**
 * One lock card: a header with the room name and the institution plus building names, and a footer
 * whose buttons depend on the profile's unlock flags and this user-lock record. The footer is
 * empty when no profile is loaded.
 */
@Composable internal fun LockItem(item: UserLockModel, viewModel: LockViewModel, userLockViewModel: UserLockViewModel) {

    Column(
        modifier = Modifier
            .shadow(
                elevation = 5.dp,
                shape = RoundedCornerShape(8.dp),
                ambientColor = MaterialTheme.colorScheme.secondary,
                spotColor = MaterialTheme.colorScheme.secondary
            )
            .clip(
                RoundedCornerShape(8.dp)
            )
    ) {

        // Start header

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
                .padding(20.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(
                    id = R.drawable.lock_icon_lock,
                ),
                contentDescription = null,
                modifier = Modifier
                    .size(54.dp)
            )

            Column(
                modifier = Modifier.padding(start = 10.dp)
            ) {
                Text(
                    text = item.room?.name ?: "",
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold
                )

                // The two names are joined with no separator, and a missing institution or
                // building contributes an empty string.
                Text(
                    text = "${item.institution?.name ?: ""}${item.building?.name ?: ""}",
                    color = MaterialTheme.colorScheme.secondary
                )

            }
        }

        // End header

        Divider(color = MaterialTheme.colorScheme.onSurface)

        // Start footer

        Row(
            modifier = Modifier
                .background(MaterialTheme.colorScheme.surface),
        ) {

            profile?.let {

                // A record with is_cancel equal to 1 shows only the check-out button; any other
                // value shows the unlock options.
                if (item.is_cancel == 1) {
                    CancelBtn(userLock = item, viewModel, userLockViewModel, Modifier.weight(1f))
                }
                else {

                    // Each button gets weight 1f, so the visible buttons share the row equally;
                    // for example three visible buttons take a third each. The !! requires
                    // item.lock to be non-null whenever app unlock is enabled.
                    if (it.is_app_unlock) AppBtn(lock = item.lock!!, viewModel, Modifier.weight(1f))

                    // A missing lock_id is sent as 0.
                    if (it.is_pwd_unlock) PasswordBtn(lockId = item.lock_id ?: 0, viewModel, Modifier.weight(1f))

                    // A null is_delete counts as 0. When is_delete is nonzero, the card,
                    // fingerprint and sign buttons are hidden, while the app and password buttons
                    // still show.
                    if (it.is_card_unlock && (item.is_delete ?: 0) == 0) CardBtn(lock = item.lock!!, viewModel, Modifier.weight(1f))

                    if (it.is_fingerprint_unlock && (item.is_delete ?: 0) == 0) FingerprintBtn(Modifier.weight(1f))

                    // The elvis binds tighter than &&, so this reads (institution sign or false)
                    // && attendance && not deleted; a profile with no institution never shows the
                    // sign button.
                    if (it.institution?.sign ?: false && it.is_attendance && (item.is_delete ?: 0) == 0) SignBtn(lock = item.lock!!, viewModel, Modifier.weight(1f))

                }

            }

        }

        // End footer

    }//Column

}

/**
 * Shows a loading overlay while the app unlock is in progress. A tap needs both Bluetooth and
 * location granted; without them it only shows a toast.
 */
@Composable private fun AppBtn(lock:LockModel, viewModel: LockViewModel, modifier: Modifier) {

    val isLoading = viewModel.isAppLoading.observeAsState()
    
    if (isLoading.value!!) Util.loading("开锁中")

    TextButton(
        onClick = {
            if (Permission.bluetoothState && Permission.locationState) {

                // Taps made while an unlock is already running are ignored, so only one unlock
                // request is in flight.
                if (!isLoading.value!!) viewModel.appUnlock(profile?.id ?:0, lock)

            } else Util.toast("需开启蓝牙和定位权限")
        },
        modifier = modifier.padding(vertical = 10.dp)
    ) {
        Text(
            text = "手机",
            color = MaterialTheme.colorScheme.secondary,
            textAlign = TextAlign.Center
        )
    }

}

/**
 * The password LiveData sits on the LockViewModel shared by every list item, so the dialog shows
 * the password most recently returned, whichever item requested it.
 */
@Composable private fun PasswordBtn(lockId: Int, viewModel: LockViewModel, modifier: Modifier) {

    val isPwdLoading = viewModel.isPwdLoading.observeAsState()

    val password = viewModel.password.observeAsState()

    // Keyed on the password value, so the dialog opens once per new non-empty password; the same
    // password returned again does not reopen it.
    LaunchedEffect(password.value) {

        if (password.value != "") showPassword = true
    }

    if(showPassword) AlertDialog(
        onDismissRequest = {
            showPassword = false
        },
        confirmButton = {
            TextButton(onClick = {
                showPassword = false
            }) {
                Text(text = "关闭", color = MaterialTheme.colorScheme.tertiary)
            }
        },
        text = { Text(text = "门锁密码（${password.value}）", color = MaterialTheme.colorScheme.secondary) },
        shape = RoundedCornerShape(8.dp)

    )

    if (isPwdLoading.value!!) Util.loading("获取密码中")

    TextButton(
        onClick = {
            if (!isPwdLoading.value!!) viewModel.passwordUnlock(profile?.id ?: -0, lockId)
        },
        modifier = modifier.padding(vertical = 10.dp)
    ) {
        Text(
            text = "门锁密码",
            color = MaterialTheme.colorScheme.secondary,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Works like AppBtn but uses the card loading flag and the card unlock call.
 */
@Composable private fun CardBtn(lock:LockModel, viewModel: LockViewModel, modifier: Modifier) {

    val isLoading = viewModel.isCardLoading.observeAsState()

    if (isLoading.value!!) Util.loading("连接蓝牙中")

    TextButton(
        onClick = {
            if (Permission.bluetoothState && Permission.locationState) {
                if (!isLoading.value!!) viewModel.cardUnlock(profile?.id ?: 0, lock)
            } else Util.toast("需开启蓝牙和定位权限")
        },
        modifier = modifier.padding(vertical = 10.dp)
    ) {
        Text(
            text = "房卡",
            color = MaterialTheme.colorScheme.secondary,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Makes no view model call: a tap only opens a dialog, and its visibility is remembered separately
 * for each button instance.
 */
@Composable private fun FingerprintBtn(modifier: Modifier) {

    var showFingerprint by remember { mutableStateOf(false) }

    if(showFingerprint) {

        AlertDialog(
            onDismissRequest = {
                showFingerprint = false
            },
            confirmButton = {
                TextButton(onClick = {
                    showFingerprint = false
                }) {
                    Text(text = "关闭", color = MaterialTheme.colorScheme.onTertiary)
                }
            },
            text = {
                Text(text = "请使用自带的蓝牙APP进行添加", color = MaterialTheme.colorScheme.secondary)
            },
            shape = RoundedCornerShape(8.dp),
            containerColor = MaterialTheme.colorScheme.background

        )

    }

    TextButton(
        onClick = {
            showFingerprint = true
        },
        modifier = modifier.padding(vertical = 10.dp)
    ) {
        Text(
            text = "指纹密码",
            color = MaterialTheme.colorScheme.secondary,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Two overlays can show, one while locating and one while signing. Only the sign flag blocks a
 * repeat tap.
 */
@Composable private fun SignBtn(lock: LockModel, viewModel: LockViewModel, modifier: Modifier) {

    val isLocationLoading = viewModel.isLocationLoading.observeAsState()

    val isSignLoading = viewModel.isSignLoading.observeAsState()

    if (isLocationLoading.value!!) Util.loading("定位中")

    if (isSignLoading.value!!) Util.loading("签到中")

    TextButton(
        onClick = {
            if (Permission.bluetoothState && Permission.locationState) {
                if (!isSignLoading.value!!) {

                    // Stored before the Bluetooth sign starts so that the later upload effect in
                    // LockListScreen signs against this lock.
                    lockId = lock.id

                    // Location loading is set before Lock.sign starts. Both outcomes clear it, and a
                    // successful Bluetooth sign runs the server's sign check.
                    viewModel.location(true)

                    Lock.sign(
                        lock = lock,
                        successFun = {
                            viewModel.location(false)
                            viewModel.signCheck(profile?.id ?: 0)
                        },
                        failFun = {
                            viewModel.location(false)
                        }
                    )
                }
            } else Util.toast("需开启蓝牙和定位权限")

        },
        modifier = modifier.padding(vertical = 10.dp)
    ) {
        Text(
            text = "签到",
            color = MaterialTheme.colorScheme.secondary,
            textAlign = TextAlign.Center
        )
    }

}

/**
 * Check-out runs only when both permissions are granted and neither the delete nor the cancel
 * action is in progress. cardDelete receives this record and both view models.
 */
@Composable private fun CancelBtn(userLock: UserLockModel, lockViewModel: LockViewModel, userLockViewModel: UserLockViewModel, modifier: Modifier) {

    val isDeleteLoading = lockViewModel.isDeleteLoading.observeAsState()

    val isCancelLoading = lockViewModel.isCancelLoading.observeAsState()

    if (isDeleteLoading.value!!) Util.loading("删除钥匙中")

    if (isCancelLoading.value!!) Util.loading("退房中")

    TextButton(
        onClick = {
            if (Permission.bluetoothState && Permission.locationState) {

                if (!isDeleteLoading.value!!) {
                    if (!isCancelLoading.value!!) {

                        // The lock view model is passed to its own cardDelete alongside the
                        // user-lock view model, along with the profile id or 0.
                        lockViewModel.cardDelete(profile?.id ?: 0, userLock, lockViewModel, userLockViewModel)

                    }

                }

            } else Util.toast("需开启蓝牙和定位权限")

        },
        modifier = modifier.padding(vertical = 10.dp)
    ) {
        Text(
            "退房",
            color = MaterialTheme.colorScheme.secondary,
            textAlign = TextAlign.Center
        )
    }

}
