/*
 * Renders a fixed 1080×1350 lyrics card onto a bitmap and hands selected lyrics to
 * LyricsShareActivity for preview. generateCard is the only renderer entry point and layers its
 * output in a fixed order: rounded clip, then background, then centred lyrics, then the footer
 * card, each drawn over the previous. The background comes from one of four style painters, or
 * from caller-supplied gradient colours that take precedence. The lyrics step shrinks its font
 * until the wrapped text fits the space above the footer. wrapText, truncateText and
 * getRoundedBitmap are helpers for the lyrics and footer steps.
 */
package com.prironia.app.dtfix.player

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface

/**
 * Helper to generate stunning lyrics share images and share them.
 * Renders a Canvas-based image with a styled background,
 * lyrics text and a DoTube branding footer.
 */
object LyricsShareHelper {

    private const val TAG = "LyricsShareHelper"
    private const val IMG_WIDTH = 1080
    private const val IMG_HEIGHT = 1350  // 4:5 portrait

    // Theme colors
    private const val COLOR_ACCENT = 0xFFFF4444.toInt()
    private const val COLOR_WHITE = 0xFFFFFFFF.toInt()
    private const val COLOR_BLACK_60 = 0x99000000.toInt()
    private const val COLOR_BLACK_30 = 0x4D000000.toInt()

    private const val COLOR_WHITE_70 = 0xB3FFFFFF.toInt()
    private const val COLOR_WHITE_15 = 0x26FFFFFF.toInt()
    private const val COLOR_WHITE_40 = 0x66FFFFFF.toInt()
    private const val COLOR_WHITE_10 = 0x1AFFFFFF.toInt()

    // Corner radius for the card
    private const val CARD_CORNER = 56f

