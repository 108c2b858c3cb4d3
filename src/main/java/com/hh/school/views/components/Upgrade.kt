package com.hh.school.views.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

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
