package com.example.pullit.ui.more

import com.example.pullit.data.DisplayPreferences

/**
 * Function object that passes each toggle value unchanged to setShowNutritionInformation.
 */
internal class NutritionInformationSetter(
    private val receiver: DisplayPreferences
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        receiver.setShowNutritionInformation(enabled)
    }
}
