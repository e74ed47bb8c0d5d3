/*
 * Starts a recipe export by asking the view model for the archive bytes. If there are none, it
 * shows a toast and stops. Otherwise it stores the bytes in shared state and launches the save
 * launcher with a suggested timestamped file name.
 */
package com.example.pullit.ui.more

import android.content.Context
import android.net.Uri
import android.widget.Toast

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

import com.example.pullit.ui.AppStrings
import com.example.pullit.viewmodel.RecipeListViewModel

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class ExportRecipesTask(
    private val viewModel: RecipeListViewModel,
    private val context: Context,
    private val strings: AppStrings,
    private val exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val pendingExportBytes: MutableState<ByteArray?>
) {
    suspend fun run() {
        val bytes = viewModel.exportAllRecipes()
        if (bytes.isEmpty()) {
            Toast.makeText(context, strings.noRecipesToExport, Toast.LENGTH_SHORT).show()
        } else {
            // The bytes are stored before launching because the launcher's result arrives later,
            // and whoever handles it needs these bytes.
            pendingExportBytes.value = bytes
            // A fixed Locale.US keeps the timestamp digits in one form whatever the device locale.
            val timestamp = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US)
                .format(Date())
            exportLauncher.launch("pullit-recipes-$timestamp.pullitrecipe.zip")
        }
    }
}
