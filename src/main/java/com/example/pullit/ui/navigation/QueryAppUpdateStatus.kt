/*
 * Suspends while AppUpdateInstaller reports the status of the download with the given id, and
 * returns that status unchanged.
 */
package com.example.pullit.ui.navigation

import android.content.Context
import com.example.pullit.service.AppUpdateDownloadStatus
import com.example.pullit.service.AppUpdateInstaller

internal suspend fun queryAppUpdateStatus(
    context: Context,
    downloadId: Long
): AppUpdateDownloadStatus = AppUpdateInstaller.query(context, downloadId)
