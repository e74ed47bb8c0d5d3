/*
 * Builds the More tab as one scrolling column of grouped rows, each bound to state collected from
 * the settings and display stores, the auth manager and the membership manager, so a change in any
 * of those flows recomposes the matching row. Most rows only flip local flags: the sheet choice,
 * the two picker flags and the dialog flags. The code after the column turns those flags into full
 * pages, choice dialogs and alerts. Longer work such as export, import, renaming, sign-out and
 * account deletion runs in the screen's coroutine scope through small task objects, which are
 * handed the busy flags that disable buttons meanwhile.
 */
package com.example.pullit.ui.more

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.example.pullit.PullitApp
import com.example.pullit.auth.AuthManager
import com.example.pullit.data.AppAppearance
import com.example.pullit.data.AppLanguage
import com.example.pullit.data.AppSettings
import com.example.pullit.data.DisplayPreferences
import com.example.pullit.data.model.MembershipStatus.Tier
import com.example.pullit.ui.AppStrings
import com.example.pullit.ui.LocalStrings
import com.example.pullit.ui.components.IOSListSection
import com.example.pullit.ui.components.IOSListSectionScope
import com.example.pullit.ui.navigation.Screen
import com.example.pullit.ui.rememberFeatureStrings
import com.example.pullit.ui.theme.error
import com.example.pullit.ui.theme.primary
import com.example.pullit.ui.theme.textSecondary
import com.example.pullit.util.AppBuildInfo
import com.example.pullit.viewmodel.RecipeListViewModel
import com.example.pullit.viewmodel.WeeklyGridViewModel
import kotlinx.coroutines.launch

/**
 * Which full-page overlay is showing. The sheet state holds one value or null, so at most one of
 * these four is up at a time, and null means none.
 */
private enum class MoreSheet { PAYWALL, REFERRAL, SEATS, SHARED_SPACE }

/**
 * The More tab: account, membership (status, plans, referral, seats, shared space), the settings
 * of [AppSettings] and [DisplayPreferences], export and import of recipes, privacy and version.
 */
