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
            composable("launch") { ComposableSingletonsRouterKt.launch(it) }
            composable("login") { ComposableSingletonsRouterKt.login(it) }
            composable("home") { ComposableSingletonsRouterKt.home(it) }
            composable("lockList") { ComposableSingletonsRouterKt.lockList(it) }
            composable("userCenter") { ComposableSingletonsRouterKt.userCenter(it) }
            composable("userInfo") { ComposableSingletonsRouterKt.userInfo(it) }
            composable("version") { ComposableSingletonsRouterKt.version(it) }
            composable("web/{type}?url={url}&title={title}") { ComposableSingletonsRouterKt.web(it) }
        }
    }
}
