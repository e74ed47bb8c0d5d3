/*
 * Renders a recipe as a portrait share image 1080 pixels wide, with a cover, title, description,
 * meta line, ingredients and a footer holding a logo, brand text and a QR code.
 * buildShareCardBitmap decodes the ingredient JSON, loads the cover on the IO dispatcher, then
 * draws on the Default dispatcher. drawShareCard works in two passes. First it builds every text
 * layout and adds up the block heights in h, then it allocates a bitmap of that height and draws
 * the same blocks in the same order while advancing y. Both passes must use the same blocks and
 * spacing, or content is clipped or blank space is left at the bottom.
 */
package com.example.pullit.ui.recipes

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.StaticLayout
import android.text.TextPaint

import com.example.pullit.R
import com.example.pullit.data.model.Ingredient
import com.example.pullit.data.model.Recipe
import com.example.pullit.util.QrCodeGenerator
import com.example.pullit.util.RecipeLinkBuilder

import java.net.URL

import kotlin.math.max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

private val json = Json { ignoreUnknownKeys = true }

/**
 * 把一道菜渲成一张竖版分享海报（封面+标题+描述+元信息+食材+页脚），返回 Bitmap。
 * 封面在 IO 线程加载（本地文件 / 远程 URL），画图在 Default 线程。
 */
suspend fun buildShareCardBitmap(context: Context, recipe: Recipe): Bitmap {
    // A null or malformed ingredientsJson becomes an empty list instead of failing, so the card
    // shows only the heading and no rows.
    val ingredients: List<Ingredient> = recipe.ingredientsJson
        ?.let { runCatching { json.decodeFromString(ListSerializer(Ingredient.serializer()), it) }.getOrNull() }
        .orEmpty()
    val cover = withContext(Dispatchers.IO) { loadCoverBitmap(recipe) }
    return withContext(Dispatchers.Default) { drawShareCard(context, recipe, ingredients, cover) }
}

private fun loadCoverBitmap(recipe: Recipe): Bitmap? {
    // The local file wins. decodeFile yields null for a missing or unreadable file, and the code
    // then falls through to the remote URL.
    val local = recipe.coverImagePath?.let { runCatching { BitmapFactory.decodeFile(it) }.getOrNull() }
    if (local != null) return local
    // This is a blocking network read, which is why the caller runs it on IO. Any fetch or decode
    // failure gives null, and the card is drawn without a cover.
    return recipe.imageUrl?.let { url ->
        runCatching { URL(url).openStream().use { s -> BitmapFactory.decodeStream(s) } }.getOrNull()
    }
}

