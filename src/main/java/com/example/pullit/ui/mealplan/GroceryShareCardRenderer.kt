/*
 * Draws a grocery share's plain text onto a white bitmap for sharing as an image. The text is
 * wrapped to 936 px, which is 1080 minus two 72 px margins. The bitmap's height is the laid-out
 * text height plus both margins, and the layout is drawn offset by the margin.
 */
package com.example.pullit.ui.mealplan

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.StaticLayout
import android.text.TextPaint

object GroceryShareCardRenderer {
    fun render(context: Context, data: GroceryShareData): Bitmap {
        val text = GroceryShareFormatter.plainText(data)
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(0x1A, 0x1A, 0x1A)
            textSize = 40f
            typeface = Typeface.DEFAULT
        }
        val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, WIDTH - PADDING * 2)
            .setIncludePad(true)
            .build()
        val bitmap = Bitmap.createBitmap(
            WIDTH,
            (layout.height + PADDING * 2).coerceAtLeast(1),
            Bitmap.Config.ARGB_8888,
        )
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        // save and restore bracket the translate so the offset applies only to this layout draw.
        canvas.save()
        canvas.translate(PADDING.toFloat(), PADDING.toFloat())
        layout.draw(canvas)
        canvas.restore()
        return bitmap
    }

    private const val WIDTH = 1080
    private const val PADDING = 72
}
