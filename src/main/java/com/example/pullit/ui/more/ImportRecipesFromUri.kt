/*
 * Reads the whole file behind a content URI into memory, passes the bytes to the view model's
 * recipe import, and reports the outcome in a short toast.
 */
package com.example.pullit.ui.more

import android.content.Context
import android.net.Uri
import android.widget.Toast
import com.example.pullit.ui.AppStrings
import com.example.pullit.viewmodel.RecipeListViewModel

suspend fun importRecipesFromUri(
    context: Context,
    uri: Uri,
    viewModel: RecipeListViewModel,
    strings: AppStrings
) {
    // Any exception lands in the failure branch, including a null stream or a failing import.
    // getOrThrow below cannot throw, because success is checked first.
    val result = runCatching {
        val input = context.contentResolver.openInputStream(uri)
            ?: error("Could not open file")
        val bytes = input.use { it.readBytes() }
        viewModel.importRecipesFromBytes(bytes)
    }
    val message = if (result.isSuccess) {
        strings.importRecipesSuccess(result.getOrThrow())
    } else {
        strings.importErrors.importFailed
    }

    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}
