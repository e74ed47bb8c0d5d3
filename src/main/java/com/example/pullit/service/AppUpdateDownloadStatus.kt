package com.example.pullit.service

/** Where a DownloadManager download of the update APK stands. */
sealed class AppUpdateDownloadStatus {
    /** Running or waiting; [percent] is null while the size is unknown. */
    data class Downloading(val percent: Int?) : AppUpdateDownloadStatus()

    data object Successful : AppUpdateDownloadStatus()

    data class Failed(val reason: Int? = null) : AppUpdateDownloadStatus()
}
