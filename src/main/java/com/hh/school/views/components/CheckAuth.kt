/*
 * Sends the user to the login route whenever the observed login flag is false, optionally dropping
 * the current screen from the back stack so Back cannot return to it.
 */
package com.hh.school.views.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import com.hh.school.config.Profile
import com.hh.school.config.Router

@Composable
fun CheckAuth(current: String) {
    val controller = Router.nav()
    val isLogin = Profile.isLogin.observeAsState().value!!
    // Navigates once per change of the login state, after composition, not on every recomposition.
    LaunchedEffect(isLogin) {
        if (!isLogin) {
            controller.navigate("login") {
                // An empty current means there is nothing to pop, so login is pushed on top of the
                // existing stack.
                if (current != "") {
                    popUpTo(current) {
                        // Inclusive pops the current route itself as well as everything above it.
                        this.inclusive = true
                    }
                }
            }
        }
    }
}
