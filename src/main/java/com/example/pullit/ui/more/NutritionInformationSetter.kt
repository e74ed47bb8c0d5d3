/*
 * Acts as a Boolean callback that stores each toggle value as the show-nutrition-information
 * display preference.
 */
package com.example.pullit.ui.more

import com.example.pullit.data.DisplayPreferences

internal class NutritionInformationSetter(
    private val preferences: DisplayPreferences
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        preferences.setShowNutritionInformation(enabled)
    }
}
