/*
 * Supplies the share menu's labels. Each getter re-reads AppLanguage.resolved on every access, so
 * a language change shows on the next read. "zh" gets Simplified text, "zh-Hant" Traditional, and
 * anything else English.
 */
package com.example.pullit.ui.mealplan

import com.example.pullit.util.AppLanguage

object GroceryShareCopy {
    val menu: String
        get() = when (AppLanguage.resolved) {
            "zh" -> "分享购物清单"
            "zh-Hant" -> "分享購物清單"
            else -> "Share Shopping List"
        }

    val copyText: String
        get() = when (AppLanguage.resolved) {
            "zh" -> "复制文字"
            "zh-Hant" -> "複製文字"
            else -> "Copy Text"
        }

    val shareText: String
        get() = when (AppLanguage.resolved) {
            "zh", "zh-Hant" -> "分享文字"
            else -> "Share Text"
        }

    val shareImage: String
        get() = when (AppLanguage.resolved) {
            "zh" -> "分享图片"
            "zh-Hant" -> "分享圖片"
            else -> "Share Image"
        }

    val source: String
        get() = when (AppLanguage.resolved) {
            "zh" -> "来自"
            "zh-Hant" -> "來自"
            else -> "From"
        }

    val currentSubtitle: String
        get() = GroceryListRangeCopy.currentSubtitle(GroceryListRange.WEEK)
}
