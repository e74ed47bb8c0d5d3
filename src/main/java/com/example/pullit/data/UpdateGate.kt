/*
 * Allows update checks and the update dialog only on builds that are neither debug nor
 * isPlayStoreBuild.
 */
package com.example.pullit.data

object UpdateGate {

    fun shouldCheckForUpdates(isDebugBuild: Boolean, isPlayStoreBuild: Boolean): Boolean {
        return !isDebugBuild && !isPlayStoreBuild
    }

    fun shouldShowUpdateDialog(
        latestVersion: String,
        currentVersion: String,
        isDebugBuild: Boolean,
        isPlayStoreBuild: Boolean = false
    ): Boolean {
        if (!shouldCheckForUpdates(isDebugBuild, isPlayStoreBuild)) return false
        // This is plain string inequality, so any difference, even an older latestVersion, shows
        // the dialog.
        return latestVersion != currentVersion
    }
}
