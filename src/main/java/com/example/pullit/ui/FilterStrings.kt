package com.example.pullit.ui

/** Labels of the recipe filter sheet: the cook-time and calorie bands and the sheet's sections. */
data class FilterStrings(
    val any: String,
    val under15: String,
    val under30: String,
    val under1h: String,
    val over1h: String,
    val under300: String,
    val under500: String,
    val under800: String,
    val over800: String,
    val cookTime: String,
    val calories: String,
    val tags: String,
    val sort: String,
    val clearAll: String,
)
