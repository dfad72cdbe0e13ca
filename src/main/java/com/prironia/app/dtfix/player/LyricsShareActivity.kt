/*
 * Builds a shareable image card from chosen lyric lines and lets the user restyle, preview, share
 * or save it. launch packs the lines, title, artist, video id and JPEG cover bytes into an Intent,
 * and onCreate unpacks them, builds the swatch, font and design controls, and wires their
 * listeners. Each control updates one field and calls regeneratePreview, which snapshots the
 * settings, renders with LyricsShareHelper.generateCard on one background thread and posts the
 * bitmap back into generatedBitmap on the main thread. All three share and save actions read
 * generatedBitmap, so they do nothing until the first render has finished. Rendering and gallery
 * saves share the single-thread executor, so they run one at a time in submission order.
 */
package com.prironia.app.dtfix.player

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.bumptech.glide.Glide
import com.prironia.app.dtfix.R

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Actividad de previsualización y personalización de compartir letras.
 * Incluye selector de colores, 5 tipografías y modificaciones de diseño.
 */
class LyricsShareActivity : AppCompatActivity() {

    private lateinit var imgPreview: ImageView

    private lateinit var tabBg: TextView
    private lateinit var tabTypo: TextView
    private lateinit var tabLayout: TextView

    private lateinit var panelBg: View
    private lateinit var panelTypo: View
    private lateinit var panelDesign: View

    private lateinit var styleVibrant: View
    private lateinit var styleBlur: View
    private lateinit var styleSolid: View
    private lateinit var styleRetro: View

    private lateinit var borderVibrant: View
    private lateinit var borderBlur: View
    private lateinit var borderSolid: View
    private lateinit var borderRetro: View

    private lateinit var previewBlur: ImageView
    private lateinit var loadingOverlay: View

    private lateinit var colorSwatchContainer: LinearLayout

    /**
     * Single worker thread: queued renders and saves run strictly in the order submitted, so the
     * newest preview request is always the last to post its result. It is shut down in onDestroy,
     * which drops any tasks still queued.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Used to hop back to the UI thread after background work, because views and Toasts must be
     * touched there.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * These five values are filled once in onCreate from the Intent extras and then only read,
     * including by the background render task.
     */
    private var selectedLines: List<String> = emptyList()
    private var songTitle: String = ""
    private var artistName: String = ""
    private var videoId: String = ""
    /**
     * Stays null when no cover bytes were sent or decoding failed; it is still passed to
     * generateCard, so the card must be rendered without a cover in that case.
     */
    private var coverArt: Bitmap? = null
    /**
     * One of the STYLE_* constants (0 to 3); setStyle is the only place that changes it.
     */
    private var currentStyle: Int = STYLE_VIBRANT
    /**
     * Index into the five typefaces built in buildFontSelector (0 Normal through 4 Mono);
     * regeneratePreview forwards it as the font index.
     */
    private var currentFontIndex: Int = 0

    private var showThumbnail: Boolean = true
    private var showLogo: Boolean = true
    /**
     * 0 small, 1 medium (the default), 2 large, as mapped from the radio group in
     * buildDesignPanel.
     */
    private var thumbnailSizeIndex: Int = 1

    /**
     * Null means the default background for the current style; otherwise it holds one entry of
     * GRADIENT_PALETTES, picked from the swatch row.
     */
    private var customGradientColors: IntArray? = null
    /**
     * The last bitmap posted by a finished render; the three share and save actions return early
     * while it is null.
     */
    private var generatedBitmap: Bitmap? = null

