/*
 * Provides the composable destinations for the recipe list, a cookbook and a recipe detail. The
 * list destination creates its view models, watches the back stack for a pending "openRecipeId",
 * and on each resume checks the clipboard for an import link. That link is offered in a dialog
 * whose outcome is saved in AppSettings. The cookbook and detail destinations read their id from
 * the back-stack entry's arguments and render nothing when it is absent. The detail destination
 * maps each screen callback either to a route or, for the source link, to an external app chooser.
 */
package com.example.pullit.ui.navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.pullit.R
import com.example.pullit.auth.AuthManager
import com.example.pullit.data.AppSettings
import com.example.pullit.ui.AppStrings
import com.example.pullit.ui.more.rememberAppIsChinese
import com.example.pullit.ui.recipes.CookbookDetailScreen
import com.example.pullit.ui.recipes.RecipeDetailScreen
import com.example.pullit.ui.recipes.RecipeListScreen
import com.example.pullit.viewmodel.ImportViewModel
import com.example.pullit.viewmodel.RecipeListViewModel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

@Composable
internal fun AnimatedContentScope.recipeListDestination(
    navController: NavHostController,
    appSettings: AppSettings,
    authManager: AuthManager,
    S: AppStrings,
) {
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so recompositions
    // reuse the same list and import view models.
    val vm: RecipeListViewModel = viewModel()
    val importVm: ImportViewModel = viewModel()
    // Each time the current back-stack entry is emitted, the KeyDeepLinkConsumed entry is removed
    // from that entry's saved state.
    LaunchedEffect(navController) {
        navController.currentBackStackEntryFlow.collect { entry ->
            entry.savedStateHandle.remove<String>(KeyDeepLinkConsumed)
        }
    }

    LaunchedEffect(navController) {
        // Comparing by id ignores repeated emissions of the same entry, so the check runs once per
        // newly current entry; the key is removed before navigating so that coming back to this
        // entry does not reopen the recipe, e.g. "openRecipeId" = "r1" opens RecipeDetail for r1
        // once.
        navController.currentBackStackEntryFlow
            .distinctUntilChanged { old, new -> old.id == new.id }
            .collect { entry ->
                entry.savedStateHandle.get<String>("openRecipeId")?.let { recipeId ->
                    entry.savedStateHandle.remove<String>("openRecipeId")
                    navController.navigate(Screen.RecipeDetail.createRoute(recipeId))
                }
            }
    }

    LaunchedEffect(importVm) {
        importVm.importSuccessUrl.collect {
        }
    }

    val autoDetectClipboard by appSettings.autoDetectClipboard.collectAsState()
    val clipboardManager = LocalClipboardManager.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Holds the URL shown in the import dialog; null means no dialog is shown.
    val clipboardUrlPrompt = remember { mutableStateOf<String?>(null) }
    val lastHandledClipboard by appSettings.lastHandledClipboard.collectAsState()
    val clipboardScope = rememberCoroutineScope()
    val zh = rememberAppIsChinese()

    // On resume, offer to import a URL found on the clipboard that has not been handled yet.
    DisposableEffect(lifecycleOwner, autoDetectClipboard) {
        // The observer captures autoDetectClipboard when it is created, so the effect is keyed on
        // that setting and re-registered when it changes; a null setting counts as off.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                if (autoDetectClipboard != true) return@LifecycleEventObserver
                // A prompt already on screen is not replaced by a newer clipboard read.
                if (clipboardUrlPrompt.value != null) return@LifecycleEventObserver
                // getText() can be null when the clipboard holds no text; trimming keeps
                // surrounding whitespace from passing the empty check or breaking the match
                // against the stored link.
                val text = clipboardManager.getText()?.text?.trim() ?: return@LifecycleEventObserver
                if (text.isEmpty()) return@LifecycleEventObserver
                // A null result means no URL was found, which ends the check without a prompt.
                val url = extractUrl(text, sharedText = false) ?: return@LifecycleEventObserver
                // Skip the link last handled (the one the prompt stores), so a prompt that was
                // confirmed or dismissed is not shown again on the next resume.
                if (url == lastHandledClipboard) return@LifecycleEventObserver
                clipboardUrlPrompt.value = url
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose stops an observer registered under an older key from
        // still reacting to resumes.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    if (clipboardUrlPrompt.value != null) {
        val url = clipboardUrlPrompt.value!!
        // Every exit (dismissing, confirming, or "later") clears the prompt and stores the URL as
        // last handled, so the same link is offered again only after the clipboard holds a
        // different one.
        AlertDialog(
            onDismissRequest = {
                clipboardUrlPrompt.value = null
                appSettings.setLastHandledClipboard(url)
            },
            title = { Text(S.importPrompt) },
            text = { Text(url, maxLines = 3) },
            confirmButton = {
                TextButton(
                    onClick = {
                        clipboardUrlPrompt.value = null
                        appSettings.setLastHandledClipboard(url)
                        clipboardScope.launch {
                            // This runs in clipboardScope, which is cancelled when this
                            // destination leaves composition.
                            importVm.startBackgroundImport(url, zh)
                        }
                    },
                ) {
                    Text(S.importInBackgroundConfirm)
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        clipboardUrlPrompt.value = null
                        appSettings.setLastHandledClipboard(url)
                    },
                ) {
                    Text(S.later)
                }
            },
        )
    }

    // Recipe, import, settings and folder clicks each push a route built from Screen, while
    // roulette goes through openRoulette.
    RecipeListScreen(
        viewModel = vm,
        importViewModel = importVm,
        authManager = authManager,
        onRecipeClick = { navController.navigate(Screen.RecipeDetail.createRoute(it)) },
        onImportClick = { navController.navigate(Screen.ModeChoice.createRoute()) },
        onSettingsClick = { navController.navigate(Screen.Settings.route) },
        onFolderClick = { navController.navigate(Screen.Cookbook.createRoute(it)) },
        onMembershipClick = {},
        onRouletteClick = { openRoulette(navController) },
    )
}

