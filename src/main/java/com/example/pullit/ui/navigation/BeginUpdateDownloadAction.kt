/*
 * Wraps the start of an update download in a no-argument function object, so the six state holders
 * it captures can be passed anywhere a plain () -> Unit callback is expected.
 */
package com.example.pullit.ui.navigation

import android.content.Context
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

internal class BeginUpdateDownloadAction(
    private val context: Context,
    private val latestAndroidVersion: MutableState<String?>,
    private val pendingDownloadId: MutableLongState,
    private val pendingApkPath: MutableState<String?>,
    private val updateDialogState: MutableState<UpdateDialogState>,
    private val showUpdateDialog: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Forwards the state holders themselves rather than snapshots of their values, so writes made
     * between invocations are seen.
     */
    override fun invoke() {
        beginUpdateDownload(
            context = context,
            latestAndroidVersion = latestAndroidVersion,
            pendingDownloadId = pendingDownloadId,
            pendingApkPath = pendingApkPath,
            updateDialogState = updateDialogState,
            showUpdateDialog = showUpdateDialog,
        )
    }
}
