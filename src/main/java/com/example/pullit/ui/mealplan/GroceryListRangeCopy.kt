/*
 * Builds the localized "current list" subtitle for a grocery range. currentSubtitle picks a prefix
 * from AppLanguage.resolved and asks label for the range name, passing "en" for any tag other than
 * "zh-Hant" or "zh".
 */
package com.example.pullit.ui.mealplan

import com.example.pullit.util.AppLanguage

object GroceryListRangeCopy {

    fun currentSubtitle(range: GroceryListRange): String =
        when (val langTag = AppLanguage.resolved) {
            "zh-Hant" -> "目前：${label(range, langTag)}"
            "zh" -> "当前：${label(range, langTag)}"
            else -> "Current: ${label(range, "en")}"
        }

    private fun label(range: GroceryListRange, langTag: String): String =
        when (langTag to range) {
            "zh-Hant" to GroceryListRange.TODAY -> "今日清單"
            "zh-Hant" to GroceryListRange.WEEK -> "本週清單"
            "zh-Hant" to GroceryListRange.NEXT_WEEK -> "下週清單"
            "zh" to GroceryListRange.TODAY -> "今日清单"
            "zh" to GroceryListRange.WEEK -> "本周清单"
            "zh" to GroceryListRange.NEXT_WEEK -> "下周清单"
            "en" to GroceryListRange.TODAY -> "Today's List"
            "en" to GroceryListRange.WEEK -> "This Week's List"
            else -> "Next Week's List"
        }
}
