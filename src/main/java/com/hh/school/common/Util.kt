package com.hh.school.common

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.blankj.utilcode.util.Utils

object Util {
    // Callbacks may run on any thread; the toast is always shown from the main thread.
    fun toast(msg: String) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(Utils.getApp(), msg, Toast.LENGTH_SHORT).show()
        }
    }

    @Composable
    fun loading(msg: String) {
        Dialog(onDismissRequest = {}) {
            Column(
                Modifier.padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                Text(msg, color = MaterialTheme.colorScheme.onPrimary)
            }
        }
    }
}
