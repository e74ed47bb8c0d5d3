/*
 * Turns content URIs into image bytes for two Compose states: load reads each URI, then
 * ImportSheetMultiImagePickerSelection writes the results.
 */
package com.example.pullit.ui.import_recipe

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads the picked images' bytes, skipping unreadable ones, then swaps them into state on the Main dispatcher. */
internal class ImportSheetMultiImagePickerLoader(
    private val context: Context,
    private val capped: List<Uri>,
    private val selectedImagesBytes: MutableState<List<ByteArray>>,
    private val selectedImageBytes: MutableState<ByteArray?>,
) {
    suspend fun load() {
        // Exceptions and null streams both give null, so that URI is dropped while the rest keep
        // capped order.
        val all = capped.mapNotNull { uri ->
            runCatching { context.contentResolver.openInputStream(uri)?.use { it.readBytes() } }
                .getOrNull()
        }
        // State changes only after every read.
        withContext(Dispatchers.Main) {
            ImportSheetMultiImagePickerSelection(all, selectedImagesBytes, selectedImageBytes).update()
        }
    }
}
