/*
 * Keeps two display switches in private SharedPreferences and mirrors each one in a StateFlow, so
 * observers see changes at once. Both flows are seeded from storage when the single shared
 * instance is built. Each setter writes storage first and then updates the flow.
 */
package com.example.pullit.data

import android.content.Context
import android.content.SharedPreferences

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class DisplayPreferences private constructor(
    private val prefs: SharedPreferences,
) {
    /**
     * The flow defaults to false when the key has never been written. Storage is read only here,
     * so later writes to these keys that bypass the setters never reach the flow.
     */
    private val _compactRecipeList = MutableStateFlow(prefs.getBoolean(COMPACT_RECIPE_LIST_KEY, false))
    val compactRecipeList: StateFlow<Boolean> = _compactRecipeList.asStateFlow()

    private val _showNutritionInformation = MutableStateFlow(prefs.getBoolean(SHOW_NUTRITION_INFORMATION_KEY, true))
    val showNutritionInformation: StateFlow<Boolean> = _showNutritionInformation.asStateFlow()

    fun setCompactRecipeList(value: Boolean) {
        // apply() persists in the background while the flow changes immediately, so observers can
        // see the new value before it reaches disk.
        prefs.edit().putBoolean(COMPACT_RECIPE_LIST_KEY, value).apply()
        _compactRecipeList.value = value
    }

    fun setShowNutritionInformation(value: Boolean) {
        prefs.edit().putBoolean(SHOW_NUTRITION_INFORMATION_KEY, value).apply()
        _showNutritionInformation.value = value
    }

    companion object {
        const val COMPACT_RECIPE_LIST_KEY = "compactRecipeList"
        const val SHOW_NUTRITION_INFORMATION_KEY = "showNutritionInformation"

        @Volatile
        private var instance: DisplayPreferences? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * the second check under the lock keeps two threads from building two instances. The
         * application context keeps no Activity alive.
         */
        fun getInstance(context: Context): DisplayPreferences {
            return instance ?: synchronized(this) {
                instance ?: DisplayPreferences(
                    context.applicationContext.getSharedPreferences("pullit_settings", Context.MODE_PRIVATE)
                ).also { instance = it }
            }
        }
    }
}
