/*
 * Builds the app's root screen: a privacy consent gate, an in-app update check with download,
 * install and permission handling, and then a scaffold with a bottom tab bar around the navigation
 * host. AppNavigation returns early while consent is pending and again while auth is loading, so
 * everything after each return is only composed once that gate clears. Update state lives in
 * holders that are passed whole, not as values, to updateActionArea and updateDialogContent, so
 * those helpers and the effects here share one copy. A positive download id plus an APK path
 * starts polling, which ends in launching the installer, waiting for install permission, or a
 * failed state. The same four tab routes decide when the bottom bar shows, which tab is selected
 * and which way tab transitions slide.
 */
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
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.example.pullit.BuildConfig
import com.example.pullit.auth.AuthManager
import com.example.pullit.data.AppSettings
import com.example.pullit.data.PrivacyGate
import com.example.pullit.data.UpdateGate
import com.example.pullit.service.ApiClient
import com.example.pullit.service.ApiError
import com.example.pullit.service.AppUpdateDownloadStatus
import com.example.pullit.service.AppUpdateInstaller
import com.example.pullit.ui.AppStrings
import com.example.pullit.ui.LocalStrings
import com.example.pullit.ui.components.iosSwipeBackGesture
import com.example.pullit.viewmodel.ImportViewModel
import com.example.pullit.ui.more.PrivacyConsentScreen
import com.example.pullit.ui.theme.IOSHaptic
import com.example.pullit.ui.theme.rememberIOSHaptic
import java.io.File
import kotlinx.coroutines.delay

/**
 * Root composable; the order matters: consent gate, update state and effects, update dialog,
 * auth-loading return, then the scaffold. Because the dialog comes before the loading return, it
 * can show while auth is still loading.
 */
