package com.example.pullit.ui.navigation

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.example.pullit.service.AppUpdateInstaller
import com.example.pullit.ui.AppStrings

// The state accessors and actions that the update dialog's pieces (UpdateDialog.kt,
// BeginUpdateDownloadAction.kt) share with AppNavigation.

internal fun readUpdateDialogState(state: MutableState<UpdateDialogState>): UpdateDialogState = state.value

internal fun writeUpdateDialogState(state: MutableState<UpdateDialogState>, value: UpdateDialogState) {
    state.value = value
}

internal fun openUpdateDialog(showUpdateDialog: MutableState<Boolean>) {
    showUpdateDialog.value = true
}

/** The click of the dialog's update button: starts the download of the latest version. */
internal fun updateClickHandler(
    context: Context,
    latestAndroidVersion: MutableState<String?>,
    pendingDownloadId: MutableLongState,
    pendingApkPath: MutableState<String?>,
    updateDialogState: MutableState<UpdateDialogState>,
    showUpdateDialog: MutableState<Boolean>,
): () -> Unit = BeginUpdateDownloadAction(
    context, latestAndroidVersion, pendingDownloadId, pendingApkPath, updateDialogState, showUpdateDialog,
)

/**
 * Enqueues the APK download. Setting both pending fields starts AppNavigation's polling effect;
 * the dialog shows 0% before the first poll arrives. Without a known version the dialog closes.
 */
internal fun beginUpdateDownload(
    context: Context,
    latestAndroidVersion: MutableState<String?>,
    pendingDownloadId: MutableLongState,
    pendingApkPath: MutableState<String?>,
    updateDialogState: MutableState<UpdateDialogState>,
    showUpdateDialog: MutableState<Boolean>,
) {
    val version = latestAndroidVersion.value
    if (version.isNullOrEmpty()) {
        showUpdateDialog.value = false
        return
    }
    writeUpdateDialogState(updateDialogState, UpdateDialogState.Downloading(0))
    runCatching {
        val apkUrl = AppUpdateInstaller.buildApkDownloadUrl(version)
        val targetFile = AppUpdateInstaller.targetApkFile(context, version)
        val downloadId = AppUpdateInstaller.enqueue(context, apkUrl, targetFile)
        pendingDownloadId.longValue = downloadId
        pendingApkPath.value = targetFile.absolutePath
    }.onFailure {
        writeUpdateDialogState(updateDialogState, UpdateDialogState.Failed)
    }
}

@Composable
internal fun RowScope.updateSettingsLabel(strings: AppStrings) {
    Text(strings.updateAvailable)
}
