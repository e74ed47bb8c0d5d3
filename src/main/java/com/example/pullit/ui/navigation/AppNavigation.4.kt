package com.example.pullit.ui.navigation

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.example.pullit.auth.AuthManager
import com.example.pullit.data.AppSettings
import com.example.pullit.ui.AppStrings
import com.example.pullit.ui.auth.AuthScreen
import com.example.pullit.ui.auth.DisplayNameSetupScreen

// Navigation graph setup: the enter and exit transitions used by the NavHost,
// and the registration of each app destination with the graph.
// The destination contents are built by screen functions declared elsewhere in this file:
//   fun recipeListScreen(navController: NavHostController, appSettings: AppSettings, authManager: AuthManager, strings: AppStrings, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry)
//   fun recipeDetailScreen(navController: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry)
//   fun recipeEditScreen(navController: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry)
//   fun recipeCreateScreen(navController: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry)
//   fun rouletteScreen(navController: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry)
//   fun cookingModeScreen(navController: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry)
//   fun mealPlanScreen(navController: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry)
//   fun groceryListScreen(navController: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry)
//   fun aiRecommendScreen(navController: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry)
//   fun suggestionDetailScreen(navController: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry)
//   fun moreScreen(authManager: AuthManager, navController: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry)
//   fun cookbookDetailScreen(navController: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry)
//   fun privacyInfoScreen(navController: NavHostController, scope: AnimatedContentScope, backStackEntry: NavBackStackEntry)
@Composable
fun AppNavigation(navController: NavHostController, appSettings: AppSettings, authManager: AuthManager, localStrings: AppStrings) {
    // Starts on RecipeList, so Auth is shown only when something navigates to it. Enter slides in
    // from a third of the width to the left (on a 1080 px screen it starts at -360 px) and fades
    // in over 300 ms. Exit slides fully right while fading out in half that time, so the old
    // screen is gone before its slide ends. No pop transitions are given, so back navigation uses
    // these same two.
    NavHost(
        navController = navController,
        startDestination = Screen.RecipeList.route,
        enterTransition = { slideInHorizontally(tween(300)) { -it / 3 } + fadeIn(tween(300)) },
        exitTransition = { slideOutHorizontally(tween(300)) { it } + fadeOut(tween(150)) },
    ) {

        // ==========================================================
        // 注册所有导航目标
        // ==========================================================

        // Auth 屏幕
        composable(Screen.Auth.route) {
            // The two callbacks are positional. The first leads to RecipeList and the second to
            // DisplayNameSetup, so swapping them swaps the targets.
            AuthScreen(
                authManager,
                {
                    navController.navigate(Screen.RecipeList.route) {
                        // Removing Auth itself means back from RecipeList leaves the app instead
                        // of returning to sign-in.
                        popUpTo(Screen.Auth.route) { inclusive = true }
                    }
                },
                {
                    navController.navigate(Screen.DisplayNameSetup.route) {
                        // Same as above, so back from DisplayNameSetup cannot reopen Auth.
                        popUpTo(Screen.Auth.route) { inclusive = true }
                    }
                },
            )
        }

        // DisplayNameSetup 屏幕
        composable(Screen.DisplayNameSetup.route) {
            DisplayNameSetupScreen(
                authManager, {
                    navController.navigate(Screen.RecipeList.route) {
                        popUpTo(0) { inclusive = true }
                    }
                },
            )
        }

        // In each block, this is the AnimatedContentScope and it is the NavBackStackEntry, through
        // which a screen reaches its route arguments. Only RecipeList gets settings and strings,
        // and only it and More get the AuthManager.
        composable(Screen.RecipeList.route) {
            recipeListScreen(navController, appSettings, authManager, localStrings, this, it)
        }
        composable(Screen.RecipeDetail.route) {
            recipeDetailScreen(navController, this, it)
        }
        composable(Screen.RecipeEdit.route) {
            recipeEditScreen(navController, this, it)
        }
        composable(Screen.RecipeCreate.route) {
            recipeCreateScreen(navController, this, it)
        }
        composable(Screen.Roulette.route) {
            rouletteScreen(navController, this, it)
        }
        composable(Screen.CookingMode.route) {
            cookingModeScreen(navController, this, it)
        }
        composable(Screen.MealPlan.route) {
            mealPlanScreen(navController, this, it)
        }
        composable(Screen.GroceryList.route) {
            groceryListScreen(navController, this, it)
        }
        composable(Screen.AiRecommend.route) {
            aiRecommendScreen(navController, this, it)
        }
        composable(Screen.SuggestionDetail.route) {
            suggestionDetailScreen(navController, this, it)
        }
        composable(Screen.More.route) {
            moreScreen(authManager, navController, this, it)
        }
        composable(Screen.CookbookDetail.route) {
            cookbookDetailScreen(navController, this, it)
        }
        composable(Screen.PrivacyInfo.route) {
            privacyInfoScreen(navController, this, it)
        }
    }
}