@Composable
fun AppNavigation(authManager: AuthManager) {
    val strings = LocalStrings.current
    val context = LocalContext.current
    val navController = rememberNavController()
    val appSettings = remember { AppSettings.getInstance(context) }
    val acceptedPrivacyVersion by appSettings.acceptedPrivacyVersion.collectAsState()
    // Recomputed on each recomposition from the collected flow, so once acceptPrivacy updates the
    // accepted version, the next composition falls through to the rest of the app.
    val shouldShowPrivacyConsent = PrivacyGate.shouldShowConsent(acceptedPrivacyVersion)

    if (shouldShowPrivacyConsent) {
        PrivacyConsentScreen(
            onAccept = { appSettings.acceptPrivacy() }
        )
        // Nothing below is remembered or launched until consent is given, so the update check only
        // starts after acceptance.
        return
    }
    // These saveable values survive configuration changes; a pendingDownloadId of 0 means no
    // download is in progress.
    val showUpdateDialogState = rememberSaveable { mutableStateOf(false) }
    var showUpdateDialog by showUpdateDialogState
    val latestAndroidVersionState = rememberSaveable { mutableStateOf<String?>(null) }
    var latestAndroidVersion by latestAndroidVersionState
    val pendingDownloadIdState = rememberSaveable { mutableLongStateOf(0L) }
    var pendingDownloadId by pendingDownloadIdState
    val pendingApkPathState = rememberSaveable { mutableStateOf<String?>(null) }
    var pendingApkPath by pendingApkPathState
    // Unlike the values above, this uses plain remember, so after recreation it starts again at
    // Available; the polling effect then rewrites it from the pending download.
    val updateDialogStateHolder = remember { mutableStateOf<UpdateDialogState>(UpdateDialogState.Available) }
    var updateDialogState by updateDialogStateHolder

    // Both values are keys of the polling effect, so clearing them restarts it, and it then
    // returns at once because the path is null.
    fun clearPendingUpdate() {
        pendingDownloadId = 0L
        pendingApkPath = null
    }

    // Keyed on Unit, so the version check runs once each time this part of the composition is
    // entered.
    LaunchedEffect(Unit) {
        if (!UpdateGate.shouldCheckForUpdates(BuildConfig.DEBUG, isPlayStoreBuild = false)) return@LaunchedEffect
        try {
            val bytes = ApiClient.requestBytes("GET", "/api/version", null, 30000, null)
            val body = String(bytes, Charsets.UTF_8)
            val versionInfo = try {
                ApiClient.json.decodeFromString(VersionResponse.serializer(), body)
            } catch (e: Exception) {
                throw ApiError.DecodingError(e)
            }
            // Only when the gate approves is the version stored and the dialog opened; any failure
            // above, including a body that will not decode, leaves the dialog hidden.
            if (UpdateGate.shouldShowUpdateDialog(
                    latestVersion = versionInfo.android,
                    currentVersion = BuildConfig.VERSION_NAME,
                    isDebugBuild = BuildConfig.DEBUG,
                    isPlayStoreBuild = false
                )
            ) {
                // A non-null version also keeps the top bar button that reopens the dialog, once
                // it has been dismissed.
                latestAndroidVersion = versionInfo.android
                updateDialogState = UpdateDialogState.Available
                showUpdateDialog = true
            }
        } catch (_: Exception) {
            // Silently fail, don't block UI
        }
    }

    // Restarts whenever either key changes, so starting a new download or clearing the pending one
    // cancels any running poll.
    LaunchedEffect(pendingDownloadId, pendingApkPath) {
        val downloadId = pendingDownloadId
        val apkPath = pendingApkPath ?: return@LaunchedEffect
        if (downloadId <= 0L) return@LaunchedEffect

        // The loop only ends through the Successful or Failed branches; while downloading it polls
        // every 500 ms, e.g. a status of 42 percent becomes Downloading(42).
        while (true) {
            when (val status = queryAppUpdateStatus(context, downloadId)) {
                is AppUpdateDownloadStatus.Downloading -> {
                    updateDialogState = UpdateDialogState.Downloading(status.percent)
                    delay(500)
                }
                // The pending id and path are kept on this branch unless the installer launches,
                // so the resume observer below can still find the APK after the permission screen.
                AppUpdateDownloadStatus.Successful -> {
                    val apkFile = File(apkPath)
                    if (!AppUpdateInstaller.canRequestPackageInstalls(context)) {
                        updateDialogState = UpdateDialogState.AwaitingInstallPermission
                        // If the permission screen cannot be opened, the dialog moves to Failed
                        // instead of waiting on a resume that will not finish the install.
                        runCatching {
                            AppUpdateInstaller.openInstallPermission(context)
                        }.onFailure {
                            updateDialogState = UpdateDialogState.Failed
                        }
                    } else {
                        // A thrown exception is treated the same as the installer reporting false.
                        val launched = runCatching {
                            AppUpdateInstaller.launchInstaller(context, apkFile)
                        }.getOrDefault(false)
                        if (launched) {
                            showUpdateDialog = false
                            clearPendingUpdate()
                        } else {
                            updateDialogState = UpdateDialogState.Failed
                        }
                    }
                    // Both outcomes end polling here; a later retry must set new pending values to
                    // start it again.
                    return@LaunchedEffect
                }
                is AppUpdateDownloadStatus.Failed -> {
                    // Reopens the dialog even if the user had dismissed it with Later, so the
                    // failure is always seen.
                    clearPendingUpdate()
                    updateDialogState = UpdateDialogState.Failed
                    showUpdateDialog = true
                    return@LaunchedEffect
                }
            }
        }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // The observer is created once per lifecycle owner and context, so it reads these wrappers to
    // see the current dialog state and path, not the values captured when it was made.
    val latestUpdateDialogState by rememberUpdatedState(updateDialogState)
    val latestPendingApkPath by rememberUpdatedState(pendingApkPath)

    DisposableEffect(lifecycleOwner, context) {
        // Acts only on ON_RESUME while waiting for install permission, i.e. when the user comes
        // back from the permission screen.
        val observer = LifecycleEventObserver { _, event ->
            if (
                event == Lifecycle.Event.ON_RESUME &&
                latestUpdateDialogState == UpdateDialogState.AwaitingInstallPermission
            ) {
                val apkPath = latestPendingApkPath ?: return@LifecycleEventObserver
                val apkFile = File(apkPath)
                // If the downloaded file has gone, the pending values are dropped and the dialog
                // is reopened in Failed.
                if (!apkFile.exists()) {
                    clearPendingUpdate()
                    updateDialogState = UpdateDialogState.Failed
                    showUpdateDialog = true
                    return@LifecycleEventObserver
                }
                if (AppUpdateInstaller.canRequestPackageInstalls(context)) {
                    val launched = runCatching {
                        AppUpdateInstaller.launchInstaller(context, apkFile)
                    }.getOrDefault(false)
                    if (launched) {
                        showUpdateDialog = false
                        clearPendingUpdate()
                    } else {
                        updateDialogState = UpdateDialogState.Failed
                    }
                } else {
                    // Coming back without granting the permission ends in Failed rather than
                    // asking again.
                    updateDialogState = UpdateDialogState.Failed
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Dismissing only hides the dialog; the version and any pending download stay, so polling goes
    // on and the top bar button can reopen it.
    if (showUpdateDialog) {
        AlertDialog(
            onDismissRequest = { showUpdateDialog = false },
            confirmButton = {
                updateActionArea(
                    context,
                    latestAndroidVersionState,
                    pendingDownloadIdState,
                    pendingApkPathState,
                    showUpdateDialogState,
                    updateDialogStateHolder,
                    strings,
                )
            },
            dismissButton = {
                TextButton(onClick = { showUpdateDialog = false }) { Text(strings.updateLater) }
            },
            title = { Text(strings.updateAvailable) },
            text = { updateDialogContent(strings, updateDialogStateHolder) }
        )
    }

    // The AI tab label is a fixed string, while the other labels come from the localized strings.
    val bottomNavItems = listOf(
        BottomNavItem(Screen.RecipeList, strings.recipes, Icons.Filled.MenuBook, Icons.Outlined.MenuBook),
        BottomNavItem(Screen.MealPlan, strings.mealPlan, Icons.Filled.CalendarMonth, Icons.Outlined.CalendarMonth),
        BottomNavItem(Screen.AiRecommend, "AI", Icons.Filled.AutoAwesome, Icons.Outlined.AutoAwesome),
        BottomNavItem(Screen.More, strings.more, Icons.Filled.Settings, Icons.Outlined.Settings)
    )

    val isAuthenticated by authManager.isAuthenticated.collectAsState()
    val isLoading by authManager.isLoading.collectAsState()
    val needsDisplayName by authManager.needsDisplayName.collectAsState()
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = navBackStackEntry?.destination?.route

    // The bar shows only on the four tab roots; on any other route, including detail screens and
    // auth, it is hidden and the scaffold gives it no height.
    val showBottomBar = currentRoute in listOf(
        Screen.RecipeList.route, Screen.MealPlan.route, Screen.AiRecommend.route, Screen.More.route
    )

    // While auth state is loading, no scaffold or navigation host is composed, so no start
    // destination is picked from incomplete auth values.
    if (isLoading) {
        return
    }

    // Not signed in goes to Auth, signed in without a display name goes to name setup, and
    // everyone else starts at the recipe list.
    val startDestination = when {
        !isAuthenticated -> Screen.Auth.route
        needsDisplayName -> Screen.DisplayNameSetup.route
        else -> Screen.RecipeList.route
    }

    // Queued imports, imported recipes and joined or imported cookbooks are collected here, for
    // as long as the navigation is shown.
    val importViewModel: ImportViewModel = viewModel()
    // This scope is tied to this composition and is handed to the pending-import observer, which
    // runs in its own effect next to the two navigation observers.
    val scope = rememberCoroutineScope()
    LaunchedEffect(navController) { observeRecipeIds(navController) }
    LaunchedEffect(navController) { observeCookbookIds(navController) }
    LaunchedEffect(importViewModel) { observePendingImports(importViewModel, scope) }

    // The window insets are zeroed, so the only padding applied is the bottom bar's height (and,
    // while an update put off with Later waits, its button's). Screens handle the top inset themselves.
    Scaffold(
        topBar = { if (!showUpdateDialog && latestAndroidVersion != null) openUpdateDialogButton(showUpdateDialogState, strings) },
        bottomBar = { AppBottomBar(showBottomBar, bottomNavItems, currentRoute, navController) },
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { paddingValues ->
        navHostContent(navController, startDestination, authManager, appSettings, strings, paddingValues)
    }
}

/**
 * Composes nothing when showBottomBar is false, so the scaffold's bottom padding drops to zero on
 * non-tab routes.
 */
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

/**
 * Takes the RowScope explicitly because NavigationBarItem is a RowScope extension and this
 * function sits outside the NavigationBar lambda.
 */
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

        // Remembered per item and keyed on the current route, so the click handler is rebuilt
        // after each navigation and never compares against a stale route.
        val onClick = remember(navHaptic, currentRoute, bottomNavData, navController) {
            {
                navHaptic.tap()
                // Tapping the tab that is already selected only gives haptic feedback and does not
                // navigate.
                if (currentRoute != bottomNavData.screen.route) {
                    // Meal plan is reached through createRoute() instead of its route string;
                    // every other tab navigates by its route.
                    navController.navigate(if (bottomNavData.screen == Screen.MealPlan) Screen.MealPlan.createRoute() else bottomNavData.screen.route) {
                        // Everything above the recipe list is popped with its state saved, and
                        // restoreState brings a tab's saved stack back when it is picked again, so
                        // each tab keeps its own history.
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

/**
 * Builds the navigation host with direction-aware tab transitions and a remembered graph;
 * innerPadding is the scaffold padding from AppNavigation.
 */
@Composable fun navHostContent(
    navController: NavHostController,
    startDestination: String,
    authManager: AuthManager,
    appSettings: AppSettings,
    S: AppStrings,
    innerPadding: PaddingValues
) {
    val tabRoutes = listOf(
        Screen.RecipeList.route,
        Screen.MealPlan.route,
        Screen.AiRecommend.route,
        Screen.More.route
    )

    // Padding is applied before the swipe-back gesture, so the gesture covers only the padded
    // content area.
    val navHostModifier = Modifier
        .padding(innerPadding)
        .iosSwipeBackGesture(navController)

    // Slide backward when moving to an earlier tab, forward otherwise
    val tabEnterTransition = remember(tabRoutes) {
        (fun AnimatedContentTransitionScope<NavBackStackEntry>.(): EnterTransition {
            // indexOf gives -1 for routes outside the four tabs, so any transition to or from a
            // non-tab screen always uses the forward direction.
            val fromIndex = tabRoutes.indexOf(initialState.destination.route)
            val toIndex = tabRoutes.indexOf(targetState.destination.route)
            // For example, More (index 3) to Meal plan (index 1) gives dir -1, so the new tab
            // slides in from the left; Recipes (0) to AI (2) gives dir 1 and it comes from the
            // right.
            val dir = if (fromIndex >= 0 && toIndex >= 0 && toIndex < fromIndex) -1 else 1
            return slideInHorizontally(tween(300)) { it * dir } + fadeIn(tween(300))
        })
    }
    val tabExitTransition = remember(tabRoutes) {
        (fun AnimatedContentTransitionScope<NavBackStackEntry>.(): ExitTransition {
            val fromIndex = tabRoutes.indexOf(initialState.destination.route)
            val toIndex = tabRoutes.indexOf(targetState.destination.route)
            val dir = if (fromIndex >= 0 && toIndex >= 0 && toIndex < fromIndex) -1 else 1
            // The old screen moves a third of the width the other way and fades out in half the
            // time; at width 1080 going forward the offset is -1080 / 3 * 1 = -360.
            return slideOutHorizontally(tween(300)) { -it / 3 * dir } + fadeOut(tween(150))
        })
    }

    // Cache transition lambdas and navigation graph across recompositions
    val enterPop = remember { (fun AnimatedContentTransitionScope<NavBackStackEntry>.(): EnterTransition = defaultEnterTransition()) }
    val exitPop = remember { (fun AnimatedContentTransitionScope<NavBackStackEntry>.(): ExitTransition = defaultExitTransition()) }
    // The graph builder is rebuilt only when one of these inputs changes, such as the strings
    // after a language switch.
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

/**
 * Each helper below pushes onto the current back stack with no popUpTo, so Back returns to the
 * screen that called it.
 */
fun openRecipeDetail(navController: NavHostController, recipeId: String) {
    navController.navigate(Screen.RecipeDetail.createRoute(recipeId))
}

fun openRoulette(navController: NavHostController) {
    navController.navigate(Screen.Roulette.route)
}

fun openCookbookDetail(navController: NavHostController, cookbookId: String) {
    navController.navigate(Screen.CookbookDetail.createRoute(cookbookId))
}

/**
 * A no-op that returns Unit, for callers that need a callback with no action.
 */
fun doNothing() = Unit

fun openRecipeCreate(navController: NavHostController) {
    navController.navigate(Screen.RecipeCreate.route)
}
