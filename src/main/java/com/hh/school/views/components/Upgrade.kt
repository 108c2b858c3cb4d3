/*
 * Shows an upgrade prompt driven by VersionViewModel. On first composition, if a persisted flag
 * still allows it, it asks the model to check the version for the current profile id. When the
 * model's isUpgrade turns true, a local flag shows a dialog that opens the download URL in a
 * browser. The dialog then offers either an exit when the update is forced or a skip. Skipping
 * writes the persisted flag false, so later launches no longer run the check.
 */
package com.hh.school.views.components

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.funny.data_saver.core.rememberDataSaverState
import com.hh.school.common.Util
import com.hh.school.config.Profile
import com.hh.school.viewModels.VersionViewModel

// Label of the confirm button in the upgrade dialog
internal val confirmButtonText: @Composable RowScope.() -> Unit = {
    Text("确定")
}

// Label of the exit button in the upgrade dialog
internal val exitButtonText: @Composable RowScope.() -> Unit = {
    Text("退出")
}

// Label of the skip button in the upgrade dialog
internal val skipButtonText: @Composable RowScope.() -> Unit = {
    Text("跳过")
}

// Title of the upgrade dialog
internal val upgradeTitle: @Composable () -> Unit = {
    Text("发现新版本", color = MaterialTheme.colorScheme.primary)
}

@Composable
fun Upgrade() {
    // 检查更新（每次打开app，检查一次  用于标记是否还显示相关弹窗 获取更新接口）
    var upgradeDialogState by rememberDataSaverState(key = "UPGRADE_DIALOG_STATE", initialValue = true)
    // The profile info may be null; then id 0 is sent to the version check.
    val info = Profile.info
    val model: VersionViewModel = viewModel()
    var showUpgrade by remember { mutableStateOf(false) } // 是否显示升级弹窗的标记变量
    val isUpgrade by model.isUpgrade.observeAsState() // 是否有新版本
    val description by model.description.observeAsState() // 描述信息
    val url by model.url.observeAsState() // 下载链接
    val isForce by model.isForce.observeAsState() // 是否强制更新

    // The Unit key runs this once each time Upgrade enters composition, not on recomposition.
    LaunchedEffect(Unit) {
        if (upgradeDialogState) {
            model.checkVersion(info?.id ?: 0)
        }
    }

    // 监控isUpgrade变化
    LaunchedEffect(isUpgrade!!) {
        // The persisted flag is checked again so a skip made earlier keeps the dialog hidden even
        // if the model reports an upgrade.
        if (upgradeDialogState && isUpgrade == true) {
            showUpgrade = true
        }
    }
    // Both values are required, so the dialog disappears if the model later sets isUpgrade to
    // false.
    if (showUpgrade && isUpgrade == true) {
        // The empty dismiss handler means tapping outside or pressing Back does not close it; only
        // the buttons act.
        AlertDialog(
            onDismissRequest = { },
            confirmButton = {
                TextButton(onClick = {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // A null url becomes an empty string; any exception while starting the
                        // browser activity is caught and shown as a toast.
                        intent.data = Uri.parse(url ?: "")
                        ActivityUtils.startActivity(intent)
                    } catch (err: Exception) {
                        Util.toast("打开网页失败")
                    }
                }, content = confirmButtonText)
            },
            dismissButton = {
                if (isForce == true) {
                    // A forced update offers no skip, only quitting the app.
                    TextButton(onClick = { AppUtils.exitApp() }, content = exitButtonText)
                } else {
                    // Clearing the persisted flag stops the check on future launches, and clearing
                    // showUpgrade hides the dialog now.
                    TextButton(onClick = { upgradeDialogState = false;showUpgrade = false }, content = skipButtonText)
                }
            },
            title = upgradeTitle,
            text = {
                Text(description ?: "", color = MaterialTheme.colorScheme.secondary)
            },
            shape = RoundedCornerShape(8.dp)
        )
    }

}
