package com.example.pullit.ui.recipes

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveSelectedImage(
    context: Context,
    selectedUri: Uri,
    imageUrlState: MutableState<String>
) {
    // The copy runs on the IO dispatcher, and the state is written back on the caller's context
    // once it returns.
    val internalPath = withContext(Dispatchers.IO) {
        copyImageToInternal(context, selectedUri)
    }
    // Fall back to the picked URI when the image could not be copied
    imageUrlState.value = internalPath ?: selectedUri.toString()
}
