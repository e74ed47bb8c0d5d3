/*
 * Fetches an image over HTTP on the IO dispatcher and re-encodes it as JPEG at falling quality
 * until it fits a byte limit. Any exception or non-2xx status yields null.
 */
package com.example.pullit.service

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ImageDownloadService {

    suspend fun downloadAndCompress(urlString: String, maxBytes: Int = 1_048_576): ByteArray? =
        withContext(Dispatchers.IO) {
            try {
                val url = URL(urlString)
                val conn = (url.openConnection() as HttpURLConnection).apply {
                    connectTimeout = 15_000
                    readTimeout = 15_000
                }
                try {
                    val code = conn.responseCode
                    // A non-2xx status returns null before the body is read, and the finally block
                    // still disconnects.
                    if (code !in 200..299) return@withContext null
                    val data = conn.inputStream.readBytes()
                    compress(data, maxBytes)
                } finally {
                    conn.disconnect()
                }
            } catch (e: Exception) {
                null
            }
        }

    fun compress(data: ByteArray, maxBytes: Int): ByteArray {
        // Bytes that don't decode as a bitmap are returned unchanged, even when they exceed
        // maxBytes.
        val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size) ?: return data
        var quality = 80
        var result: ByteArray
        do {
            val bos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos)
            result = bos.toByteArray()
            // Quality tries 80, 70 and so on down to 20; after 20 it drops to 10 and the loop
            // stops, so the result can still exceed maxBytes.
            quality -= 10
        } while (result.size > maxBytes && quality > 10)
        return result
    }
}
