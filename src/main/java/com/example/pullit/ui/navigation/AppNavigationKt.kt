package com.example.pullit.ui.navigation

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Kitchen
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.example.pullit.auth.AuthManager
import com.example.pullit.ui.ai.AiRecommendScreen
import com.example.pullit.ui.ai.SuggestionDetailScreen
import com.example.pullit.ui.cooking.CookingModeScreen
import com.example.pullit.ui.explore.ExploreScreen
import com.example.pullit.ui.haptic.HapticManager
import com.example.pullit.ui.haptic.HapticProvider
import com.example.pullit.ui.inventory.InventoryScreen
import com.example.pullit.ui.mealplan.GroceryListScreen
import com.example.pullit.ui.mealplan.MealPlanScreen
import com.example.pullit.ui.more.MoreScreen
import com.example.pullit.ui.more.PrivacyInfoScreen
import com.example.pullit.ui.recipes.CookbookDetailScreen
import com.example.pullit.ui.recipes.RecipeDetailScreen
import com.example.pullit.ui.recipes.RecipeEditScreen
import com.example.pullit.ui.recipes.RecipesScreen
import com.example.pullit.ui.recipes.RouletteScreen
import com.example.pullit.ui.theme.ThemePrefs

@Composable
fun AppNavigation(authManager: AuthManager) {
    val context = LocalContext.current
    // Collected here and passed down, so every tab recomposes when the auth state changes.
    val auth by authManager.authState.collectAsState()
    // Preferences are read only on the first composition. After that, this local flag alone
    // decides whether onboarding shows.
    var onboardingDone by remember { mutableStateOf(ThemePrefs.hasCompletedOnboarding(context)) }

    // Show onboarding for first-time users
    if (!onboardingDone) {
        com.example.pullit.ui.onboarding.OnboardingScreen(
            onFinished = {
                ThemePrefs.setOnboardingCompleted(context, true)
                onboardingDone = true
            }
        )
        // Returns early, so the nav controller and Scaffold are created only once onboarding is
        // finished.
        return
    }

    // List order is the bar order. Each route must also be registered in the NavHost below, and
    // only these four routes show the bottom bar.
    val navItems = listOf(
        NavItem(Screen.Recipes.route, "探食", Icons.Default.Restaurant),
        NavItem(Screen.Inventory.route, "寶庫", Icons.Default.Kitchen),
        NavItem(Screen.Explore.route, "發現", Icons.Default.Explore),
        NavItem(Screen.More.route, "更多", Icons.Default.MoreHoriz),
    )

    val navController = rememberNavController()
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentDestination = navBackStackEntry?.destination

    HapticProvider {
        Scaffold(
            bottomBar = {
                // Only show bottom bar on main screens
                val showBottomBar = currentDestination?.route in navItems.map { it.route }
                if (showBottomBar) {
                    NavigationBar {
                        navItems.forEach { item ->
                            val selected = currentDestination?.hierarchy?.any { it.route == item.route } == true
                            NavigationBarItem(
                                selected = selected,
                                onClick = {
                                    HapticManager.tick()
                                    navController.navigate(item.route) {
                                        // Pops back to the start destination (Recipes) and saves
                                        // the state of the popped entries. Back from any tab then
                                        // returns to Recipes instead of walking through every tab
                                        // visited.
                                        popUpTo(navController.graph.startDestinationId) { saveState = true }
                                        // Tapping the tab that is already showing does not push a
                                        // second copy of it.
                                        launchSingleTop = true
                                        // Brings back the back stack and state saved when this tab
                                        // was last left, so a tab reopens where it was.
                                        restoreState = true
                                    }
                                },
                                icon = {
                                    AnimatedContent(
                                        targetState = selected,
                                        transitionSpec = {
                                            (scaleIn(spring(dampingRatio = 0.5f, stiffness = 400f)) +
                                                fadeIn()).togetherWith(scaleOut(targetScale = 0.8f) + fadeOut())
                                        },
                                        label = "nav_icon"
                                    ) { isSelected ->
                                        Icon(
                                            item.icon,
                                            contentDescription = item.label,
                                            modifier = if (isSelected) Modifier.size(26.dp) else Modifier.size(24.dp)
                                        )
                                    }
                                },
                                label = {
                                    AnimatedContent(
                                        targetState = selected,
                                        transitionSpec = {
                                            (scaleIn(spring(dampingRatio = 0.5f, stiffness = 400f)) +
                                                fadeIn()).togetherWith(scaleOut(targetScale = 0.8f) + fadeOut())
                                        },
                                        label = "nav_label"
                                    ) { isSelected ->
                                        Text(
                                            item.label,
                                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                                        )
                                    }
                                },
                            )
                        }
                    }
                }
            },
        ) { paddingValues ->
        val layoutDirection = androidx.compose.ui.platform.LocalLayoutDirection.current
        // Bottom padding stays at zero so screens draw under the bottom bar. consumeWindowInsets
        // marks the Scaffold padding as used, so inset-aware modifiers inside the screens don't
        // add it again.
        NavHost(
            navController = navController,
            startDestination = Screen.Recipes.route,
            modifier = Modifier
                .padding(
                    start = paddingValues.calculateLeftPadding(layoutDirection),
                    end = paddingValues.calculateRightPadding(layoutDirection),
                    top = paddingValues.calculateTopPadding(),
                    bottom = 0.dp,
                )
                .consumeWindowInsets(paddingValues),
            enterTransition = { fadeIn(animationSpec = tween(20)) },
            exitTransition = { fadeOut(animationSpec = tween(20)) },
            popEnterTransition = { fadeIn(animationSpec = tween(20)) },
            popExitTransition = { fadeOut(animationSpec = tween(20)) },
        ) {
            // These four tab routes must stay equal to the navItems routes, or the bottom bar
            // hides on them.
            composable(Screen.Recipes.route) { RecipesScreen(navController, auth) }
            composable(Screen.Inventory.route) { InventoryScreen(navController, auth) }
            composable(Screen.Explore.route) { ExploreScreen(navController, auth) }
            composable(Screen.More.route) { MoreScreen(authManager, navController) }
            composable("recipe_detail/{recipeId}") { backStackEntry ->
                val recipeId = backStackEntry.arguments?.getString("recipeId") ?: return@composable
                RecipeDetailScreen(recipeId, navController)
            }
            composable("recipe_edit/{recipeId}") { backStackEntry ->
                val recipeId = backStackEntry.arguments?.getString("recipeId") ?: return@composable
                RecipeEditScreen(recipeId, navController)
            }
            composable("recipe_new") {
                // Passes the literal id "new". The route "recipe_edit/new" reaches the same call.
                RecipeEditScreen("new", navController)
            }
            composable("roulette") {
                RouletteScreen(navController)
            }
            composable("cooking_mode/{recipeId}") { backStackEntry ->
                val recipeId = backStackEntry.arguments?.getString("recipeId") ?: return@composable
                CookingModeScreen(recipeId, navController)
            }
            composable("meal_plan") { MealPlanScreen(navController) }
            composable("grocery_list") { GroceryListScreen(navController) }
            composable("ai_recommend") { AiRecommendScreen(navController) }
            composable("suggestion_detail/{index}") { backStackEntry ->
                val index = backStackEntry.arguments?.getString("index")?.toIntOrNull() ?: 0
                SuggestionDetailScreen(index, navController)
            }
            composable("cookbook_detail/{cookbookId}") { backStackEntry ->
                val cookbookId = backStackEntry.arguments?.getString("cookbookId") ?: return@composable
                CookbookDetailScreen(cookbookId, navController)
            }
            composable("privacy_info") { PrivacyInfoScreen(navController) }
        }
        }
    }
}
