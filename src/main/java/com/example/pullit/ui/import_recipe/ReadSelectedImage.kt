/*
 * Reads all the content behind uri into memory, then stores it in the shared state on the main
 * thread.
 */
package com.example.pullit.ui.import_recipe

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun readSelectedImage(
    context: Context,
    uri: Uri,
    selectedImageBytes: MutableState<ByteArray?>,
) {
    // Null when the resolver returns no stream; use closes the stream.
    val bytes: ByteArray? = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
    withContext(Dispatchers.Main) {
        selectedImageBytes.value = bytes
    }
}
