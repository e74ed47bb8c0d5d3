package com.example.pullit.ui.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.height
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
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.example.pullit.BuildConfig
import com.example.pullit.auth.AuthManager
import com.example.pullit.data.AppSettings
import com.example.pullit.data.PrivacyGate
import com.example.pullit.data.UpdateGate
import com.example.pullit.service.ApiClient
import com.example.pullit.service.ApiError
import com.example.pullit.service.AppUpdateDownloadStatus
import com.example.pullit.service.AppUpdateInstaller
import com.example.pullit.service.ParseUrlData
import com.example.pullit.ui.LocalStrings
import com.example.pullit.ui.ai.AiRecommendScreen
import com.example.pullit.ui.auth.AuthScreen
import com.example.pullit.ui.auth.DisplayNameSetupScreen
import com.example.pullit.ui.mealplan.MealPlanScreen
import com.example.pullit.ui.more.MoreScreen
import com.example.pullit.ui.more.PrivacyConsentScreen
import com.example.pullit.ui.more.PrivacyScreen
import com.example.pullit.ui.recipe.AddRecipeScreen
import com.example.pullit.ui.recipe.EditRecipeScreen
import com.example.pullit.ui.recipe.RecipeDetailScreen
import com.example.pullit.ui.recipe.RecipeListScreen
import com.example.pullit.ui.scan.ScanScreen
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

