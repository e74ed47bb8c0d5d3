/*
 * Writes already-prepared export bytes to a chosen document URI. It then shows a toast with either
 * the recipe count or a failure message.
 */
package com.example.pullit.ui.more

import android.content.Context
import android.net.Uri
import android.widget.Toast

import androidx.compose.runtime.State

import com.example.pullit.data.model.Recipe
import com.example.pullit.ui.AppStrings

import kotlin.io.use

internal class ExportFileWriter(
    private val context: Context,
    private val strings: AppStrings,
    private val uri: Uri,
    private val bytes: ByteArray,
    private val recipes: State<List<Recipe>>
) {
    operator fun invoke() {
        // A missing output stream or a thrown error reports failure
        val success = runCatching {
            // openOutputStream may return null, which becomes false through the elvis operator;
            // use closes the stream even when write throws.
            context.contentResolver.openOutputStream(uri)?.use { stream ->
                stream.write(bytes)
                true
            } ?: false
        }.getOrDefault(false)
        Toast.makeText(
            context,
            if (success) strings.exportRecipesSuccess(recipes.value.size) else strings.exportFailed,
            Toast.LENGTH_SHORT
        ).show()
    }
}
