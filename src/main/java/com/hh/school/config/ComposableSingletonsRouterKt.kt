/*
 * Supplies one composable lambda per navigation destination, each taking the back stack entry and
 * calling a screen from the views package. Each lambda is created once with the object, so the
 * same instance is reused whenever its destination composes. Only web passes route arguments on to
 * its screen.
 */
package com.hh.school.config

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.hh.school.views.HomeScreen
import com.hh.school.views.LaunchScreen
import com.hh.school.views.LockListScreen
import com.hh.school.views.LoginScreen
import com.hh.school.views.UserCenterScreen
import com.hh.school.views.UserInfoScreen
import com.hh.school.views.VersionScreen
import com.hh.school.views.WebScreen

// Screen content for each navigation destination of the router
object ComposableSingletonsRouterKt {
  /**
   * Only web reads the back stack entry; the others ignore it.
   */
  internal val launch: @Composable (NavBackStackEntry) -> Unit =
      { LaunchScreen() }

  /**
   * Like launch, login calls its screen with no arguments, so any values the route carries go
   * unread.
   */
  internal val login: @Composable (NavBackStackEntry) -> Unit =
      { LoginScreen() }

  internal val home: @Composable (NavBackStackEntry) -> Unit =
      { HomeScreen() }

  /**
   * The lock list, user center, user info and version entries follow the same pattern: the entry
   * goes unused.
   */
  internal val lockList: @Composable (NavBackStackEntry) -> Unit =
      {
    LockListScreen()
  }

  internal val userCenter: @Composable (NavBackStackEntry) -> Unit =
      {
    UserCenterScreen()
  }

  internal val userInfo: @Composable (NavBackStackEntry) -> Unit =
      {
    UserInfoScreen()
  }

  internal val version: @Composable (NavBackStackEntry) -> Unit =
      {
    VersionScreen()
  }

  /**
   * An argument that the entry lacks takes WebScreen's default.
   */
  internal val web: @Composable (NavBackStackEntry) -> Unit =
      { it: NavBackStackEntry
        ->
    WebScreen(
        it.arguments?.getString("type") ?: "full",
        it.arguments?.getString("url") ?: "",
        it.arguments?.getString("title") ?: "智慧校园"
    )
  }
}
