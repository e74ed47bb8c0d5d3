package com.example.pullit.ui.import_recipe

import androidx.compose.runtime.MutableState

/** Stores the picked images' bytes and selects the first one; run on the Main dispatcher. */
internal class ImportSheetMultiImagePickerSelection(
    private val all: List<ByteArray>,
    private val selectedImagesBytes: MutableState<List<ByteArray>>,
    private val selectedImageBytes: MutableState<ByteArray?>,
) {
    /**
     * Both values are replaced together, so an empty list also clears the single selection to
     * null.
     */
    fun update() {
        selectedImagesBytes.value = all
        selectedImageBytes.value = all.firstOrNull()
    }
}
