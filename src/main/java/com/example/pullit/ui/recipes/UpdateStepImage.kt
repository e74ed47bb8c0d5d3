/*
 * Copies the picked image on the IO dispatcher, then appends the saved result, or the URI string
 * when copying returns null, to the step at index.
 */
package com.example.pullit.ui.recipes

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.example.pullit.data.model.Step

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun updateStepImage(
    context: Context,
    uri: Uri,
    steps: MutableState<List<Step>>,
    index: Int,
    step: Step
) {
    val saved = withContext(Dispatchers.IO) {
        copyImageToInternal(context, uri)
    } ?: uri.toString()
    // A new list is assigned so the state change is observed.
    val stepsList = steps.value.toMutableList()
    stepsList[index] = step.copy(imageUrls = step.imageUrls + saved)
    steps.value = stepsList
}