    /**
     * Generate a shareable lyrics card as a Bitmap.
     *
     * @param style 0=Vibrant, 1=Blur, 2=Solid, 3=Retro
     * @param gradientColors If set, use these colors for a custom gradient background
     */
    fun generateCard(
        lines: List<String>,
        songTitle: String,
        artistName: String,
        coverArt: Bitmap?,
        style: Int = LyricsShareActivity.STYLE_VIBRANT,
        fontIndex: Int = 0,
        showThumbnail: Boolean = true,
        showLogo: Boolean = true,
        thumbnailSize: Int = 1,
        gradientColors: IntArray? = null
    ): Bitmap {
        // ARGB_8888 keeps an alpha channel, so pixels outside the rounded clip stay transparent
        // rather than black.
        val bitmap = Bitmap.createBitmap(IMG_WIDTH, IMG_HEIGHT, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // Clip to rounded corners
        val clipPath = Path().apply {
            addRoundRect(RectF(0f, 0f, IMG_WIDTH.toFloat(), IMG_HEIGHT.toFloat()),
                CARD_CORNER, CARD_CORNER, Path.Direction.CW)
        }
        // The clip must be set before any drawing so every later layer, including full-canvas
        // rects, is cut to the 56px rounded corners.
        canvas.clipPath(clipPath)

        // Drawing order sets the stacking: the background goes first so the lyrics and footer
        // painted afterwards sit on top of it.
        drawBackground(canvas, coverArt, style, gradientColors)

        // Font face for lyrics
        val lyricsTypeface = when (fontIndex) {
            1 -> Typeface.DEFAULT_BOLD
            2 -> Typeface.create("sans-serif-light", Typeface.NORMAL)
            3 -> Typeface.SERIF
            4 -> Typeface.MONOSPACE
            else -> Typeface.DEFAULT
        }
        drawLyricsContent(canvas, lines, lyricsTypeface)
        drawFooter(canvas, songTitle, artistName, coverArt, showThumbnail, showLogo, thumbnailSize)

        return bitmap
    }

    /**
     * Start LyricsShareActivity for previewing/editing before sharing.
     */
    fun shareSelectedLyrics(
        context: Context,
        selectedLines: List<String>,
        songTitle: String,
        artistName: String,
        coverArt: Bitmap?,
        videoId: String
    ) {
        // Only forwards the arguments; the card itself is rendered later through generateCard.
        LyricsShareActivity.launch(context, selectedLines, songTitle, artistName, coverArt, videoId)
    }

    // ─── Background ────────────────────────────────────────────────

    private fun drawBackground(canvas: Canvas, coverArt: Bitmap?, style: Int, gradientColors: IntArray? = null) {
        // Custom gradient overrides everything
        if (gradientColors != null) {
            // Draw cover art as base if available
            if (coverArt != null) {
                // The cover is stretched to exactly 1080×1350 without keeping its aspect ratio; if
                // scaling throws, the cover is skipped and only the gradient is drawn.
                try {
                    val scaled = Bitmap.createScaledBitmap(coverArt, IMG_WIDTH, IMG_HEIGHT, true)
                    canvas.drawBitmap(scaled, 0f, 0f, null)
                } catch (_: Exception) {}
            }
            val gradPaint = Paint().apply {
                // With null positions the colours are spaced evenly along the top-left to
                // bottom-right diagonal; Android's LinearGradient requires at least two colours
                // here.
                shader = LinearGradient(
                    0f, 0f, IMG_WIDTH.toFloat(), IMG_HEIGHT.toFloat(),
                    gradientColors, null, Shader.TileMode.CLAMP
                )
                // alpha 220 of 255 overrides the colours' own alpha, letting the cover drawn
                // beneath show faintly.
                alpha = 220 // slightly transparent so cover art peeks through
            }
            canvas.drawRect(0f, 0f, IMG_WIDTH.toFloat(), IMG_HEIGHT.toFloat(), gradPaint)
            // Returning here means the style argument is ignored whenever gradientColors is
            // non-null.
            return
        }

        // Unknown style values fall through to the vibrant look, the same as STYLE_VIBRANT.
        when (style) {
            LyricsShareActivity.STYLE_VIBRANT -> drawVibrant(canvas, coverArt)
            LyricsShareActivity.STYLE_BLUR -> drawBlur(canvas, coverArt)
            LyricsShareActivity.STYLE_SOLID -> drawSolid(canvas)
            LyricsShareActivity.STYLE_RETRO -> drawRetro(canvas, coverArt)
            else -> drawVibrant(canvas, coverArt)
        }
    }

    /**
     * Three layers in order: the stretched cover (if any), a semi-transparent diagonal gradient,
     * then a uniform dark wash that further lowers contrast behind the white text.
     */
    private fun drawVibrant(canvas: Canvas, coverArt: Bitmap?) {
        if (coverArt != null) {
            try {
                val scaled = Bitmap.createScaledBitmap(coverArt, IMG_WIDTH, IMG_HEIGHT, true)
                canvas.drawBitmap(scaled, 0f, 0f, null)
            } catch (_: Exception) {}
        }
        val gradPaint = Paint().apply {
            shader = LinearGradient(
                0f, 0f, IMG_WIDTH.toFloat(), IMG_HEIGHT.toFloat(),
                intArrayOf(0xCCCC2222.toInt(), 0xCC7A1111.toInt(), 0xE60A0A14.toInt()),
                floatArrayOf(0f, 0.45f, 1f),
                Shader.TileMode.CLAMP
            )
        }
        canvas.drawRect(0f, 0f, IMG_WIDTH.toFloat(), IMG_HEIGHT.toFloat(), gradPaint)
        canvas.drawRect(0f, 0f, IMG_WIDTH.toFloat(), IMG_HEIGHT.toFloat(), Paint().apply { color = 0x4D000000 })
    }

    private fun drawBlur(canvas: Canvas, coverArt: Bitmap?) {
        if (coverArt != null) {
            try {
                // Shrinking to 32×40 keeps the card's 4:5 ratio (1080/32 = 1350/40 = 33.75);
                // scaling that back up with filtering smears the pixels into a cheap blur.
                val tiny = Bitmap.createScaledBitmap(coverArt, 32, 40, true)
                val blurred = Bitmap.createScaledBitmap(tiny, IMG_WIDTH, IMG_HEIGHT, true)
                canvas.drawBitmap(blurred, 0f, 0f, null)
            } catch (_: Exception) {
                // A failed scale falls back to the same flat fill used when no cover is given, so
                // this style always has an opaque base.
                canvas.drawRect(0f, 0f, IMG_WIDTH.toFloat(), IMG_HEIGHT.toFloat(), Paint().apply { color = 0xFF1A1A2E.toInt() })
            }
        } else {
            canvas.drawRect(0f, 0f, IMG_WIDTH.toFloat(), IMG_HEIGHT.toFloat(), Paint().apply { color = 0xFF1A1A2E.toInt() })
        }
        // The dark overlay is drawn in every branch, so text contrast does not depend on whether a
        // cover was available.
        canvas.drawRect(0f, 0f, IMG_WIDTH.toFloat(), IMG_HEIGHT.toFloat(), Paint().apply { color = 0x99000000.toInt() })
    }

    /**
     * Ignores cover art entirely: an opaque fill, then a radial glow centred on the top-left
     * corner.
     */
    private fun drawSolid(canvas: Canvas) {
        canvas.drawRect(0f, 0f, IMG_WIDTH.toFloat(), IMG_HEIGHT.toFloat(), Paint().apply { color = 0xFF0D0D1A.toInt() })
        val accentPaint = Paint().apply {
            // Radius 756px is 70% of the 1080px width; beyond it CLAMP holds the transparent end
            // colour, so the glow fades out toward the rest of the card.
            shader = RadialGradient(
                0f, 0f, 756f,
                intArrayOf(0x33FF4444, 0),
                null, Shader.TileMode.CLAMP
            )
        }
        canvas.drawRect(0f, 0f, IMG_WIDTH.toFloat(), IMG_HEIGHT.toFloat(), accentPaint)
    }

    /**
     * Unlike the vibrant style, no dark wash follows the gradient, so this is the lightest
     * background.
     */
    private fun drawRetro(canvas: Canvas, coverArt: Bitmap?) {
        if (coverArt != null) {
            try {
                val scaled = Bitmap.createScaledBitmap(coverArt, IMG_WIDTH, IMG_HEIGHT, true)
                canvas.drawBitmap(scaled, 0f, 0f, null)
            } catch (_: Exception) {}
        }
        val gradPaint = Paint().apply {
            shader = LinearGradient(
                0f, 0f, IMG_WIDTH.toFloat(), IMG_HEIGHT.toFloat(),
                intArrayOf(0xDDFF9A9E.toInt(), 0xDDFCB69F.toInt(), 0xDDFFECD2.toInt()),
                floatArrayOf(0f, 0.5f, 1f),
                Shader.TileMode.CLAMP
            )
        }
        canvas.drawRect(0f, 0f, IMG_WIDTH.toFloat(), IMG_HEIGHT.toFloat(), gradPaint)
    }

    // ─── Lyrics ────────────────────────────────────────────────────

    private fun drawLyricsContent(canvas: Canvas, lines: List<String>, typeface: Typeface = Typeface.DEFAULT) {
        // With no lines nothing is drawn, leaving the background and footer only.
        if (lines.isEmpty()) return

        // Calculate optimal font size
        val footerHeight = 272f
        val topPadding = 108f
        val bottomPadding = 25f
        val availableTop = topPadding
        // The text area runs from 108 to 1350 − 272 − 25 = 1053, giving 945px of height and 1080 −
        // 140 = 940px of width.
        val availableBottom = IMG_HEIGHT - footerHeight - bottomPadding
        val availableHeight = availableBottom - availableTop
        val availableWidth = IMG_WIDTH - 140f

        // Determine font size based on line count
        val baseFontSize: Float = when {
            lines.size == 1 -> 76f
            lines.size == 2 -> 64f
            lines.size <= 4 -> 52f
            lines.size <= 6 -> 44f
            lines.size <= 8 -> 38f
            else -> 34f
        }

        // Pre-wrap lines and check if they fit
        var fontSize = baseFontSize
        var wrappedLines: List<String> = emptyList()

        // Paint factory for the lyrics text
        val makePaint = {
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = COLOR_WHITE
                this.typeface = typeface
                textAlign = Paint.Align.CENTER
                setShadowLayer(16f, 0f, 6f, 0x60000000)
            }
        }

        // Step the font size down until the wrapped text fits
        while (fontSize >= 22f) {
            val paint = makePaint().apply { this.textSize = fontSize }
            val lineHeight = fontSize * 1.55f
            wrappedLines = lines.flatMap { line ->
                when {
                    // Blank lyric lines become one empty entry, which keeps a blank row's worth of
                    // vertical space in the layout.
                    line.trim().isEmpty() -> listOf("")
                    else -> wrapText(line.trim(), paint, availableWidth)
                }
            }
            val totalTextHeight = wrappedLines.size * lineHeight
            if (totalTextHeight <= availableHeight) break
            fontSize -= 2f
        }

        // Final rendering paint (reuse the last size that fit)
        fontSize = fontSize.coerceAtLeast(22f)
        val finalPaint = makePaint().apply { this.textSize = fontSize }
        val lineHeight = fontSize * 1.55f
        val totalTextHeight = wrappedLines.size * lineHeight
        val centerY = (availableTop + availableBottom) / 2f
        // The block is centred on 580.5, the middle of the text area; adding 0.8 × fontSize moves
        // from the block's top edge down to the first baseline. Four lines at 52px give 580.5 −
        // 161.2 + 41.6 = 460.9.
        val startY = centerY - totalTextHeight / 2f + fontSize * 0.8f

        for ((index, text) in wrappedLines.withIndex()) {
            // Empty entries are skipped but still advance the index, so they show up as gaps
            // between stanzas.
            if (text.isEmpty()) continue
            canvas.drawText(text, IMG_WIDTH / 2f, startY + index * lineHeight, finalPaint)
        }
    }

