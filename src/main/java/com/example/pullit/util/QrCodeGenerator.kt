/*
 * Encodes text as a QR code with ZXing and copies its cell matrix into an ARGB bitmap, one pixel
 * per cell.
 */
package com.example.pullit.util

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/** Draws a QR code of [text] as a square black-on-white bitmap of [size] pixels. */
object QrCodeGenerator {
    fun generate(text: String, size: Int): Bitmap? {
        // Empty text or a non-positive size gives null rather than a bitmap.
        if (text.isEmpty() || size <= 0) return null
        // The hints keep a one-module quiet zone and encode the text as UTF-8.
        val matrix = QRCodeWriter().encode(
            text,
            BarcodeFormat.QR_CODE,
            size,
            size,
            mapOf(EncodeHintType.MARGIN to 1, EncodeHintType.CHARACTER_SET to "UTF-8"),
        )
        // Row-major fill: index i is column i % width, row i / width; with width 200, i = 450 is
        // column 50, row 2.
        val pixels = IntArray(matrix.width * matrix.height) { i ->
            if (matrix.get(i % matrix.width, i / matrix.width)) Color.BLACK else Color.WHITE
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }
}
