/*
 * Three view granularities for the meal plan: day, week, month.
 */
package com.example.pullit.ui.mealplan

internal enum class CalendarMode { DAY, WEEK, MONTH }