    companion object {
        private const val TAG = "LyricsShareActivity"

        const val EXTRA_LINES = "share_lines"
        const val EXTRA_TITLE = "song_title"
        const val EXTRA_ARTIST = "artist_name"
        const val EXTRA_COVER_BYTES = "cover_bytes"
        const val EXTRA_VIDEO_ID = "video_id"

        const val STYLE_VIBRANT = 0
        const val STYLE_BLUR = 1
        const val STYLE_SOLID = 2
        const val STYLE_RETRO = 3

        /**
         * Entry point for other screens. The cover is sent as compressed bytes instead of a
         * Bitmap, and that extra is left out entirely when there is no cover, which onCreate
         * treats as no art.
         */
        fun launch(
            context: Context,
            lines: List<String>,
            songTitle: String,
            artistName: String,
            coverArt: Bitmap?,
            videoId: String,
        ) {
            val intent = Intent(context, LyricsShareActivity::class.java).apply {
                putStringArrayListExtra(EXTRA_LINES, ArrayList(lines))
                putExtra(EXTRA_TITLE, songTitle)
                putExtra(EXTRA_ARTIST, artistName)
                putExtra(EXTRA_VIDEO_ID, videoId)
                if (coverArt != null) {
                    // Quality 80 JPEG keeps the extra much smaller than raw pixels; the card is
                    // later rendered from this lossy copy, not from the caller's bitmap.
                    putExtra(EXTRA_COVER_BYTES, bitmapToBytes(coverArt, 80))
                }
            }
            context.startActivity(intent)
        }

        /**
         * Compresses the whole bitmap into memory and returns the bytes; the quality is passed
         * through unchanged to Bitmap.compress.
         */
        private fun bitmapToBytes(bmp: Bitmap, quality: Int): ByteArray {
            val stream = ByteArrayOutputStream()
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, stream)
            return stream.toByteArray()
        }
    }

    // Paletas de gradiente nativas
    private val GRADIENT_PALETTES = listOf(
        intArrayOf(0xFF1A0A2E.toInt(), 0xFF2D1A5E.toInt()),
        intArrayOf(0xFF1A0A2E.toInt(), 0xFFFF4444.toInt()),
        intArrayOf(0xFF0D1B2A.toInt(), 0xFF1B4332.toInt()),
        intArrayOf(0xFF1A1A2E.toInt(), 0xFF16213E.toInt()),
        intArrayOf(0xFF2D0000.toInt(), 0xFF8B0000.toInt()),
        intArrayOf(0xFF000000.toInt(), 0xFF434343.toInt()),
        intArrayOf(0xFF0F2027.toInt(), 0xFF2C5364.toInt()),
        intArrayOf(0xFF200122.toInt(), 0xFF6F0000.toInt()),
        intArrayOf(0xFF3A1C71.toInt(), 0xFFD76D77.toInt()),
        intArrayOf(0xFF0F0C29.toInt(), 0xFF302B63.toInt()),
        intArrayOf(0xFF16222A.toInt(), 0xFF3A6073.toInt()),
        intArrayOf(0xFF4B1248.toInt(), 0xFFF10711.toInt())
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lyrics_share)

        val header = findViewById<View>(R.id.header)

        // Evitar superposición con las barras de estado y navegación
        val rootContent = findViewById<View>(android.R.id.content)
        // Insets are applied by hand so the header grows by the status bar height and the scroll
        // area starts right below it. Returning windowInsets unconsumed lets child views still see
        // them.
        ViewCompat.setOnApplyWindowInsetsListener(rootContent) { view, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

            // Aplicar padding en el header
            header?.setPadding(
                header.paddingLeft,
                insets.top,
                header.paddingRight,
                header.paddingBottom
            )

            // Ajustar la altura del header dinámicamente (status bar + 56dp)
            header?.let { h ->
                val params = h.layoutParams
                if (params != null) {
                    // Header height is 56dp plus the top inset; for example, at density 2.75 with
                    // a 66px status bar this gives 154 + 66 = 220px.
                    params.height = (56 * resources.displayMetrics.density + insets.top).toInt()
                    h.layoutParams = params
                }
            }

            // Empujar scrollable container para dejar el padding disponible
            val scrollView = findViewById<View>(R.id.scrollContent)
            scrollView?.let { scroll ->
                val params = scroll.layoutParams as? ViewGroup.MarginLayoutParams
                // Uses the same 56dp-plus-inset sum as the header height, so the scroll content
                // starts exactly where the header ends. It does nothing if the params are not
                // margin params.
                params?.topMargin = (56 * resources.displayMetrics.density + insets.top).toInt()
                scroll.layoutParams = params
            }

            windowInsets
        }

        // Extraer datos del Intent
        selectedLines = intent.getStringArrayListExtra(EXTRA_LINES) ?: emptyList()
        songTitle = intent.getStringExtra(EXTRA_TITLE) ?: ""
        artistName = intent.getStringExtra(EXTRA_ARTIST) ?: ""
        videoId = intent.getStringExtra(EXTRA_VIDEO_ID) ?: ""

        // Decodificar portada si está presente
        val coverBytes = intent.getByteArrayExtra(EXTRA_COVER_BYTES)
        // An empty array is skipped as well as a missing one; BitmapFactory returns null for bytes
        // it cannot decode, which leaves coverArt null.
        if (coverBytes != null && coverBytes.isNotEmpty()) {
            coverArt = BitmapFactory.decodeByteArray(coverBytes, 0, coverBytes.size)
        }

        // Order matters: views must be bound before the builders and listeners touch them, and
        // every control must exist before the first regeneratePreview shows the loading overlay.
        bindViews()
        buildColorPalette()
        buildFontSelector()
        buildDesignPanel()
        setupListeners()

        // Generación inicial
        regeneratePreview()

        // Cargar carátula recortada en círculo en previewBlur
        coverArt?.let { art ->
            Glide.with(this)
                .load(art)
                .circleCrop()
                .into(previewBlur)
        }
    }

    /**
     * Looks up every lateinit view; any of these fields read before this runs would throw.
     */
    private fun bindViews() {
        imgPreview = findViewById(R.id.imgCardPreview)
        loadingOverlay = findViewById(R.id.loadingOverlay)

        tabBg = findViewById(R.id.tabBackground)
        tabTypo = findViewById(R.id.tabTypography)
        tabLayout = findViewById(R.id.tabLayout)

        panelBg = findViewById(R.id.panelBackground)
        panelTypo = findViewById(R.id.panelTypography)
        panelDesign = findViewById(R.id.panelDesign)

        styleVibrant = findViewById(R.id.styleVibrant)
        styleBlur = findViewById(R.id.styleBlur)
        styleSolid = findViewById(R.id.styleSolid)
        styleRetro = findViewById(R.id.styleRetro)

        borderVibrant = findViewById(R.id.borderVibrant)
        borderBlur = findViewById(R.id.borderBlur)
        borderSolid = findViewById(R.id.borderSolid)
        borderRetro = findViewById(R.id.borderRetro)

        previewBlur = findViewById(R.id.previewBlur)
        colorSwatchContainer = findViewById(R.id.colorSwatchContainer)
    }

    /**
     * Child 0 of the container is the default swatch and children 1 to 12 are the palettes, so
     * palette index i sits at child i + 1. Both selection handlers depend on that layout when
     * dimming the others to 0.55 alpha.
     */
    private fun buildColorPalette() {
        colorSwatchContainer.removeAllViews()
        val density = resources.displayMetrics.density
        val size = (44 * density).toInt() // 44dp
        val margin = (8 * density).toInt()

        // Swatch predeterminado
        val defaultSwatch = View(this).apply {
            val bg = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(0x22FFFFFF.toInt())
                setStroke((2 * density).toInt(), 0x66FFFFFF)
                cornerRadius = 10f * density
            }
            background = bg
            layoutParams = LinearLayout.LayoutParams(size, size).apply {
                setMargins(0, 0, margin, 0)
            }
            setOnClickListener {
                customGradientColors = null
                regeneratePreview()
                // Starts at 1 to skip this default swatch itself, which is then set fully opaque.
                for (i in 1 until colorSwatchContainer.childCount) {
                    colorSwatchContainer.getChildAt(i).alpha = 0.55f
                }
                alpha = 1.0f
            }
        }
        colorSwatchContainer.addView(defaultSwatch)

        // Añadir 12 paletas
        GRADIENT_PALETTES.forEachIndexed { index, colors ->
            val swatch = createGradientSwatch(colors, size).apply {
                val params = LinearLayout.LayoutParams(size, size).apply {
                    setMargins(0, 0, margin, margin)
                }
                layoutParams = params
                setOnClickListener {
                    customGradientColors = colors
                    regeneratePreview()

                    // Resaltar seleccionado
                    defaultSwatch.alpha = 0.55f
                    // Child i holds palette i - 1, because of the default swatch at 0; e.g.
                    // tapping palette 3 keeps child 4 at full alpha and dims the rest.
                    for (i in 1 until colorSwatchContainer.childCount) {
                        colorSwatchContainer.getChildAt(i).alpha = if (i - 1 == index) 1.0f else 0.55f
                    }
                    alpha = 1.0f
                }
            }
            colorSwatchContainer.addView(swatch)
        }
    }

    /**
     * Makes a rounded square filled with a top-left to bottom-right gradient of the given colors;
     * the caller sets its size through layout params.
     */
    private fun createGradientSwatch(colors: IntArray, sizePx: Int): View {
        return View(this).apply {
            val drawable = GradientDrawable(GradientDrawable.Orientation.TL_BR, colors).apply {
                cornerRadius = 10f * resources.displayMetrics.density
            }
            background = drawable
            ShapeDrawable(
                RoundRectShape(floatArrayOf(10f, 10f, 10f, 10f, 10f, 10f, 10f, 10f), null, null)
            ).paint.color = 0
        }
    }

    /**
     * Builds one tappable box per typeface, each with an "Aa" sample above its label. The list
     * order fixes the index stored in currentFontIndex, so reordering typefaces or labels changes
     * which font a saved index means.
     */
    private fun buildFontSelector() {
        val fontContainer = findViewById<LinearLayout>(R.id.fontSwatchContainer)
        fontContainer.removeAllViews()
        val density = resources.displayMetrics.density
        val margin = (10 * density).toInt()

        val typefaces = listOf(
            Pair("Aa", Typeface.DEFAULT),
            Pair("Aa", Typeface.DEFAULT_BOLD),
            Pair("Aa", Typeface.create("sans-serif-light", Typeface.NORMAL)),
            Pair("Aa", Typeface.SERIF),
            Pair("Aa", Typeface.MONOSPACE)
        )

        val labels = listOf("Normal", "Bold", "Light", "Serif", "Mono")

        // Both lists have five entries; labels[index] relies on them staying the same length and
        // order.
        typefaces.forEachIndexed { index, (text, typeface) ->
            val box = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                gravity = android.view.Gravity.CENTER
                layoutParams = LinearLayout.LayoutParams(
                    (72 * density).toInt(),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { setMargins(0, 0, margin, 0) }
                // Selected state is drawn from currentFontIndex at build time, so the initial
                // highlight matches the default index 0.
                alpha = if (index == currentFontIndex) 1.0f else 0.5f
            }

            val typeView = TextView(this).apply {
                this.text = text
                textSize = 22f
                this.typeface = typeface
                setTextColor(0xFFFFFFFF.toInt())
                gravity = android.view.Gravity.CENTER
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (52 * density).toInt())
                background = if (index == currentFontIndex) getDrawable(R.drawable.bg_style_border_selected) else getDrawable(R.drawable.bg_style_border_unselected)
            }

            val labelView = TextView(this).apply {
                this.text = labels[index]
                textSize = 10f
                setTextColor(if (index == currentFontIndex) 0xFFFFFFFF.toInt() else 0x99FFFFFF.toInt())
                gravity = android.view.Gravity.CENTER
                setPadding(0, (4 * density).toInt(), 0, 0)
            }

            box.addView(typeView)
            box.addView(labelView)

            // After a tap, every box is restyled instead of only the old and new ones. This
            // assumes each child is a LinearLayout with the sample TextView at position 0 and the
            // label at 1.
            box.setOnClickListener {
                currentFontIndex = index
                regeneratePreview()

                // Actualizar interfaz visual
                for (i in 0 until fontContainer.childCount) {
                    val child = fontContainer.getChildAt(i) as? LinearLayout
                    child?.let { l ->
                        l.alpha = if (i == currentFontIndex) 1.0f else 0.5f
                        val tv = l.getChildAt(0) as? TextView
                        tv?.background = if (i == currentFontIndex) getDrawable(R.drawable.bg_style_border_selected) else getDrawable(R.drawable.bg_style_border_unselected)
                        val lb = l.getChildAt(1) as? TextView
                        lb?.setTextColor(if (i == currentFontIndex) 0xFFFFFFFF.toInt() else 0x99FFFFFF.toInt())
                    }
                }
            }

            fontContainer.addView(box)
        }
    }

    /**
     * Seeds the checkboxes from the current fields before attaching listeners, so setting
     * isChecked here does not trigger a render.
     */
    private fun buildDesignPanel() {
        val chkShowThumbnail = findViewById<CheckBox>(R.id.chkShowThumbnail)
        val chkShowLogo = findViewById<CheckBox>(R.id.chkShowLogo)
        val rgThumbSize = findViewById<RadioGroup>(R.id.rgThumbSize)

        chkShowThumbnail.isChecked = showThumbnail
        chkShowLogo.isChecked = showLogo

        chkShowThumbnail.setOnCheckedChangeListener { _, isChecked ->
            showThumbnail = isChecked
            regeneratePreview()
        }

        chkShowLogo.setOnCheckedChangeListener { _, isChecked ->
            showLogo = isChecked
            regeneratePreview()
        }

        // Any id other than the small or large button maps to 1, including -1 when the group is
        // cleared.
        rgThumbSize.setOnCheckedChangeListener { _, checkedId ->
            thumbnailSizeIndex = when (checkedId) {
                R.id.rbThumbSmall -> 0
                R.id.rbThumbLarge -> 2
                else -> 1
            }
            regeneratePreview()
        }
    }

    /**
     * The done, main and more buttons all share through the system chooser; only the dedicated
     * button tries the direct app route first.
     */
    private fun setupListeners() {
        // Cabecera
        findViewById<View>(R.id.btnClose).setOnClickListener { finish() }
        findViewById<View>(R.id.btnDone).setOnClickListener { shareGeneric() }

        // Navegación entre Pestañas
        tabBg.setOnClickListener { switchTab(0) }
        tabTypo.setOnClickListener { switchTab(1) }
        tabLayout.setOnClickListener { switchTab(2) }

        // Selección de Estilo
        styleVibrant.setOnClickListener { setStyle(STYLE_VIBRANT) }
        styleBlur.setOnClickListener { setStyle(STYLE_BLUR) }
        styleSolid.setOnClickListener { setStyle(STYLE_SOLID) }
        styleRetro.setOnClickListener { setStyle(STYLE_RETRO) }

        // Botones de Compartir
        findViewById<View>(R.id.btnShareMain).setOnClickListener { shareGeneric() }
        findViewById<View>(R.id.btnShareWhatsApp).setOnClickListener { shareWhatsApp() }
        findViewById<View>(R.id.btnShareMore).setOnClickListener { shareGeneric() }
        findViewById<View>(R.id.btnSaveImage).setOnClickListener { saveToGallery() }
    }

    /**
     * Index 0 is background, 1 typography, 2 design. Exactly one tab gets the selected drawable
     * and white text, and only its panel stays visible while the other two are GONE.
     */
    private fun switchTab(index: Int) {
        val bgSelected = getDrawable(R.drawable.bg_seg_selected)
        val bgTransparent = ColorDrawable(Color.TRANSPARENT)

        tabBg.background = if (index == 0) bgSelected else bgTransparent
        tabTypo.background = if (index == 1) bgSelected else bgTransparent
        tabLayout.background = if (index == 2) bgSelected else bgTransparent

        tabBg.setTextColor(if (index == 0) 0xFFFFFFFF.toInt() else 0x66FFFFFF)
        tabTypo.setTextColor(if (index == 1) 0xFFFFFFFF.toInt() else 0x66FFFFFF)
        tabLayout.setTextColor(if (index == 2) 0xFFFFFFFF.toInt() else 0x66FFFFFF)

        panelBg.visibility = if (index == 0) View.VISIBLE else View.GONE
        panelTypo.visibility = if (index == 1) View.VISIBLE else View.GONE
        panelDesign.visibility = if (index == 2) View.VISIBLE else View.GONE
    }

    /**
     * Stores the style, highlights its border and dims the other three labels to 0.6, then
     * re-renders.
     */
    private fun setStyle(style: Int) {
        currentStyle = style

        // Actualizar fondos de los botones de borde
        borderVibrant.setBackgroundResource(if (style == STYLE_VIBRANT) R.drawable.bg_style_border_selected else R.drawable.bg_style_border_unselected)
        borderBlur.setBackgroundResource(if (style == STYLE_BLUR) R.drawable.bg_style_border_selected else R.drawable.bg_style_border_unselected)
        borderSolid.setBackgroundResource(if (style == STYLE_SOLID) R.drawable.bg_style_border_selected else R.drawable.bg_style_border_unselected)
        borderRetro.setBackgroundResource(if (style == STYLE_RETRO) R.drawable.bg_style_border_selected else R.drawable.bg_style_border_unselected)

        // Cambiar atenuación de textos
        styleVibrant.alpha = if (style == STYLE_VIBRANT) 1.0f else 0.6f
        styleBlur.alpha = if (style == STYLE_BLUR) 1.0f else 0.6f
        styleSolid.alpha = if (style == STYLE_SOLID) 1.0f else 0.6f
        styleRetro.alpha = if (style == STYLE_RETRO) 1.0f else 0.6f

        regeneratePreview()
    }

    /**
     * Genera la imagen Bitmap acorde a los parámetros actuales en un hilo en segundo plano con Overlay.
     */
    private fun regeneratePreview() {
        // Shown on the UI thread before queuing; every queued render hides it when its own result
        // arrives.
        loadingOverlay.visibility = View.VISIBLE

        val fontIdx = currentFontIndex
        val showThumb = showThumbnail
        val showL = showLogo
        val thumbSize = thumbnailSizeIndex
        // The settings are copied into locals here, on the main thread, so taps made while this
        // render runs cannot change what it draws. The gradient array is copied for the same
        // reason.
        val cols = customGradientColors?.copyOf()
        val style = currentStyle

        // Renders off the main thread, since building the card bitmap may take longer than a
        // frame.
        executor.execute {
            val bitmap = LyricsShareHelper.generateCard(
                selectedLines,
                songTitle,
                artistName,
                coverArt,
                style,
                fontIdx,
                showThumb,
                showL,
                thumbSize,
                cols
            )

            // The result is applied on the UI thread. Because the executor is serial, a later
            // request always posts after an earlier one, so the preview ends on the newest
            // settings.
            mainHandler.post {
                generatedBitmap = bitmap
                imgPreview.setImageBitmap(bitmap)
                loadingOverlay.visibility = View.GONE
            }
        }
    }

    /**
     * Writes the current card to the cache and opens the system chooser with the image and the
     * share text. It does nothing at all if no render has finished or the cache write fails.
     */
    private fun shareGeneric() {
        val bmp = generatedBitmap ?: return
        // Each cache write removes the previous cached image, so only the newest shared file stays
        // on disk.
        val uri = saveBitmapToCache(bmp) ?: return

        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            // The read-URI grant lets the receiving app open the FileProvider content Uri without
            // any storage permission.
            type = "image/*"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_TEXT, buildShareText())
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        startActivity(Intent.createChooser(shareIntent, getString(R.string.lyrics_share_title)))
    }

    /**
     * Same payload as shareGeneric but aimed at one package; unlike shareGeneric, it tells the
     * user with a Toast when the image cannot be written.
     */
    private fun shareWhatsApp() {
        val bmp = generatedBitmap ?: return
        val uri = saveBitmapToCache(bmp)

        if (uri == null) {
            Toast.makeText(this, getString(R.string.lyrics_share_error_image), Toast.LENGTH_SHORT).show()
            return
        }

        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "image/*"
            setPackage("com.whatsapp")
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_TEXT, buildShareText())
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // resolveActivity returns null when no activity in that package accepts the Intent, e.g.
        // when the app is not installed.
        if (packageManager.resolveActivity(shareIntent, 0) != null) {
            startActivity(shareIntent)
        } else {
            Toast.makeText(this, getString(R.string.lyrics_share_whatsapp_not_installed), Toast.LENGTH_SHORT).show()
            // The fallback writes a fresh cache file, which deletes the one just written for the
            // direct attempt.
            shareGeneric()
        }
    }

    /**
     * Guarda la imagen en la galería del dispositivo.
     */
    private fun saveToGallery() {
        // Captures the bitmap shown now; later renders do not change what gets saved. The write
        // runs on the shared executor, so it waits behind any renders already queued.
        val bmp = generatedBitmap ?: return
        executor.execute {
            try {
                val fileName = "dotube_lyric_${System.currentTimeMillis()}.png"
                var success = false

                // From Android Q onward the image goes through MediaStore into a subfolder of
                // Pictures; older versions write the file directly and then ask the media scanner
                // to index it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val values = ContentValues().apply {
                        put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                        put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                        put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/DoTube")
                    }
                    // insert or openOutputStream can return null; success then stays false and the
                    // failure message is shown instead of the saved one.
                    val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    val outputStream = uri?.let { contentResolver.openOutputStream(it) }
                    outputStream?.use { out ->
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
                        success = true
                    }
                } else {
                    // mkdirs runs only when the folder is missing; if that fails, the
                    // FileOutputStream below throws and the catch block reports it.
                    val picturesDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "DoTube")
                    if (!picturesDir.exists()) picturesDir.mkdirs()
                    val file = File(picturesDir, fileName)
                    FileOutputStream(file).use { out ->
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
                        success = true
                    }
                    // Without this broadcast the new file may not show in the gallery until the
                    // next media scan.
                    sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
                }

                // The success or failure Toast is posted to the main thread because this code runs
                // on the executor.
                mainHandler.post {
                    val text = if (success) getString(R.string.lyrics_share_image_saved) else getString(R.string.lyrics_share_save_failed)
                    Toast.makeText(this, text, Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                // Any exception, including one from the content resolver or the file stream, ends
                // here; its message is passed into the error string.
                Log.e(TAG, "Error guardando imagen", e)
                mainHandler.post {
                    Toast.makeText(this, getString(R.string.lyrics_share_save_error, e.message), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Returns a content Uri for a new PNG in the app cache, or null if any step throws.
     */
    private fun saveBitmapToCache(bitmap: Bitmap): Uri? {
        return try {
            val shareDir = File(cacheDir, "shared_lyrics")
            shareDir.mkdirs()

            // Clears every earlier shared image first, so the cache holds at most one file; a Uri
            // from an earlier share stops resolving once this runs.
            shareDir.listFiles()?.forEach { it.delete() }

            val file = File(shareDir, "dotube_lyric_${System.currentTimeMillis()}.png")
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }

            // The authority string must match the FileProvider declared for the app, or
            // getUriForFile throws and this returns null.
            FileProvider.getUriForFile(this, "com.prironia.app.dtfix.fileprovider", file)
        } catch (e: Exception) {
            Log.e(TAG, "Error guardando en caché", e)
            null
        }
    }

    /**
     * Builds the caption: a title line, with " — artist" appended only when the artist is not
     * empty, then a blank line.
     */
    private fun buildShareText(): String {
        val sb = StringBuilder()
        sb.append("🎵 $songTitle")
        if (artistName.isNotEmpty()) sb.append(" — $artistName")
        sb.append("\n\n")

        // The two video lines are added only when a video id was supplied; the closing download
        // line is always added.
        if (videoId.isNotEmpty()) {
            sb.append("▶️ https://youtu.be/$videoId\n")
            sb.append("🎧 ${getString(R.string.lyrics_share_open_in_dotube)}: dotube://video/$videoId\n")
        }

        sb.append("\n")
        sb.append("📥 ${getString(R.string.lyrics_share_download_free)}: https://downloads.example/app")
        return sb.toString()
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdownNow interrupts the running task and discards queued renders or saves, so their
        // results are never posted.
        executor.shutdownNow()
    }
}
