package com.example.pullit.ui.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import com.example.pullit.auth.AuthManager
import com.example.pullit.data.AppSettings
import com.example.pullit.ui.AppStrings
import com.example.pullit.ui.components.iosSwipeBackGesture
import com.example.pullit.ui.theme.IOSHaptic
import com.example.pullit.ui.theme.rememberIOSHaptic

@Composable
fun AppBottomBar(
    showBottomBar: Boolean,
    bottomNavItems: List<BottomNavItem>,
    currentRoute: String?,
    navController: NavHostController
) {
    if (showBottomBar) {
        val navHaptic = rememberIOSHaptic()
        NavigationBar(containerColor = MaterialTheme.colorScheme.surface) {
            navigationBarItems(bottomNavItems, currentRoute, navHaptic, navController, this)
        }
    }
}

@Composable private fun navigationBarItems(bottomNavItems: List<BottomNavItem>, currentRoute: String?, navHaptic: IOSHaptic, navController: NavHostController, rowScope: RowScope) =
    bottomNavItems.forEach { bottomNavData ->
        val selected = currentRoute == bottomNavData.screen.route

        @Composable fun selectedIcon() =
            Icon(
                imageVector = if (selected) bottomNavData.selectedIcon else bottomNavData.unselectedIcon,
                contentDescription = bottomNavData.label
            )

        @Composable fun itemLabel() =
            Text(bottomNavData.label)

        // currentRoute is a key, so the cached click handler never compares against a stale route.
        val onClick = remember(navHaptic, currentRoute, bottomNavData, navController) {
            {
                navHaptic.tap()
                // Tapping the tab already shown only gives haptic feedback and does not navigate.
                if (currentRoute != bottomNavData.screen.route) {
                    navController.navigate(if (bottomNavData.screen == Screen.MealPlan) Screen.MealPlan.createRoute() else bottomNavData.screen.route) {
                        // Popping to RecipeList keeps at most one tab above it on the back stack.
                        // saveState, together with restoreState below, brings back each tab's own
                        // stack when it is reselected.
                        popUpTo(Screen.RecipeList.route) {
                            saveState = true
                        }
                        launchSingleTop = true
                        restoreState = true
                    }
                }
            }
        }

        rowScope.NavigationBarItem(
            selected = selected,
            onClick = onClick,
            icon = { selectedIcon() },
            label = { itemLabel() }
        )
    }

@Composable fun navHostContent(
    navController: NavHostController,
    startDestination: String,
    authManager: AuthManager,
    appSettings: AppSettings,
    S: AppStrings,
    innerPadding: PaddingValues
) {
    // This order alone sets the slide direction between tabs. The list is rebuilt on every
    // recomposition, but remember compares keys with equals, so the cached transitions survive.
    val tabRoutes = listOf(
        Screen.RecipeList.route,
        Screen.MealPlan.route,
        Screen.AiRecommend.route,
        Screen.More.route
    )

    val navHostModifier = Modifier
        .padding(innerPadding)
        .iosSwipeBackGesture(navController)

    // Slide backward when moving to an earlier tab, forward otherwise
    val tabEnterTransition = remember(tabRoutes) {
        (fun AnimatedContentTransitionScope<NavBackStackEntry>.(): EnterTransition {
            val fromIndex = tabRoutes.indexOf(initialState.destination.route)
            val toIndex = tabRoutes.indexOf(targetState.destination.route)
            // A route outside tabRoutes gives index -1, so any move to or from a non-tab screen
            // slides forward. For example, More (3) to RecipeList (0) gives dir -1, and the new
            // screen enters from the left.
            val dir = if (fromIndex >= 0 && toIndex >= 0 && toIndex < fromIndex) -1 else 1
            return slideInHorizontally(tween(300)) { it * dir } + fadeIn(tween(300))
        })
    }
    val tabExitTransition = remember(tabRoutes) {
        (fun AnimatedContentTransitionScope<NavBackStackEntry>.(): ExitTransition {
            val fromIndex = tabRoutes.indexOf(initialState.destination.route)
            val toIndex = tabRoutes.indexOf(targetState.destination.route)
            val dir = if (fromIndex >= 0 && toIndex >= 0 && toIndex < fromIndex) -1 else 1
            // The outgoing screen moves only a third of its width, opposite to the incoming one,
            // and fades in 150 ms instead of 300. At a width of 1080, a forward exit ends at -360.
            return slideOutHorizontally(tween(300)) { -it / 3 * dir } + fadeOut(tween(150))
        })
    }

    // Cache transition lambdas and navigation graph across recompositions
    val enterPop = remember { (fun AnimatedContentTransitionScope<NavBackStackEntry>.(): EnterTransition = defaultEnterTransition()) }
    val exitPop = remember { (fun AnimatedContentTransitionScope<NavBackStackEntry>.(): ExitTransition = defaultExitTransition()) }
    // The graph is rebuilt only when one of these inputs changes.
    val navGraphContent = remember(authManager, navController, appSettings, S) {
        (fun NavGraphBuilder.() {
            navGraph(authManager, navController, appSettings, S)
        })
    }

    NavHost(
        navController = navController,
        startDestination = startDestination,
        modifier = navHostModifier,
        enterTransition = tabEnterTransition,
        exitTransition = tabExitTransition,
        popEnterTransition = enterPop,
        popExitTransition = exitPop,
        builder = navGraphContent
    )
}