    // ─── Footer ────────────────────────────────────────────────────

    private fun drawFooter(
        canvas: Canvas,
        songTitle: String,
        artistName: String,
        coverArt: Bitmap?,
        showThumbnail: Boolean = true,
        showLogo: Boolean = true,
        thumbnailSize: Int = 1, // 0=small, 1=medium, 2=large
    ) {
        // The glass card spans y 1192–1302 (110px high) and x 48–1032, inside the 272px the lyrics
        // layout keeps free.
        val footerTop = IMG_HEIGHT - 158f
        val footerBottom = IMG_HEIGHT - 48f
        val footerLeft = 48f
        val footerRight = IMG_WIDTH - 48f
        val cardRadius = 28f

        // Glass card
        val glassRect = RectF(footerLeft, footerTop, footerRight, footerBottom)
        val cardPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = COLOR_WHITE_15
        }
        canvas.drawRoundRect(glassRect, cardRadius, cardRadius, cardPaint)

        // Glass card border
        val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = COLOR_WHITE_10
            style = Paint.Style.STROKE
            strokeWidth = 2f
        }
        canvas.drawRoundRect(glassRect, cardRadius, cardRadius, borderPaint)

        // Calculate cover size based on thumbnailSize setting
        val coverSize = when (thumbnailSize) {
            0 -> 56f   // small
            2 -> 96f   // large
            else -> 72f // medium (default)
        }
        val coverPadding = 20f
        // The cover is vertically centred in the card; medium 72px gives 1192 + (110 − 72) / 2 =
        // 1211.
        val coverTop = footerTop + (footerBottom - footerTop - coverSize) / 2f

        // Cover art / placeholder (only if showThumbnail is on)
        if (showThumbnail && coverArt != null) {
            val scaledCover = Bitmap.createScaledBitmap(coverArt, coverSize.toInt(), coverSize.toInt(), true)
            val rounded = getRoundedBitmap(scaledCover, 12f)
            canvas.drawBitmap(rounded, footerLeft + coverPadding, coverTop, null)
        } else if (showThumbnail) {
            val placeholderRect = RectF(footerLeft + coverPadding, coverTop, footerLeft + coverPadding + coverSize, coverTop + coverSize)
            val placeholderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = COLOR_WHITE_40 }
            canvas.drawRoundRect(placeholderRect, 12f, 12f, placeholderPaint)
        }

        // Text starts after the cover and an 18px gap, e.g. 48 + 20 + 72 + 18 = 158 for medium;
        // without a thumbnail it starts at 66.
        val textStartX = if (showThumbnail) footerLeft + coverPadding + coverSize + 18f else footerLeft + coverPadding - 2f

        // Song title
        val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = COLOR_WHITE
            textSize = 30f
            typeface = Typeface.create("sans-serif-medium", Typeface.BOLD)
        }

        // Artist name
        val artistPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = COLOR_WHITE_70
            textSize = 24f
            typeface = Typeface.create("sans-serif", Typeface.NORMAL)
        }

        // Calculate max text width based on whether logo is shown
        val logoPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = COLOR_ACCENT
            textSize = 24f
            typeface = Typeface.create("sans-serif", Typeface.BOLD)
        }

        // The title and artist share one width limit, which shrinks by the logo pill's width when
        // the logo is shown. Without the logo and with a medium thumbnail it is 1032 − 158 − 20 =
        // 854.
        val maxTextWidth: Float
        if (showLogo) {
            val logoText = "DoTube"
            // 28px of padding, 14px on each side of the measured label, becomes the pill's width.
            val logoWidth = logoPaint.measureText(logoText) + 28f
            maxTextWidth = footerRight - 16f - logoWidth - textStartX - 20f

            // Logo pill — right side
            val logoPillRight = footerRight - 16f
            val logoPillLeft = logoPillRight - logoWidth
            val logoPillTop = footerTop + 32f
            val logoPillBottom = footerTop + 78f
            val pillRect = RectF(logoPillLeft, logoPillTop, logoPillRight, logoPillBottom)
            val pillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = COLOR_WHITE }
            canvas.drawRoundRect(pillRect, 10f, 10f, pillPaint)
            // The baseline sits 14px above the pill's bottom edge (1270 − 14 = 1256), which
            // roughly centres 24px text inside the 46px-high pill.
            canvas.drawText(logoText, logoPillLeft + 14f, logoPillBottom - 14f, logoPaint)
        } else {
            maxTextWidth = footerRight - textStartX - 20f
        }

        // Draw truncated title
        val truncatedTitle = truncateText(songTitle, titlePaint, maxTextWidth)
        val titleY = footerTop + 42f
        canvas.drawText(truncatedTitle, textStartX, titleY, titlePaint)

        // Draw truncated artist
        val truncatedArtist = truncateText(artistName, artistPaint, maxTextWidth)
        val artistY = footerTop + 75f
        canvas.drawText(truncatedArtist, textStartX, artistY, artistPaint)
    }

    /**
     * Truncate text with ellipsis if it exceeds maxWidth.
     */
    private fun truncateText(text: String, paint: Paint, maxWidth: Float): String {
        // Text that already fits is returned unchanged, with no ellipsis.
        if (paint.measureText(text) <= maxWidth) return text
        var truncated = text
        // Removes one character at a time and re-measures with the ellipsis attached. It never
        // goes below three characters, so a very narrow width still yields three characters plus
        // "…", which can be wider than maxWidth.
        while (truncated.length > 3 && paint.measureText("$truncated…") > maxWidth) {
            truncated = truncated.dropLast(1)
        }
        return "$truncated…"
    }

    /**
     * Draws an opaque rounded rectangle as a mask, then draws the source with SRC_IN so only
     * pixels inside the mask survive; the corners outside become transparent.
     */
    internal fun getRoundedBitmap(source: Bitmap, radius: Float): Bitmap {
        val output = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val rect = RectF(0f, 0f, source.width.toFloat(), source.height.toFloat())
        // This first draw uses the paint's default opaque colour purely to set mask alpha; the
        // xfermode must be set only afterwards or the mask itself would be composited away.
        canvas.drawRoundRect(rect, radius, radius, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(source, 0f, 0f, paint)
        return output
    }

    /**
     * Greedy word wrap on single spaces: each word is added to the current line while the measured
     * width stays within maxWidth, otherwise the line is flushed and the word starts a new one.
     */
    private fun wrapText(text: String, paint: Paint, maxWidth: Float): List<String> {
        if (paint.measureText(text) <= maxWidth) return listOf(text)
        val words = text.split(" ")
        val lines = mutableListOf<String>()
        var currentLine = ""
        for (word in words) {
            val testLine = if (currentLine.isEmpty()) word else "$currentLine $word"
            if (paint.measureText(testLine) <= maxWidth) {
                currentLine = testLine
            } else {
                // A single word wider than maxWidth is never split; it is placed whole on its own
                // line, and the check prevents an empty line from being flushed before it.
                if (currentLine.isNotEmpty()) lines.add(currentLine)
                currentLine = word
            }
        }
        // Flushes the last partial line, which the loop never adds itself.
        if (currentLine.isNotEmpty()) lines.add(currentLine)
        return lines
    }
}
