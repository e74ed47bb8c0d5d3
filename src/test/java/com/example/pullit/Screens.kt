/*
 * Renders an activity into a Bitmap with draw and writes a Bitmap as a PNG file with save; the
 * tests pass draw's result to save.
 */
package com.example.pullit

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import java.io.FileOutputStream

object Screens {
    /** Draws the activity's decor view into a Bitmap; with @GraphicsMode(NATIVE) this renders real pixels. */
    fun draw(activity: Activity): Bitmap {
        val view = activity.window.decorView
        val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bmp))
        return bmp
    }

    fun save(bmp: Bitmap, path: String): File {
        // mkdirs creates any missing directories; parentFile!! requires the path to name a parent.
        val out = File(path).apply { parentFile!!.mkdirs() }
        FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${out.absolutePath} ${bmp.width}x${bmp.height}")
        return out
    }
}
