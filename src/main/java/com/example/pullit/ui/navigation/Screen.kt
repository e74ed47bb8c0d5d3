package com.example.pullit.ui.navigation

import android.net.Uri

/**
 * Every route of the app's navigation graph. Screens that navigate by a literal route string use
 * these same strings, so they reach the same destinations.
 */
sealed class Screen(val route: String) {
    data object Auth : Screen("auth")
    data object DisplayNameSetup : Screen("display_name_setup")
    data object RecipeList : Screen("recipes")
    data object MealPlan : Screen("meal_plan?addRecipeId={addRecipeId}") {
        fun createRoute(addRecipeId: String? = null) =
            if (addRecipeId == null) "meal_plan" else "meal_plan?addRecipeId=${Uri.encode(addRecipeId)}"
    }
    data object AiRecommend : Screen("ai_recommend")
    data object More : Screen("more")
    data object Settings : Screen("more")
    data object RecipeDetail : Screen("recipe_detail/{recipeId}") {
        fun createRoute(recipeId: String) = "recipe_detail/${Uri.encode(recipeId)}"
    }
    data object RecipeEdit : Screen("recipe_edit/{recipeId}")
    data object EditRecipe : Screen("recipe_edit/{recipeId}") {
        fun createRoute(recipeId: String) = "recipe_edit/${Uri.encode(recipeId)}"
    }
    data object RecipeCreate : Screen("recipe_new")
    data object Roulette : Screen("roulette")
    data object CookingMode : Screen("cooking_mode/{recipeId}") {
        fun createRoute(recipeId: String) = "cooking_mode/${Uri.encode(recipeId)}"
    }
    data object GroceryList : Screen("grocery_list")
    data object SuggestionDetail : Screen("suggestion_detail/{index}") {
        fun createRoute(index: Int) = "suggestion_detail/$index"
    }
    data object CookbookDetail : Screen("cookbook_detail/{cookbookId}") {
        fun createRoute(cookbookId: String) = "cookbook_detail/${Uri.encode(cookbookId)}"
    }
    data object Cookbook : Screen("cookbook_detail/{cookbookId}") {
        fun createRoute(folderId: String) = CookbookDetail.createRoute(folderId)
    }
    data object PrivacyInfo : Screen("privacy_info")
    // Recipe detail's re-edit, modify and publish callbacks name these; no screen of the app has them.
    data object MergePreview : Screen("merge_preview/{recipeId}") {
        fun createRoute(recipeId: String) = "merge_preview/${Uri.encode(recipeId)}"
    }
    data object ModifyRecipe : Screen("modify_recipe/{recipeId}?entries={entries}") {
        fun createRoute(recipeId: String, entries: String) = "modify_recipe/${Uri.encode(recipeId)}?entries=${Uri.encode(entries)}"
    }
    data object PublishRecipe : Screen("publish_recipe/{recipeId}?steps={steps}&vp={vp}") {
        fun createRoute(r: String, steps: String, vp: String) =
            "publish_recipe/${Uri.encode(r)}?steps=${Uri.encode(steps)}&vp=${Uri.encode(vp)}"
    }
    /** The import sheet; with a target recipe the import is added to that recipe's cookbook. */
    data object ModeChoice : Screen("mode_choice?targetRecipeId={targetRecipeId}") {
        fun createRoute(targetRecipeId: String? = null) =
            if (targetRecipeId == null) "mode_choice" else "mode_choice?targetRecipeId=${Uri.encode(targetRecipeId)}"
    }
}