@Composable
internal fun AnimatedContentScope.cookbookDestination(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
    S: AppStrings,
) {
    // Without a cookbookId argument, nothing is rendered.
    val folderId = backStackEntry.arguments?.getString("cookbookId") ?: return
    CookbookDetailScreen(folderId, navController)
}

@Composable
internal fun AnimatedContentScope.recipeDetailDestination(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
    context: Context,
) {
    // As with the cookbook, a missing "recipeId" argument renders nothing.
    val recipeId = backStackEntry.arguments?.getString("recipeId") ?: return
    // Most callbacks push a route built from this recipeId or from the values the screen passes
    // back.
    RecipeDetailScreen(
        recipeId = recipeId,
        onBack = { navController.popBackStack() },
        onEdit = { navController.navigate(Screen.EditRecipe.createRoute(recipeId)) },
        onReEdit = { navController.navigate(Screen.MergePreview.createRoute(recipeId)) },
        onModify = { entries -> navController.navigate(Screen.ModifyRecipe.createRoute(recipeId, entries)) },
        onPublishToCommunity = { r, steps, vp ->
            navController.navigate(Screen.PublishRecipe.createRoute(r, steps, vp))
        },
        onSourceClick = { url ->
            val sourceUrl = url.takeIf { it.isNotBlank() && isValidHttpUrl(it) } ?: return@RecipeDetailScreen
            val chooserIntent = Intent.createChooser(
                Intent(Intent.ACTION_VIEW, Uri.parse(sourceUrl)).also { urlIntent ->
                    urlIntent.routeFromPullit = false
                    // These extension properties are set on the inner view intent before the
                    // chooser wraps it, so they travel with the intent the chosen app receives;
                    // blank or non-http URLs never get this far.
                    urlIntent.dispatchedFromPullit = true
                    urlIntent.pullitDispatchedUrl = sourceUrl
                    // With no package set, the system resolves any app that handles the URL, and
                    // the chooser lets the user pick one.
                    urlIntent.`package` = null
                },
                context.getString(R.string.open_with_browser),
            )
            context.startActivity(chooserIntent)
        },
        onOpenModifiedParent = { pid -> navController.navigate(Screen.RecipeDetail.createRoute(pid)) {
            // The current detail entry is popped before the parent is pushed, so a stack of List >
            // Detail(child) becomes List > Detail(parent), and Back skips the child.
            popUpTo(Screen.RecipeDetail.createRoute(recipeId)) { inclusive = true }
        }},
        onStartCooking = { navController.navigate(Screen.CookingMode.createRoute(it)) },
        onAddToMealPlan = { navController.navigate(Screen.MealPlan.createRoute(it)) },
    )
}