private fun drawShareCard(
    context: Context,
    recipe: Recipe,
    ingredients: List<Ingredient>,
    cover: Bitmap?,
): Bitmap {
    val w = 1080
    val pad = 64f
    // The content width is 1080 - 2 × 64 = 952 pixels, which is the default wrap width for every
    // layout.
    val cw = (w - pad * 2f).toInt()
    val gap = 28f
    val textColor = 0xFF1A1A1A.toInt()
    val secColor = 0xFF888888.toInt()
    val lineColor = 0xFFE8E8E8.toInt()
    val cardBg = 0xFFFFFFFF.toInt()

    fun tp(c: Int, sp: Float, bold: Boolean = false) =
        TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = c; textSize = sp
            if (bold) typeface = Typeface.DEFAULT_BOLD
        }
    fun sl(text: String, p: TextPaint, maxW: Int = cw) =
        StaticLayout.Builder.obtain(text, 0, text.length, p, maxW).build()

    // ---- 各区块 ----
    val titlePaint = tp(textColor, 66f, bold = true)
    val descPaint = tp(secColor, 38f)
    val metaPaint = tp(secColor, 33f)
    val ingHeadPaint = tp(textColor, 44f, bold = true)
    val ingPaint = tp(textColor, 36f)
    val ingAmountPaint = tp(secColor, 36f)
    val footerBrandPaint = tp(textColor, 48f, bold = true)

    // The cover fills a 4:3 band that is 810 pixels high. With no cover the band is zero and the
    // text starts at pad.
    val coverH = if (cover != null) w * 3f / 4f else 0f
    var h = coverH + pad

    val titleL = sl(recipe.title, titlePaint); h += titleL.height + gap
    val descL = recipe.desc?.takeIf { it.isNotBlank() }?.let { sl(it, descPaint) }
    descL?.let { h += it.height + gap }

    val parts = mutableListOf<String>()
    recipe.cookTime?.takeIf { it.isNotBlank() }?.let { parts += "⏱ $it" }
    recipe.calories?.takeIf { it.isNotBlank() }?.let { parts += "🔥 $it" }
    // Servings are always appended, so the meta line is never empty.
    parts += "👤 ${recipe.servings}份"
    val metaL = sl(parts.joinToString("   "), metaPaint); h += metaL.height + gap * 1.2f

    val linePaint = Paint().apply { color = lineColor; strokeWidth = 2f }
    h += linePaint.strokeWidth + gap

    val ingHeadL = sl("食材", ingHeadPaint); h += ingHeadL.height + gap
    // Only the first five ingredients get rows. With eight ingredients, five rows are followed by
    // a "… +3" line.
    val shown = ingredients.take(5)
    // Names wrap at 65% of the content width (618 px), leaving the right side for the amount,
    // which is drawn separately.
    val ingLayouts = shown.map { sl("• ${it.name}", ingPaint, (cw * 0.65f).toInt()) to it.amount }
    ingLayouts.forEach { (l, _) -> h += l.height + 12f }
    if (ingredients.size > shown.size) h += sl("… +${ingredients.size - shown.size}", metaPaint).height + 12f
    h += gap

    h += linePaint.strokeWidth + gap
    val footerH = 240f
    h += footerH + pad

    // ---- draw ----
    val bitmap = Bitmap.createBitmap(w, h.toInt().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawColor(cardBg)
    var y = 0f
    val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { isFilterBitmap = true }

    if (cover != null && coverH > 0f) {
        val scaleX = w / cover.width.toFloat()
        val scaleY = coverH / cover.height.toFloat()
        // Taking the larger scale makes the cover fill the band and crop the overflow evenly. For
        // a 1000×1000 cover the scale is 1.08 and drawH is 1080, so 125 source pixels are cut from
        // the top and bottom, giving source rect (0,125,1000,875).
        val scale = max(scaleX, scaleY)
        val drawW = cover.width * scale; val drawH = cover.height * scale
        val srcRect = Rect(
            ((drawW - w) / 2f / scale).toInt().coerceAtLeast(0),
            ((drawH - coverH) / 2f / scale).toInt().coerceAtLeast(0),
            (cover.width - (drawW - w) / 2f / scale).toInt().coerceAtMost(cover.width),
            (cover.height - (drawH - coverH) / 2f / scale).toInt().coerceAtMost(cover.height),
        )
        canvas.drawBitmap(cover, srcRect, Rect(0, 0, w, coverH.toInt()), bitmapPaint)
        y = coverH
    }
    y += pad
    // StaticLayout draws at the origin, so the canvas is moved to (x, y). save/restore stops the
    // translations from adding up.
    fun drawLayout(l: StaticLayout, x: Float = pad) {
        canvas.save(); canvas.translate(x, y); l.draw(canvas); canvas.restore()
    }
    drawLayout(titleL); y += titleL.height + gap
    descL?.let { drawLayout(it); y += it.height + gap }
    drawLayout(metaL); y += metaL.height + gap * 1.2f
    canvas.drawLine(pad, y, w - pad, y, linePaint); y += linePaint.strokeWidth + gap
    drawLayout(ingHeadL); y += ingHeadL.height + gap
    ingLayouts.forEach { (l, amt) ->
        drawLayout(l)
        if (amt.isNotBlank()) {
            // The amount is right-aligned to the content edge. Its baseline sits three quarters
            // down the name layout, so for a wrapped name it lands near the lower lines.
            canvas.drawText(amt, w - pad - ingAmountPaint.measureText(amt), y + l.height * 0.75f, ingAmountPaint)
        }
        y += l.height + 12f
    }
    if (ingredients.size > shown.size) {
        // Uses the same text and paint as the measuring pass, so its height matches what was
        // reserved.
        val moreL = sl("… +${ingredients.size - shown.size}", metaPaint)
        drawLayout(moreL); y += moreL.height + 12f
    }
    y += gap
    canvas.drawLine(pad, y, w - pad, y, linePaint); y += linePaint.strokeWidth + gap

    // 页脚：左侧 app logo + "谱提"，右侧 QR。
    val footerTop = y
    val logoWh = 120f
    // If the logo cannot be decoded, the image is skipped, but the brand text keeps its offset.
    val rawLogo = runCatching { BitmapFactory.decodeResource(context.resources, R.drawable.logo) }.getOrNull()
    if (rawLogo != null) {
        val logoDst = RectF(pad, footerTop + (footerH - logoWh) / 2f,
            pad + logoWh, footerTop + (footerH + logoWh) / 2f)
        canvas.drawBitmap(rawLogo, Rect(0, 0, rawLogo.width, rawLogo.height), logoDst, bitmapPaint)
    }
    // Moving the baseline down by a third of the text size roughly centres the text in the
    // 240-pixel footer.
    canvas.drawText("谱提", pad + logoWh + 24f, footerTop + footerH / 2f + footerBrandPaint.textSize / 3f, footerBrandPaint)
    // QR 指向这道菜的详情链接，拿不到时退回应用商店页。
    val qrSize = 200
    val deepLink = RecipeLinkBuilder.detailUrl(recipe.id)
    // Used when detailUrl returns null.
    val qrPayload = deepLink ?: "https://play.google.com/store/apps/details?id=com.example.pullit"
    val qr = runCatching { QrCodeGenerator.generate(qrPayload, qrSize) }.getOrNull()
    if (qr != null) {
        val qrLeft = w - pad - qrSize
        // The 200-pixel QR is centred vertically, starting 20 pixels below footerTop. If
        // generation fails, the card is returned without it.
        canvas.drawBitmap(qr, null, RectF(qrLeft, footerTop + (footerH - qrSize) / 2f,
            qrLeft + qrSize, footerTop + (footerH + qrSize) / 2f), bitmapPaint)
    }
    return bitmap
}
