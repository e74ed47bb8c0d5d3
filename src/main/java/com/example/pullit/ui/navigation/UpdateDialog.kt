/*
 * Renders the update dialog from one shared MutableState<UpdateDialogState>, which is read through
 * readUpdateDialogState and changed through writeUpdateDialogState. The body shows a message,
 * download progress or a permission prompt, depending on the state. The action area pairs each
 * state with a button: Available and Failed start the update through updateClickHandler,
 * AwaitingInstallPermission opens the permission screen, and Downloading shows no button. If
 * opening the permission screen throws, the state moves to Failed, so the same area then offers a
 * retry.
 */
package com.example.pullit.ui.navigation

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.pullit.service.AppUpdateInstaller
import com.example.pullit.ui.AppStrings
import com.example.pullit.ui.theme.primary

// Update dialog pieces: the dialog body, the update action button with its label,
// and the second dialog button.
@Composable
internal fun updateDialogContent(
    strings: AppStrings,
    updateDialogState: MutableState<UpdateDialogState>,
) {
    when (val state = readUpdateDialogState(updateDialogState)) {
        UpdateDialogState.Available -> Text(text = strings.updateMessage)
        is UpdateDialogState.Downloading -> Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A known percent is appended to the text, so 42 shows the downloading text followed
            // by "42%". A null percent shows the text alone.
            Text(
                text = state.percent?.let { "${strings.updateDownloading} $it%" }
                    ?: strings.updateDownloading,
            )
            Spacer(modifier = Modifier.height(12.dp))
            // A null percent gives an indeterminate bar. Otherwise the percent is scaled to the
            // 0..1 range, so 42 becomes a progress of 0.42.
            if (state.percent == null) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            } else {
                LinearProgressIndicator(
                    progress = { state.percent / 100f },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
        UpdateDialogState.AwaitingInstallPermission -> Text(
            text = strings.updateInstallPermission,
        )
        UpdateDialogState.Failed -> Text(text = strings.updateDownloadFailed)
    }
}


@Composable
internal fun updateActionArea(
    context: Context,
    latestAndroidVersion: MutableState<String?>,
    pendingDownloadId: MutableLongState,
    pendingApkPath: MutableState<String?>,
    showUpdateDialog: MutableState<Boolean>,
    updateDialogState: MutableState<UpdateDialogState>,
    strings: AppStrings,
) {
    // The Downloading branch adds no button, so nothing can be started again while a download is
    // in progress.
    when (readUpdateDialogState(updateDialogState)) {
        UpdateDialogState.Available, UpdateDialogState.Failed -> {
            // The lambda is remembered against the passed state holders, so recompositions reuse
            // it. Each click builds a fresh handler from updateClickHandler and calls it at once.
            val onClick = remember(
                context,
                latestAndroidVersion,
                pendingDownloadId,
                pendingApkPath,
                showUpdateDialog,
            ) {
                {
                    updateClickHandler(
                        context,
                        latestAndroidVersion,
                        pendingDownloadId,
                        pendingApkPath,
                        updateDialogState,
                        showUpdateDialog,
                    )()
                }
            }
            TextButton(onClick = onClick) {
                updateActionLabel(strings, updateDialogState)
            }
        }
        UpdateDialogState.AwaitingInstallPermission -> TextButton(
            onClick = {
                openInstallPermissionSafely(context, updateDialogState)
            },
        ) {
            openSettingsLabel(strings)
        }
        is UpdateDialogState.Downloading -> Unit
    }
}

@Composable
private fun RowScope.updateActionLabel(
    strings: AppStrings,
    updateDialogState: MutableState<UpdateDialogState>,
) {
    // The label follows the state: Failed reads as try again, and every other state that reaches
    // this button reads as update now.
    Text(
        text = if (readUpdateDialogState(updateDialogState) == UpdateDialogState.Failed) {
            strings.tryAgain
        } else {
            strings.updateNow
        },
        color = primary,
        fontWeight = FontWeight.SemiBold,
    )
}

private fun openInstallPermissionSafely(
    context: Context,
    updateDialogState: MutableState<UpdateDialogState>,
) {
    // Any exception thrown while opening the permission screen is caught and turns the state into
    // Failed. The action area then replaces the open settings button with the retry button.
    runCatching { AppUpdateInstaller.openInstallPermission(context) }
        .onFailure { writeUpdateDialogState(updateDialogState, UpdateDialogState.Failed) }
}

@Composable
private fun RowScope.openSettingsLabel(strings: AppStrings) {
    Text(
        text = strings.updateOpenSettings,
        color = primary,
        fontWeight = FontWeight.SemiBold,
    )
}

@Composable
internal fun openUpdateDialogButton(
    showUpdateDialog: MutableState<Boolean>,
    strings: AppStrings,
) {
    // This button only passes the shared visibility flag to openUpdateDialog. The dialog's own
    // content and buttons are the composables above.
    TextButton(
        onClick = {
            openUpdateDialog(showUpdateDialog)
        },
    ) {
        updateSettingsLabel(strings)
    }
}
