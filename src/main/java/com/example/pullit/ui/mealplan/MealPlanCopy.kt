package com.example.pullit.ui.mealplan

import com.example.pullit.data.model.MealPlanNoteContent
import com.example.pullit.util.AppLanguage

/**
 * Getters read AppLanguage.resolved on every access, so text follows a language change.
 */
internal object MealPlanCopy {
    val grid: GridLabels
        get() = when (AppLanguage.resolved) {
            "zh" -> GridLabels(
                "本周", "上周", "下周", "日", "周", "月", "暂无计划", "早餐", "午餐", "晚餐", "加餐",
                "添加", "食谱", "选择一个食谱", "备注", "添加备注", "写点什么", "移除",
                noteCounter = { "$it/${MealPlanNoteContent.MAX_TEXT_LENGTH}" },
                monthPlanned = { "$it 项" },
                monthStats = { days, meals -> "本月 $days 天已计划，共 $meals 项" },
            )
            "zh-Hant" -> GridLabels(
                "本週", "上週", "下週", "日", "週", "月", "暫無計畫", "早餐", "午餐", "晚餐", "點心",
                "新增", "食譜", "選擇一個食譜", "備註", "新增備註", "寫點什麼", "移除",
                noteCounter = { "$it/${MealPlanNoteContent.MAX_TEXT_LENGTH}" },
                monthPlanned = { "$it 項" },
                monthStats = { days, meals -> "本月 $days 天已計畫，共 $meals 項" },
            )
            else -> GridLabels(
                "This Week", "Last Week", "Next Week", "Day", "Week", "Month", "Nothing planned", "Breakfast", "Lunch", "Dinner", "Snack",
                "Add", "Recipe", "Choose a recipe", "Note", "Add Note", "Write a note", "Remove",
                noteCounter = { "$it/${MealPlanNoteContent.MAX_TEXT_LENGTH}" },
                monthPlanned = { "$it planned" },
                monthStats = { days, meals -> "$meals planned on $days days this month" },
            )
        }

    val toolbar: MealPlanToolbarLabels
        get() = when (AppLanguage.resolved) {
            "zh" -> MealPlanToolbarLabels("今天", "本周", "下周")
            "zh-Hant" -> MealPlanToolbarLabels("今天", "本週", "下週")
            else -> MealPlanToolbarLabels("Today", "This Week", "Next Week")
        }
}