@Composable
fun MoreScreen(authManager: AuthManager, navController: NavHostController) {
    val strings = LocalStrings.current
    val ms = rememberMembershipStrings()
    val features = rememberFeatureStrings()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps one handle across recompositions instead of calling getInstance on every
    // pass.
    val settings = remember { AppSettings.getInstance(context) }
    val display = remember { DisplayPreferences.getInstance(context) }
    val membership = remember { PullitApp.get().membershipManager }
    // viewModel() with no key returns the instance held by the current ViewModelStoreOwner, so
    // these models are shared with any other screen under the same owner.
    val listVm: RecipeListViewModel = viewModel()
    val gridVm: WeeklyGridViewModel = viewModel()

    val language by settings.language.collectAsState()
    val appearance by settings.appearance.collectAsState()
    val clipboard by settings.autoDetectClipboard.collectAsState()
    val cookbookRecommend by settings.autoCookbookRecommend.collectAsState()
    val calendarSync by settings.calendarSyncEnabled.collectAsState()
    val compact by display.compactRecipeList.collectAsState()
    val nutrition by display.showNutritionInformation.collectAsState()
    val email by authManager.email.collectAsState()
    val displayName by authManager.displayName.collectAsState()
    val status by membership.status.collectAsState()
    val statusUnavailable by membership.isStatusRefreshUnavailable.collectAsState()
    // Kept as the State object rather than delegated, so the export callback can hand on something
    // that is read at write time instead of a value captured now.
    val recipes = listVm.recipes.collectAsState()

    var sheet by remember { mutableStateOf<MoreSheet?>(null) }
    var pickLanguage by remember { mutableStateOf(false) }
    var pickAppearance by remember { mutableStateOf(false) }
    var showSignOut by remember { mutableStateOf(false) }
    // These are MutableState holders rather than delegated vars because the holders themselves are
    // handed to the task objects below.
    val showDisplayNameDialog = remember { mutableStateOf(false) }
    val isUpdating = remember { mutableStateOf(false) }
    val showDeleteAccountDialog = remember { mutableStateOf(false) }
    val isDeletingAccount = remember { mutableStateOf(false) }
    // Bytes waiting for the user to pick a destination file; the export launcher's callback
    // consumes them.
    val pendingExportBytes = remember { mutableStateOf<ByteArray?>(null) }

    // Keyed on Unit, so the status fetch runs once when the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { FetchStatusAction(membership)() }

    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
        val bytes = pendingExportBytes.value
        // Cleared before uri is checked, so a cancelled picker (uri null) also drops the bytes and
        // a later export cannot write stale data.
        pendingExportBytes.value = null
        // Writing needs both a chosen document and pending bytes. If either is null, nothing is
        // written.
        if (uri != null && bytes != null) ExportFileWriter(context, strings, uri, bytes, recipes)()
    }
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch { importRecipesFromUri(context, uri, listVm, strings) }
    }
    val calendarPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        // Syncing starts only if every requested calendar permission came back granted; a partial
        // grant leaves the calendar untouched.
        if (it.values.all { granted -> granted }) gridVm.syncAllToCalendar()
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        Text(strings.more, fontSize = 32.sp, fontWeight = FontWeight.Bold)

        IOSListSection(header = strings.account) {
            // orEmpty shows blank trailing text while the email flow is still null.
            IOSListRow(strings.email, trailing = { Text(email.orEmpty(), color = textSecondary) })
            IOSListRow(
                strings.displayName,
                trailing = { Text(displayName.orEmpty(), color = textSecondary) },
                onClick = { showDisplayNameDialog.value = true },
            )
            IOSListRow(strings.signOut, onClick = { showSignOut = true })
            IOSListRow(strings.deleteAccount, titleColor = error, onClick = { showDeleteAccountDialog.value = true })
        }

        IOSListSection(header = ms.membershipSection) {
            // Copied to a local val because delegated state cannot be smart-cast; the branches
            // below also all see one snapshot.
            val st = status
            // Non-null only for a loaded status that is not active. It drives both the
            // remaining-count subtitle and the upgrade button, so an active plan shows neither.
            val free = st?.takeIf { !it.isActive }
            // Tapping the row retries the status fetch only while st is null. Once a status has
            // loaded, the tap does nothing.
            IOSListRow(
                title = when (st?.tier) {
                    // A null tier means no status yet. The row reads "unavailable" when the
                    // refresh flag says so, otherwise "loading".
                    null -> if (statusUnavailable) ms.membershipStatusUnavailable else ms.membershipStatusLoading
                    Tier.FREE -> ms.membershipFree
                    Tier.TRIAL -> ms.membershipTrial
                    Tier.WEEKLY -> ms.membershipWeekly
                    Tier.MONTHLY -> ms.membershipMonthly
                    Tier.ANNUAL -> ms.membershipAnnual
                    Tier.LIFETIME -> ms.membershipLifetime
                },
                subtitle = free?.let { String.format(ms.weeklyRemainingFmt, it.weeklyRemaining) },
                trailing = if (free != null) {
                    {
                        // Built only when free is non-null; it just selects the paywall overlay.
                        Button(
                            onClick = { sheet = MoreSheet.PAYWALL },
                            colors = ButtonDefaults.buttonColors(containerColor = primary),
                        ) { Text(ms.memberUpgradeButton) }
                    }
                } else null,
                onClick = { if (st == null) scope.launch { FetchStatusAction(membership)() } },
            )
            // These rows only set sheet. The overlay itself is drawn by the when block after the
            // column.
            IOSListRow(ms.referralRow, onClick = { sheet = MoreSheet.REFERRAL })
            IOSListRow(features.membershipSeats.manageTitle, onClick = { sheet = MoreSheet.SEATS })
            IOSListRow(features.sharedSpace.title, onClick = { sheet = MoreSheet.SHARED_SPACE })
        }

        IOSListSection(header = strings.general) {
            IOSListRow(
                strings.language,
                trailing = { Text(languageLabel(language, strings), color = textSecondary) },
                onClick = { pickLanguage = true },
            )
            IOSListRow(
                strings.appearance,
                trailing = { Text(appearanceLabel(appearance, strings), color = textSecondary) },
                onClick = { pickAppearance = true },
            )
        }

        IOSListSection(header = strings.content) {
            // checked comes from the collected flow, not local state, so the switch moves only
            // once the setting's flow emits the new value.
            SwitchRow(strings.autoDetectClipboard, clipboard) { settings.setAutoDetectClipboard(it) }
            SwitchRow(strings.autoCookbookRecommend, cookbookRecommend) { settings.setAutoCookbookRecommend(it) }
            // These setter objects stand where a (Boolean) -> Unit is expected, so they are
            // invoked with the new switch value.
            SwitchRow(strings.compactRecipeList, compact, CompactRecipeListSetter(display))
            SwitchRow(strings.showNutritionInformation, nutrition, NutritionInformationSetter(display))
            // Turning on writes no setting here: it only asks for calendar permissions, and
            // syncing starts from the permission callback. Turning off disconnects through the
            // grid model.
            SwitchRow(strings.calendarSync, calendarSync) { on ->
                if (on) {
                    calendarPermission.launch(arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR))
                } else {
                    gridVm.disconnectCalendar()
                }
            }
        }

        IOSListSection(header = strings.importExport) {
            // The task is handed the launcher and the holder the export callback reads. Bytes must
            // be stored in that holder before the launcher is launched, or the callback writes
            // nothing.
            IOSListRow(strings.exportRecipes, onClick = {
                scope.launch { ExportRecipesTask(listVm, context, strings, exportLauncher, pendingExportBytes).run() }
            })
            // The picked file is read in the screen scope by importRecipesFromUri; a cancelled
            // picker launches nothing.
            IOSListRow(strings.importRecipes, onClick = { importLauncher.launch(arrayOf("*/*")) })
        }

        IOSListSection(header = strings.support) {
            IOSListRow(strings.privacyInfo, onClick = { navController.navigate(Screen.PrivacyInfo.route) })
            // The version row has no onClick; its subtitle shows the filing number.
            IOSListRow(AppBuildInfo.displayText(), subtitle = AppBuildInfo.filingNumber)
        }
    }

    // One lambda is shared by every overlay, so closing any of them resets sheet to null and the
    // when below then draws nothing.
    val closeSheet = { sheet = null }
    when (sheet) {
        MoreSheet.PAYWALL -> PaywallDialog(closeSheet)
        MoreSheet.REFERRAL -> FullPage(closeSheet) { ReferralScreen(closeSheet) }
        MoreSheet.SEATS -> FullPage(closeSheet) { MembershipSeatsScreen(closeSheet) }
        MoreSheet.SHARED_SPACE -> FullPage(closeSheet) { SharedSpaceScreen(closeSheet) }
        null -> Unit
    }

    // Options follow AppLanguage.entries order. Picking writes the setting, and the trailing label
    // updates once the language flow emits.
    if (pickLanguage) {
        ChoiceDialog(
            strings.language, AppLanguage.entries.map { it to languageLabel(it, strings) }, language,
            onPick = { settings.setLanguage(it) }, onDismiss = { pickLanguage = false },
        )
    }
    if (pickAppearance) {
        // Appearance options are listed explicitly, so this picker shows only these three values
        // in this order.
        ChoiceDialog(
            strings.appearance,
            listOf(AppAppearance.SYSTEM, AppAppearance.LIGHT, AppAppearance.DARK).map { it to appearanceLabel(it, strings) },
            appearance, onPick = { settings.setAppearance(it) }, onDismiss = { pickAppearance = false },
        )
    }

    // A full page rather than an alert: a text field in a window sized to its content keeps
    // re-laying out under Robolectric once the keyboard is asked for.
    if (showDisplayNameDialog.value) {
        FullPage(onDismiss = { showDisplayNameDialog.value = false }) {
            // This remember lives inside the page content, so it is dropped when the page closes
            // and reseeds from the current display name on each opening.
            var name by remember { mutableStateOf(displayName.orEmpty()) }
            // The trimmed text is both what the length check uses and what is saved. For example,
            // " a " trims to "a", one character, so Save stays disabled.
            val trimmed = name.trim()
            SheetPage(strings.cancel, onDismiss = { showDisplayNameDialog.value = false }) {
                Text(strings.displayName, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    placeholder = { Text(strings.displayNamePlaceholder) },
                    supportingText = { Text(strings.atLeast2Chars) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Disabled while a save is running, so a second tap cannot launch a second update.
                Button(
                    enabled = trimmed.length >= 2 && !isUpdating.value,
                    onClick = {
                        isUpdating.value = true
                        scope.launch {
                            // isUpdating is set before launching. If the task throws, runCatching
                            // clears it so the button works again. On success, both flags are left
                            // to the task, which receives their holders.
                            runCatching { UpdateDisplayNameTask(authManager, trimmed, isUpdating, showDisplayNameDialog).run() }
                                .onFailure { isUpdating.value = false }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = primary),
                ) { Text(strings.save) }
            }
        }
    }

    if (showSignOut) {
        // Confirming closes the dialog before sign-out starts, and runCatching discards any
        // failure, so a failed sign-out shows nothing here.
        AlertDialog(
            onDismissRequest = { showSignOut = false },
            title = { Text(strings.signOutConfirm) },
            text = { Text(strings.signOutMessage) },
            confirmButton = {
                TextButton(onClick = {
                    showSignOut = false
                    scope.launch { runCatching { SignOutTask(authManager).run() } }
                }) { Text(strings.signOut, color = error) }
            },
            dismissButton = { TextButton(onClick = { showSignOut = false }) { Text(strings.cancel) } },
        )
    }

    if (showDeleteAccountDialog.value) {
        // While deletion runs, outside taps and Cancel do nothing, and the confirm button is
        // disabled and reads "deleting".
        AlertDialog(
            onDismissRequest = { if (!isDeletingAccount.value) showDeleteAccountDialog.value = false },
            title = { Text(strings.deleteAccountConfirmTitle) },
            text = { Text(strings.deleteAccountConfirmMessage) },
            confirmButton = {
                TextButton(
                    enabled = !isDeletingAccount.value,
                    onClick = {
                        isDeletingAccount.value = true
                        scope.launch {
                            // No runCatching here. isDeletingAccount is reset nowhere in this
                            // screen, so clearing it and the dialog flag is left to the task.
                            DeleteAccountTask(context, authManager, isDeletingAccount, showDeleteAccountDialog).run()
                        }
                    },
                ) { Text(if (isDeletingAccount.value) strings.deleting else strings.deleteAccount, color = error) }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteAccountDialog.value = false }, enabled = !isDeletingAccount.value) {
                    Text(strings.cancel)
                }
            },
        )
    }
}

