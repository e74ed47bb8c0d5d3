/*
 * Shares a grocery list as an image from a coroutine. The card is rendered on Default and written
 * as PNG to a fixed cache file on IO. The file is then exposed through the app's FileProvider
 * authority and offered in a system chooser with a read grant, and each call overwrites the
 * previous image.
 */
package com.example.pullit.ui.mealplan

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun shareGroceryImage(context: Context, data: GroceryShareData) {
    // Sharing is best-effort: any failure silently aborts it.
    try {
        val bitmap = withContext(Dispatchers.Default) {
            GroceryShareCardRenderer.render(context, data)
        }
        val file = File(context.cacheDir, "share_grocery.png")
        withContext(Dispatchers.IO) {
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }
        }
        try {
            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file,
            )
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "image/png"
                putExtra(Intent.EXTRA_STREAM, uri)
                // Without this grant the receiving app cannot read the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(Intent.createChooser(intent, GroceryShareCopy.shareImage))
        } catch (e: Exception) {
        }
    } catch (e: Exception) {
    }
}
