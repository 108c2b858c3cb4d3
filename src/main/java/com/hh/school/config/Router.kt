package com.hh.school.config

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

object Router {
    private lateinit var controller: NavHostController

    // The bottom bar's selected tab
    var navigationIndex by mutableIntStateOf(0)
        private set

    fun updateNavigationIndex(index: Int) {
        navigationIndex = index
    }

    fun nav(): NavHostController = controller

    @Composable
    fun RouterView() {
        controller = rememberNavController()
        NavHost(controller, startDestination = "launch") {
            composable("launch") { ComposableSingletonsRouterKt.lambda1(it) }
            composable("login") { ComposableSingletonsRouterKt.lambda2(it) }
            composable("home") { ComposableSingletonsRouterKt.lambda3(it) }
            composable("lockList") { ComposableSingletonsRouterKt.lambda4(it) }
            composable("userCenter") { ComposableSingletonsRouterKt.lambda5(it) }
            composable("userInfo") { ComposableSingletonsRouterKt.lambda6(it) }
            composable("version") { ComposableSingletonsRouterKt.lambda7(it) }
            composable("web/{type}?url={url}&title={title}") { ComposableSingletonsRouterKt.lambda8(it) }
        }
    }
}
