/*
 * Sets up the app's only activity: it draws under the system bars, starts Lock before any content
 * exists and releases it in onDestroy, and renders Router.RouterView inside SchoolTheme. On first
 * composition it restores a saved token and asks the view model for the profile. After the content
 * is set, it publishes itself through the companion instance and registers a multi-content picker
 * whose result is pushed into App.imageResult. The launcher is kept in App.imageResultLauncher so
 * other code can start the picker.
 */
package com.hh.school

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.graphics.Color
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.hh.school.common.Lock
import com.hh.school.config.App
import com.hh.school.config.Profile
import com.hh.school.config.Router
import com.hh.school.ui.theme.SchoolTheme
import com.hh.school.viewModels.UserViewModel

@Suppress("DEPRECATION")
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing false lets content draw behind the status and navigation bars; the transparent
        // bar colour set below depends on this.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val dataSaver = App.dataSaver
        Lock.init()
        setContent {
            val userViewModel = viewModel<UserViewModel>()
            // A Unit key runs this block once when the composition starts, not on recomposition,
            // so isAgree is reset and the token read once per setContent.
            LaunchedEffect(Unit) {
                Profile.isAgree = false
                val token: String = dataSaver.readData("TOKEN", "")
                // Only a stored value different from the "" default is copied into Profile.token,
                // and that happens before getProfile is called.
                if (token != "") {
                    Profile.token = token
                    userViewModel.getProfile()
                }
            }
            val systemUiController = rememberSystemUiController()
            systemUiController.setSystemBarsColor(
                color = Color.Transparent, darkIcons = true
            )
            SchoolTheme {

                Router.RouterView()
            }
        }
        // Set after setContent, and replaced by each new activity instance; reading it before the
        // first onCreate throws because it is lateinit.
        instance = this
        // The activity result API requires registration before the activity is started, which is
        // why this is in onCreate; the callback receives the list of picked URIs, which is empty
        // on cancel.
        val imageResultLauncher =
            registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { it ->
                App.imageResult.value = it
            }
        App.imageResultLauncher = imageResultLauncher
    }

    override fun onDestroy() {
        // Released before super.onDestroy, pairing with the Lock.init call made at the start of
        // onCreate.
        Lock.destroy()
        super.onDestroy()
    }

    companion object {
        lateinit var instance: MainActivity
    }
}
