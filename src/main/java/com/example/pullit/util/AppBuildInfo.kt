package com.example.pullit.util

import com.example.pullit.BuildConfig

object AppBuildInfo {
    /** User-visible version string. */
    val releaseVersion: String
        get() = BuildConfig.VERSION_NAME

    /** Government filing number. */
    const val filingNumber: String = "京ICP备2026009625号-2A"

    /** MIIT public filing search (beian). */
    const val filingUrl: String = "https://beian.miit.gov.cn/"

    /**
     * Formats as "Pullit Recipes v1.3.12" with the current release version.
     */
    fun displayText(): String = "Pullit Recipes v$releaseVersion"
}
