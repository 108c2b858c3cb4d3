/*
 * Two composables open a system screen as soon as they are composed and pass the resulting image
 * Uri to FileViewModel.upload. SelectPhoto opens a content picker for images. TakePhoto first
 * checks camera permission, then has the camera write into a new MediaStore entry. Each clears its
 * top-level flag when its launcher returns.
 */
package com.hh.school.views.components

import android.Manifest
import android.content.ContentValues
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import com.hh.school.viewModels.FileViewModel

/**
 * Module-level Compose state, readable by any composable; the launcher callbacks below set these
 * back to false.
 */
var selectPhotoState by mutableStateOf(false)
var takePhotoState by mutableStateOf(false)

@Composable
fun SelectPhoto(
    viewModel: FileViewModel
) {
    val openSelectPhotoLauncher =
        rememberLauncherForActivityResult(contract = ActivityResultContracts.GetContent()) {
            selectPhotoState = false
            // GetContent gives null when the picker is dismissed without a choice, so nothing is
            // uploaded then.
            if (it != null) {
                viewModel.upload("avatars", it)
            }
        }

    // SideEffect runs after every successful composition, so the picker is launched again on each
    // recomposition while SelectPhoto stays composed.
    SideEffect {
        openSelectPhotoLauncher.launch("image/*")
    }
}

@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun TakePhoto(
    viewModel: FileViewModel,
    type: String
) {
    val state = rememberPermissionState(Manifest.permission.CAMERA)

    if (state.status.isGranted) {
        val localContext = LocalContext.current

        var cameraUri: Uri? = null
        val openTakePhotoLauncher =
            rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) {
                takePhotoState = false
                // TakePicture reports true only when the camera saved an image to the given Uri.
                if (it && cameraUri != null) {
                    viewModel.upload(type, cameraUri!!)
                } else {
                    // A cancelled camera leaves no empty picture behind.
                    cameraUri?.let { uri -> localContext.contentResolver.delete(uri, null, null) }
                }
            }
        // Create an empty MediaStore entry for the camera to write the picture into, once while
        // this photo is taken, not on every recomposition
        cameraUri = remember { localContext.contentResolver.insert(
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            } else {
                MediaStore.Images.Media.INTERNAL_CONTENT_URI
            }, ContentValues()
        ) }
        SideEffect {
            openTakePhotoLauncher.launch(cameraUri!!)
        }
    } else {
        // Without permission the flag is cleared at once and the dialog is requested after
        // composition; if TakePhoto is still composed after a grant, it recomposes into the branch
        // above.
        takePhotoState = false
        SideEffect {
            state.launchPermissionRequest()
        }
    }
}
