package com.example.pullit.service

import com.example.pullit.util.AppLanguage

/**
 * The texts of a shared cookbook's activity sheet (CookbookDetailScreen).
 * Getters read AppLanguage.resolved on every access, so text follows a language change. Any value
 * other than "zh-Hant" or "zh" gets English.
 */
object SharedCookbookActivityCopy {
    val title: String
        get() = when (AppLanguage.resolved) {
            "zh-Hant" -> "共享動態"
            "zh" -> "共享动态"
            else -> "Shared activity"
        }

    val emptyTitle: String
        get() = when (AppLanguage.resolved) {
            "zh-Hant" -> "還沒有共享動態"
            "zh" -> "还没有共享动态"
            else -> "No activity yet"
        }

    val emptyDescription: String
        get() = when (AppLanguage.resolved) {
            "zh-Hant" -> "成員加入或添加食譜後，會顯示在這裡。"
            "zh" -> "成员加入或添加食谱后，会显示在这里。"
            else -> "New members and recipe additions will appear here."
        }

    val loadFailed: String
        get() = when (AppLanguage.resolved) {
            "zh-Hant" -> "無法載入共享動態"
            "zh" -> "无法加载共享动态"
            else -> "Unable to load activity"
        }

    val retry: String
        get() = when (AppLanguage.resolved) {
            "zh-Hant" -> "重試"
            "zh" -> "重试"
            else -> "Try Again"
        }

    /**
     * Both Chinese variants share one label.
     */
    val done: String
        get() = when (AppLanguage.resolved) {
            "zh-Hant", "zh" -> "完成"
            else -> "Done"
        }
}