/**
 * Tapping anywhere on the row sends the opposite of checked, the same value the switch would send.
 * The chevron is hidden because the row opens nothing.
 */
@Composable
private fun IOSListSectionScope.SwitchRow(title: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    IOSListRow(
        title,
        trailing = { Switch(checked = checked, onCheckedChange = onChange) },
        showChevron = false,
        onClick = { onChange(!checked) },
    )
}

/**
 * Single-choice picker over value and label pairs. The only button is Cancel, which just
 * dismisses.
 */
@Composable
private fun <T> ChoiceDialog(
    title: String,
    options: List<Pair<T, String>>,
    selected: T,
    onPick: (T) -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column {
                // Picking a row calls onPick and then onDismiss, so every pick also closes the
                // dialog.
                options.forEach { (value, label) ->
                    Row(
                        Modifier.fillMaxWidth().clickable { onPick(value); onDismiss() },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // onClick null leaves the radio button as display only; the whole row
                        // takes the click, and equality with selected marks the current option.
                        RadioButton(selected = value == selected, onClick = null)
                        Text(label, Modifier.padding(start = 8.dp, top = 12.dp, bottom = 12.dp))
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(LocalStrings.current.cancel) } },
    )
}

// Each language is named in its own script, as language pickers do.
private fun languageLabel(language: AppLanguage, strings: AppStrings) = when (language) {
    // Only "follow system" comes from strings, since it is not the name of a language.
    AppLanguage.SYSTEM -> strings.followSystem
    AppLanguage.ENGLISH -> "English"
    AppLanguage.CHINESE -> "简体中文"
    AppLanguage.TRADITIONAL_CHINESE -> "繁體中文"
}

private fun appearanceLabel(appearance: AppAppearance, strings: AppStrings) = when (appearance) {
    AppAppearance.SYSTEM -> strings.followSystem
    AppAppearance.LIGHT -> strings.lightMode
    AppAppearance.DARK -> strings.darkMode
}
