package com.example.pullit.ui.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.example.pullit.auth.AuthManager
import com.example.pullit.data.AppSettings
import com.example.pullit.ui.AppStrings
import com.example.pullit.ui.ai.AiRecommendScreen
import com.example.pullit.ui.ai.SuggestionDetailScreen
import com.example.pullit.ui.auth.AuthScreen
import com.example.pullit.ui.auth.DisplayNameSetupScreen
import com.example.pullit.ui.cooking.CookingModeScreen
import com.example.pullit.ui.import_recipe.ImportSheet
import com.example.pullit.ui.mealplan.GroceryListScreen
import com.example.pullit.ui.mealplan.MealPlanScreen
import com.example.pullit.ui.more.MoreScreen
import com.example.pullit.ui.more.PrivacyInfoScreen
import com.example.pullit.ui.recipes.NEW_RECIPE_ID
import com.example.pullit.ui.recipes.RecipeEditScreen
import com.example.pullit.ui.recipes.RouletteScreen

// Navigation graph setup: the enter and exit transitions used by the NavHost,
// and the registration of each app destination with the graph.
// The recipe list, recipe detail and cookbook destinations are the RecipeDestinations.kt functions;
// the other destinations call their screens with the route's arguments and the nav controller.
/** Pop transitions of the graph: enter slides in from a third of the width to the left and fades in. */
fun AnimatedContentTransitionScope<NavBackStackEntry>.defaultEnterTransition(): EnterTransition =
    slideInHorizontally(tween(300)) { -it / 3 } + fadeIn(tween(300))

/** Exit slides fully right while fading out in half the time, so the old screen is gone before its slide ends. */
fun AnimatedContentTransitionScope<NavBackStackEntry>.defaultExitTransition(): ExitTransition =
    slideOutHorizontally(tween(300)) { it } + fadeOut(tween(150))

fun NavGraphBuilder.navGraph(authManager: AuthManager, navController: NavHostController, appSettings: AppSettings, S: AppStrings) {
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
        recipeListDestination(navController, appSettings, authManager, S)
    }
    composable(Screen.RecipeDetail.route) {
        recipeDetailDestination(navController, it, LocalContext.current)
    }
    composable(Screen.RecipeEdit.route) {
        RecipeEditScreen(it.arguments?.getString("recipeId") ?: return@composable, navController)
    }
    composable(Screen.RecipeCreate.route) {
        // The route "recipe_edit/new" reaches the same call.
        RecipeEditScreen(NEW_RECIPE_ID, navController)
    }
    composable(Screen.Roulette.route) {
        RouletteScreen(navController)
    }
    composable(Screen.CookingMode.route) {
        CookingModeScreen(it.arguments?.getString("recipeId") ?: return@composable, navController)
    }
    // The argument is nullable with a null default, so the tab can be opened without it.
    composable(Screen.MealPlan.route, arguments = listOf(navArgument("addRecipeId") { type = NavType.StringType; nullable = true; defaultValue = null })) {
        MealPlanScreen(navController, it.arguments?.getString("addRecipeId"))
    }
    composable(Screen.GroceryList.route) {
        GroceryListScreen(navController)
    }
    composable(Screen.AiRecommend.route) {
        AiRecommendScreen(navController)
    }
    composable(Screen.SuggestionDetail.route) {
        SuggestionDetailScreen(it.arguments?.getString("index")?.toIntOrNull() ?: 0, navController)
    }
    composable(Screen.More.route) {
        MoreScreen(authManager, navController)
    }
    composable(Screen.CookbookDetail.route) {
        cookbookDestination(navController, it, S)
    }
    // The import sheet, where the recipe list's import button leads.
    composable(Screen.ModeChoice.route, arguments = listOf(navArgument("targetRecipeId") { type = NavType.StringType; nullable = true; defaultValue = null })) {
        ImportSheet(navController, it.arguments?.getString("targetRecipeId"))
    }
    composable(Screen.PrivacyInfo.route) {
        PrivacyInfoScreen(navController)
    }
}