@Composable
fun AppNavigation(authManager: AuthManager) {
    val strings = LocalStrings.current
    val context = LocalContext.current
    val navController = rememberNavController()
    val appSettings = remember { AppSettings.getInstance(context) }
    val acceptedPrivacyVersion by appSettings.acceptedPrivacyVersion.collectAsState()
    val shouldShowPrivacyConsent = PrivacyGate.shouldShowConsent(acceptedPrivacyVersion)

    if (shouldShowPrivacyConsent) {
        PrivacyConsentScreen(
            onAccept = { appSettings.acceptPrivacy() }
        )
        // Nothing below runs until consent is accepted: no update check, no auth screens, no
        // navigation host.
        return
    }
    var showUpdateDialog by rememberSaveable { mutableStateOf(false) }
    var latestAndroidVersion by rememberSaveable { mutableStateOf("") }
    // 0L means no download is pending. This and the path are saveable so that polling resumes
    // after recreation.
    var pendingDownloadId by rememberSaveable { mutableLongStateOf(0L) }
    var pendingApkPath by rememberSaveable { mutableStateOf<String?>(null) }
    // This uses plain remember, not rememberSaveable, so it resets to Available on recreation. The
    // polling effect then rebuilds the Downloading progress from the saved download id.
    var updateDialogState by remember { mutableStateOf<UpdateDialogState>(UpdateDialogState.Available) }

    fun clearPendingUpdate() {
        pendingDownloadId = 0L
        pendingApkPath = null
    }

    LaunchedEffect(Unit) {
        if (!UpdateGate.shouldCheckForUpdates(BuildConfig.DEBUG, isPlayStoreBuild = false)) return@LaunchedEffect
        try {
            val bytes = ApiClient.requestBytes("GET", "/api/version", null, 30000, null)
            val body = String(bytes, Charsets.UTF_8)
            val versionInfo = try {
                ApiClient.json.decodeFromString(VersionResponse.serializer(), body)
            } catch (e: Exception) {
                // Decode failures are wrapped as ApiError, but the outer catch still swallows them
                // like any other failure.
                throw ApiError.DecodingError(e)
            }
            // The check compares against this literal version string, not the build's own version
            // name.
            if (UpdateGate.shouldShowUpdateDialog(
                    latestVersion = versionInfo.android,
                    currentVersion = "1.3.12",
                    isDebugBuild = BuildConfig.DEBUG,
                    isPlayStoreBuild = false
                )
            ) {
                latestAndroidVersion = versionInfo.android
                updateDialogState = UpdateDialogState.Available
                showUpdateDialog = true
            }
        } catch (_: Exception) {
            // Silently fail, don't block UI
        }
    }

    // Keyed on both pending fields. clearPendingUpdate resets both, which restarts this effect,
    // and the restarted run stops at the null or zero guards below.
    LaunchedEffect(pendingDownloadId, pendingApkPath) {
        val downloadId = pendingDownloadId
        val apkPath = pendingApkPath ?: return@LaunchedEffect
        if (downloadId <= 0L) return@LaunchedEffect

        // Polls every 500 ms while the download runs. The loop only ends on Successful or Failed,
        // or when the keys change or the composable leaves.
        while (true) {
            when (val status = withContext(Dispatchers.IO) {
                AppUpdateInstaller.downloadStatus(context, downloadId)
            }) {
                is AppUpdateDownloadStatus.Downloading -> {
                    updateDialogState = UpdateDialogState.Downloading(status.percent)
                    delay(500)
                }
                AppUpdateDownloadStatus.Successful -> {
                    val apkFile = File(apkPath)
                    // Without install permission the settings screen is opened and the pending
                    // path is kept, so the ON_RESUME observer can launch the installer once the
                    // user returns.
                    if (!AppUpdateInstaller.canRequestPackageInstalls(context)) {
                        updateDialogState = UpdateDialogState.AwaitingInstallPermission
                        runCatching {
                            AppUpdateInstaller.openInstallPermission(context)
                        }.onFailure {
                            updateDialogState = UpdateDialogState.Failed
                        }
                    } else {
                        // An exception from launchInstaller is counted the same as a false result.
                        val launched = runCatching {
                            AppUpdateInstaller.launchInstaller(context, apkFile)
                        }.getOrDefault(false)
                        if (launched) {
                            // Clearing the pending fields also ends this effect through its keys.
                            showUpdateDialog = false
                            clearPendingUpdate()
                        } else {
                            updateDialogState = UpdateDialogState.Failed
                        }
                    }
                    // Both success branches stop polling. In the permission branch the pending
                    // fields stay set so that the observer still has the APK path.
                    return@LaunchedEffect
                }
                is AppUpdateDownloadStatus.Failed -> {
                    // A failed download reopens the dialog, even if the user dismissed it with
                    // Later while the download was running.
                    clearPendingUpdate()
                    updateDialogState = UpdateDialogState.Failed
                    showUpdateDialog = true
                    return@LaunchedEffect
                }
            }
        }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    val latestUpdateDialogState by rememberUpdatedState(updateDialogState)
    // The lifecycle observer below is created once per owner and context, so it reads these
    // wrappers to see the current dialog state and APK path instead of the values from when it was
    // registered.
    val latestPendingApkPath by rememberUpdatedState(pendingApkPath)

    DisposableEffect(lifecycleOwner, context) {
        val observer = LifecycleEventObserver { _, event ->
            if (
                event == Lifecycle.Event.ON_RESUME &&
                latestUpdateDialogState == UpdateDialogState.AwaitingInstallPermission
            ) {
                val apkPath = latestPendingApkPath ?: return@LifecycleEventObserver
                val apkFile = File(apkPath)
                // The downloaded file can be gone by the time the user comes back from settings,
                // so the update is dropped and the dialog shows the failure.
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
                    // The user came back without granting install permission.
                    updateDialogState = UpdateDialogState.Failed
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    if (showUpdateDialog) {
        AlertDialog(
            onDismissRequest = { showUpdateDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    if (latestAndroidVersion.isNotEmpty()) {
                        // Set before enqueueing so the button shows 0% before the first poll
                        // arrives. Setting both pending fields afterwards starts the polling
                        // effect.
                        updateDialogState = UpdateDialogState.Downloading(0)
                        runCatching {
                            val apkUrl = AppUpdateInstaller.buildApkDownloadUrl(latestAndroidVersion)
                            val targetFile = AppUpdateInstaller.targetApkFile(context, latestAndroidVersion)
                            val downloadId = AppUpdateInstaller.enqueue(context, apkUrl, targetFile)
                            pendingDownloadId = downloadId
                            pendingApkPath = targetFile.absolutePath
                        }.onFailure {
                            updateDialogState = UpdateDialogState.Failed
                        }
                    } else {
                        showUpdateDialog = false
                    }
                }) {
                    if (updateDialogState is UpdateDialogState.Downloading) {
                        val percent = (updateDialogState as UpdateDialogState.Downloading).percent
                        Text("${strings.updateDownloading}... $percent%")
                    } else if (updateDialogState is UpdateDialogState.AwaitingInstallPermission) {
                        Text(strings.updateDownloadAndInstallAgain)
                    } else if (updateDialogState is UpdateDialogState.Failed) {
                        Text(strings.updateDownloadAndInstallAgain)
                    } else {
                        Text(strings.updateNow)
                    }
                }
            },
            dismissButton = {
                TextButton(onClick = { showUpdateDialog = false }) { Text(strings.updateLater) }
            },
            title = { Text(strings.updateAvailable) },
            text = {
                Text(
                    text = when (updateDialogState) {
                        is UpdateDialogState.Downloading -> strings.updateDownloading
                        UpdateDialogState.AwaitingInstallPermission -> strings.updateInstallPermissionHint
                        UpdateDialogState.Failed -> strings.updateInstallFailed
                        UpdateDialogState.Available -> strings.updateMessage
                    }
                )
            }
        )
    }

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

    // The bottom bar appears only on the four top-level tabs.
    val showBottomBar = currentRoute in listOf(
        Screen.RecipeList.route, Screen.MealPlan.route, Screen.AiRecommend.route, Screen.More.route
    )

    // While auth is loading nothing is drawn, so the NavHost is never created with a start
    // destination based on unsettled auth state.
    if (isLoading) {
        return
    }

    // Order matters: sign-in comes before display-name setup, which comes before the main list.
    val startDestination = when {
        !isAuthenticated -> Screen.Auth.route
        needsDisplayName -> Screen.DisplayNameSetup.route
        else -> Screen.RecipeList.route
    }

    // The window insets are zeroed, so the only padding applied is the bottom bar's height.
    // Screens handle the top inset themselves.
    Scaffold(
        bottomBar = {
            if (showBottomBar) {
                NavigationBar(
                    containerColor = MaterialTheme.colorScheme.surface,
                    modifier = Modifier.height(64.dp)
                ) {
                    bottomNavItems.forEach { item ->
                        val selected = currentRoute == item.screen.route
                        NavigationBarItem(
                            selected = selected,
                            onClick = {
                                if (currentRoute != item.screen.route) {
                                    navController.navigate(item.screen.route) {
                                        // Tab switches keep only RecipeList beneath the chosen
                                        // tab. saveState and restoreState keep each tab's own
                                        // stack, and launchSingleTop stops a tab from being
                                        // stacked twice.
                                        popUpTo(Screen.RecipeList.route) { saveState = true }
                                        launchSingleTop = true
                                        restoreState = true
                                    }
                                }
                            },
                            icon = {
                                Icon(
                                    if (selected) item.selectedIcon else item.unselectedIcon,
                                    contentDescription = item.label
                                )
                            },
                            label = { Text(item.label, style = MaterialTheme.typography.labelSmall) },
                            colors = NavigationBarItemDefaults.colors(
                                selectedIconColor = MaterialTheme.colorScheme.primary,
                                selectedTextColor = MaterialTheme.colorScheme.primary,
                                indicatorColor = MaterialTheme.colorScheme.primaryContainer
                            )
                        )
                    }
                }
            }
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { paddingValues ->
        Box(modifier = Modifier.padding(bottom = paddingValues.calculateBottomPadding())) {
            NavHost(navController = navController, startDestination = startDestination) {
            composable(Screen.Auth.route) {
                AuthScreen(onLoginSuccess = {
                    when {
                        // Reads the flow's value at the moment the callback fires, not the
                        // collected state from the last composition.
                        authManager.needsDisplayName.value -> {
                            // popUpTo(0) inclusive empties the whole back stack, so Back cannot
                            // return to the sign-in screen.
                            navController.navigate(Screen.DisplayNameSetup.route) { popUpTo(0) { inclusive = true } }
                        }
                        else -> {
                            navController.navigate(Screen.RecipeList.route) { popUpTo(0) { inclusive = true } }
                        }
                    }
                })
            }
            composable(Screen.DisplayNameSetup.route) {
                DisplayNameSetupScreen(
                    authManager = authManager,
                    onSetupComplete = {
                        navController.navigate(Screen.RecipeList.route) { popUpTo(0) { inclusive = true } }
                    }
                )
            }
            composable(Screen.RecipeList.route) {
                RecipeListScreen(
                    authManager = authManager,
                    onRecipeClick = { id -> navController.navigate(Screen.RecipeDetail.createRoute(id)) },
                    onRecipeDeleted = {
                        navController.navigate(Screen.RecipeList.route) { popUpTo(Screen.RecipeList.route) { inclusive = true } }
                    },
                    onScanClick = { navController.navigate(Screen.Scan.route) },
                    onAddClick = { navController.navigate(Screen.AddRecipe.route) }
                )
            }
            composable(Screen.RecipeDetail.route, arguments = listOf(navArgument("recipeId") { type = NavType.StringType })) { backStackEntry ->
                val recipeId = backStackEntry.arguments?.getString("recipeId") ?: return@composable
                RecipeDetailScreen(recipeId = recipeId, authManager = authManager, onBack = { navController.popBackStack() }, onEdit = { id -> navController.navigate(Screen.EditRecipe.createRoute(id)) }, onAddToMealPlan = { id -> navController.navigate(Screen.MealPlan.createRoute(id)) })
            }
            // The argument is nullable with a null default, so the tab can be opened without it.
            composable(Screen.MealPlan.route, arguments = listOf(navArgument("addRecipeId") { type = NavType.StringType; nullable = true; defaultValue = null })) { backStackEntry ->
                val addRecipeId = backStackEntry.arguments?.getString("addRecipeId")
                MealPlanScreen(
                    authManager = authManager,
                    onRecipeClick = { id -> navController.navigate(Screen.RecipeDetail.createRoute(id)) },
                    statusBarTopPadding = 0.dp,
                    addRecipeId = addRecipeId,
                    onAddRecipeHandled = { navController.navigate(Screen.MealPlan.route) { popUpTo(Screen.MealPlan.route) { inclusive = true } } }
                )
            }
            composable(Screen.AiRecommend.route) { AiRecommendScreen(authManager = authManager, onNavigateToScan = { navController.navigate(Screen.Scan.route) }) }
            // The parsed recipe goes, as JSON, into the saved state of the entry beneath Scan, and
            // Scan is then popped. AddRecipe reads the same key from the entry beneath itself, so
            // the handoff only works when both screens sit on the same underlying entry.
            composable(Screen.Scan.route) { ScanScreen(authManager = authManager, onBack = { navController.popBackStack() }, onConfirm = { parsedRecipe -> navController.previousBackStackEntry?.savedStateHandle?.set("import_recipe_json", Json.encodeToString(ParseUrlData.serializer(), parsedRecipe)); navController.popBackStack() }) }
            // get leaves the imported JSON in place, so it is still there the next time AddRecipe
            // opens above that entry.
            composable(Screen.AddRecipe.route) { AddRecipeScreen(authManager = authManager, appSettings = appSettings, initialRecipeJson = navController.previousBackStackEntry?.savedStateHandle?.get<String>("import_recipe_json"), onBack = { navController.popBackStack() }, onSave = { navController.navigate(Screen.RecipeList.route) { popUpTo(Screen.RecipeList.route) { inclusive = true } } }) }
            composable(Screen.EditRecipe.route, arguments = listOf(navArgument("recipeId") { type = NavType.StringType })) {
                val recipeId = it.arguments?.getString("recipeId") ?: return@composable
                EditRecipeScreen(
                    recipeId = recipeId,
                    authManager = authManager,
                    appSettings = appSettings,
                    onBack = { navController.popBackStack() },
                    onSave = {
                        navController.popBackStack(Screen.RecipeList.route, inclusive = false)
                    }
                )
            }
            composable(Screen.More.route) {
                MoreScreen(
                    authManager = authManager,
                    onPrivacyClick = { navController.navigate(Screen.Privacy.route) }
                )
            }
            composable(Screen.Privacy.route) { PrivacyScreen(onBack = { navController.popBackStack() }) }
        }
        }
    }
}
