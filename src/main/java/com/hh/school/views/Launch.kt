/*
 * Shows StartAdv across the whole screen and, three seconds later, navigates to home through the
 * controller from Router.nav().
 */
package com.hh.school.views

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import com.hh.school.config.Router
import com.hh.school.views.components.StartAdv
import kotlinx.coroutines.delay

// The launch screen: the start adverts for a few seconds, then home
@Composable
fun LaunchScreen() {
    val navHostController = Router.nav()
    LaunchedEffect(Unit) {
        delay(3000)
        navHostController.navigate("home") {
            // Inclusive pops launch itself off the back stack, so Back from home does not return
            // to this screen.
            popUpTo("launch") { inclusive = true }
        }
    }
    Box(Modifier.fillMaxSize()) {
        StartAdv()
    }
}
