/*
 * Plays audio and shows lyrics that follow playback, from one of two sources. The first is a local
 * file, played with the other files of the same extension in its folder. The second is an online
 * stream that youtube-dl resolves from a video id. onCreate reads the extras, builds the UI and
 * the ExoPlayer, then calls either fetchOnlineMetadataAndLyrics or loadPlaylistAndPlay; the local
 * path goes on through playCurrentIndex to extractMetadata, loadCoverArt and fetchLyrics.
 * trackName, artistName, currentFile, lyrics and hasSyncedLyrics are shared state: the loaders
 * write them, and syncUI, the seek clicks and the share path read them. While the player is
 * playing, a main-thread handler calls syncUI every 150 ms to move the highlighted line, and
 * selection mode collects up to eight lines for LyricsShareHelper.
 */
package com.prironia.app.dtfix.player

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.prironia.app.dtfix.R
import com.prironia.app.dtfix.databinding.ActivityLyricsPlayerBinding
import com.prironia.app.dtfix.download.MetadataCleaner
import com.prironia.app.dtfix.player.data.LrcParser
import com.prironia.app.dtfix.player.data.LyricLine
import com.prironia.app.dtfix.player.data.LyricsRepository
import com.yausername.youtubedl_android.YoutubeDL
import com.yausername.youtubedl_android.YoutubeDLRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.util.Locale
import java.util.UUID

/**
 * Several members are internal rather than private, so other classes in the same module can read
 * or set them, for example setCoverArtRef and playCurrentIndex.
 */
class PlayerLyricsActivity : AppCompatActivity() {

    internal lateinit var binding: ActivityLyricsPlayerBinding
    /**
     * Created once in initializePlayer and released in onDestroy; every use goes through a safe
     * call, so anything that runs before creation does nothing.
     */
    internal var player: ExoPlayer? = null
    private var mediaSession: MediaSession? = null
    private lateinit var adapter: LyricsAdapter

    /**
     * The sorted folder listing; it stays empty in online mode, so playNext and playPrev return at
     * once there.
     */
    internal var playlistFiles = listOf<File>()
    /**
     * Stays -1 until loadPlaylistAndPlay or the playlist sheet sets it; playCurrentIndex ignores
     * any value outside the list.
     */
    internal var currentIndex = -1
    internal var trackName = ""
    internal var artistName = ""
    /**
     * Null in online mode, which makes the local .lrc lookup and the .lrc save do nothing for
     * streams.
     */
    private var currentFile: File? = null
    /**
     * The lyrics lookup in flight; fetchLyrics cancels it before it starts a new one.
     */
    private var lyricsJob: Job? = null

    /**
     * The lines that seeking, highlighting and selection index into; a single not-found line marks
     * a track without lyrics for the share button.
     */
    private var lyrics = listOf<LyricLine>()
    private var currentLyricIndex = -1
    /**
     * When false, syncUI only updates the times and the seek bar and never moves the highlight.
     */
    private var hasSyncedLyrics = false
    private var onlineMode = false
    internal var videoId = ""
    private var currentCoverArt: Bitmap? = null

    // --- Selección de letra ---
    private var isSelectingLyrics = false
    /**
     * Positions into lyrics; a set, so tapping the same row twice cannot count it twice.
     */
    private val selectedLyricIndices = mutableSetOf<Int>()
    /**
     * Checked in the row click handler and passed into the limit message.
     */
    private val MAX_SELECTION = 8 // máximo de líneas seleccionables

    /**
     * Bound to the main looper so the runnable can update views directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself every 150 ms only while the player reports playing, so the loop ends by
     * itself once playback stops.
     */
    private val syncRunnable = object : Runnable {
        override fun run() {
            syncUI()
            if (player?.isPlaying == true) {
                handler.postDelayed(this, 150)
            }
        }
    }

    companion object {
        private const val TAG = "PlayerLyricsActivity"
        /**
         * Keys read in onCreate; missing string extras fall back to empty strings.
         */
        const val EXTRA_FILE_PATH  = "file_path"
        const val EXTRA_ONLINE_MODE = "online_mode"
        const val EXTRA_VIDEO_ID    = "video_id"
        const val EXTRA_TRACK_NAME  = "track_name"
        const val EXTRA_ARTIST_NAME = "artist_name"

        /** Offset global de sincronización: negativo = letra se atrasa, positivo = se adelanta */
        var SYNC_OFFSET_MS: Long = -500L
    }

    /**
     * The order matters: setupUI creates the lateinit adapter before any coroutine can call
     * setLyrics on it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLyricsPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Ajustar padding superior por status bar y footer por nav bar
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val systemBars = insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars())
            // Contenedor de viewHandle: empujarlo bajo la status bar
            binding.root.findViewById<android.view.View>(R.id.viewHandle)?.let { handle ->
                val parent = handle.parent as? android.view.ViewGroup
                // The parent of viewHandle gets the status bar height plus 8 as top padding, in
                // pixels, because inset values are pixels.
                parent?.setPadding(parent.paddingLeft, systemBars.top + 8, parent.paddingRight, parent.paddingBottom)
            }
            // The nav bar height plus 24 goes below the player footer so its controls stay clear
            // of the navigation bar.
            binding.footerPlayer.setPadding(
                binding.footerPlayer.paddingLeft,
                binding.footerPlayer.paddingTop,
                binding.footerPlayer.paddingRight,
                systemBars.bottom + 24
            )
            binding.selectionToolbar.setPadding(
                binding.selectionToolbar.paddingLeft,
                binding.selectionToolbar.paddingTop,
                binding.selectionToolbar.paddingRight,
                systemBars.bottom + 8
            )
            // The insets are returned unconsumed.
            insets
        }

        onlineMode = intent.getBooleanExtra(EXTRA_ONLINE_MODE, false)
        videoId = intent.getStringExtra(EXTRA_VIDEO_ID) ?: ""
        trackName = intent.getStringExtra(EXTRA_TRACK_NAME) ?: ""
        artistName = intent.getStringExtra(EXTRA_ARTIST_NAME) ?: ""

        // Online mode plays one stream, so there is no playlist to step through.
        if (onlineMode) {
            // Inicializar UI y ExoPlayer antes de lanzar cualquier coroutine
            setupUI()
            binding.btnNext.visibility = android.view.View.GONE
            binding.btnPrev.visibility = android.view.View.GONE
            // "Buscando..." shows only until the metadata fetch fills in a name.
            binding.txtSongTitle.text  = if (trackName.isNotEmpty()) trackName else "Buscando..."
            binding.txtArtistName.text = if (artistName.isNotEmpty()) artistName else ""
            binding.txtAlbumName.text  = if (trackName.isNotEmpty()) trackName else ""
            // The overlay stays up until the player reports ready or playing, or until the fetch
            // fails.
            binding.loadingOverlay.visibility = android.view.View.VISIBLE
            initializePlayer()

            // A video id is always looked up, for its stream and, when no track name was passed,
            // its names. Without one the search uses the passed names directly.
            if (videoId.isNotEmpty()) {
                fetchOnlineMetadataAndLyrics()
            } else {
                fetchLyrics()
            }
        } else {
            val filePath = intent.getStringExtra(EXTRA_FILE_PATH)
            // Without a path the activity closes, and the return skips setupUI and player creation
            // entirely.
            if (filePath.isNullOrEmpty()) {
                Toast.makeText(this, getString(R.string.file_not_found), Toast.LENGTH_SHORT).show()
                finish()
                return
            }
            currentFile = File(filePath)
            setupUI()
            initializePlayer()
            // currentFile was assigned just above, so the non-null assertion holds.
            loadPlaylistAndPlay(currentFile!!)
        }
    }

    /**
     * Runs youtube-dl on the IO dispatcher with --dump-json and --no-download. Its stdout is
     * trimmed and parsed as a single JSON object describing the chosen format.
     */
    private fun fetchOnlineMetadataAndLyrics() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val youtubeUrl = "https://youtu.be/$videoId"
                val request = YoutubeDLRequest(youtubeUrl).apply {
                    // Format choice: the "url" field read below belongs to the selected format,
                    // the best audio-only one when it exists.
                    addOption("-f", "bestaudio/best")
                    addOption("--dump-json")
                    addOption("--no-download")
                    addOption("--no-warnings")
                }
                val ytResponse = YoutubeDL.getInstance().execute(request)
                // Throws if stdout is not a single JSON object; the catch below then shows the
                // not-found line.
                val json = JSONObject(ytResponse.out.trim())
                val rawTitle       = json.optString("title", "")
                // Falls back from channel to uploader, and ends as null when both are blank.
                val rawUploader    = json.optString("channel", "")
                    .ifBlank { json.optString("uploader", "") }
                    .let { it.ifBlank { null } }
                // Blank values become null so the official-track test can compare against null
                // alone.
                val trackJson      = json.optString("track", "").ifBlank { null }
                val artistJson     = json.optString("artist", "").ifBlank { null }
                val thumbnailUrl   = json.optString("thumbnail", "")
                // URL directa del stream de audio
                val signedStreamUrl = json.optString("url", "")

                // Names passed in stay. Otherwise both track and artist must be present for the
                // JSON fields to be used, or both values are cleaned from the video title and the
                // channel or uploader name.
                val isOfficialTrack = artistJson != null && trackJson != null
                // Example: with no name passed, JSON track "Song" and artist "Band" are used as
                // is; if only track is set, both names come from MetadataCleaner instead.
                if (trackName.isEmpty() && isOfficialTrack) {
                    trackName  = trackJson!!
                    artistName = artistJson!!
                } else if (trackName.isEmpty()) {
                    val m = MetadataCleaner.clean(rawTitle, rawUploader)
                    trackName  = m.title
                    artistName = m.artist
                }

                // The loader keeps the cover for the share card as well.
                withContext(Dispatchers.Main) {
                    OnlineMetadataLoader(signedStreamUrl, this@PlayerLyricsActivity, thumbnailUrl).load()
                }
            } catch (e: Exception) {
                // Any failure, such as the youtube-dl run, an empty output or a JSON error, hides
                // the overlay and shows the single not-found line; the share button then refuses
                // to open selection.
                android.util.Log.w(TAG, "Online metadata fetch failed", e)
                withContext(Dispatchers.Main) {
                    binding.loadingOverlay.visibility = android.view.View.GONE
                    lyrics = listOf(LyricLine(0, getString(R.string.lyrics_not_found)))
                    adapter.setLyrics(lyrics)
                }
            }
        }
    }

    private fun setupUI() {
        binding.btnClose.setOnClickListener { finish() }

        // A tap seeks to the start of that line. While lyrics load, the adapter shows a
        // placeholder but lyrics is empty, so the bounds check ignores taps on it.
        adapter = LyricsAdapter { index ->
            if (index >= 0 && index < lyrics.size) {
                player?.seekTo(lyrics[index].timeMs)
                // Called directly because the sync loop does not run while paused, and the
                // highlight would otherwise stay put.
                syncUI()
            }
        }
        binding.recyclerLyrics.layoutManager = LinearLayoutManager(this)
        binding.recyclerLyrics.adapter = adapter

        // Función para actualizar el label de sync
        fun updateSyncLabel() {
            // Example: -500 gives -0.5 and "Sync: -0.5s", 1000 gives "Sync: +1.0s", and 0 gives
            // "Sync: 0.0s"; Locale.US keeps the decimal point.
            val s = SYNC_OFFSET_MS / 1000f
            val prefix = if (s > 0) "+" else ""
            binding.txtSyncLabel.text = "Sync: $prefix${String.format(java.util.Locale.US, "%.1f", s)}s"
        }

        // Botones de ajuste de sincronización ±500ms
        binding.btnSyncMinus.setOnClickListener {
            // The offset lives in the companion object, so the next instance of this activity in
            // the same process starts with the adjusted value.
            SYNC_OFFSET_MS -= 500L
            updateSyncLabel()
            syncUI() // re-sincronizar inmediatamente con el nuevo offset
        }
        binding.btnSyncPlus.setOnClickListener {
            SYNC_OFFSET_MS += 500L
            updateSyncLabel()
            syncUI()
        }

        updateSyncLabel()

        binding.btnPlayPause.setOnClickListener {
            // Only the player is toggled here; the icon changes in onIsPlayingChanged.
            if (player?.isPlaying == true) player?.pause() else player?.play()
        }
        binding.btnNext.setOnClickListener { playNext() }
        binding.btnPrev.setOnClickListener { playPrev() }

        binding.seekBar.setOnSeekBarChangeListener(object : android.widget.SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: android.widget.SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress is read as a percentage. Example: 25 on a 200,000 ms track gives 50,000
                // ms and "0:50". Only the time label updates while dragging; the seek happens on
                // release.
                if (fromUser) {
                    val duration = player?.duration ?: 1L
                    val seekPos = (progress / 100f * duration).toLong()
                    binding.txtTimeElapsed.text = formatTime(seekPos)
                }
            }
            override fun onStartTrackingTouch(seekBar: android.widget.SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: android.widget.SeekBar?) {
                val duration = player?.duration ?: 1L
                // The seek happens once, when the finger lifts, not on each progress change.
                val seekPos = (seekBar!!.progress / 100f * duration).toLong()
                player?.seekTo(seekPos)
            }
        })

        binding.btnLyrics.alpha = 1.0f
        // Despite its name, this button opens the playlist sheet.
        binding.btnLyrics.setOnClickListener { showPlaylist() }
        binding.btnShareLyrics.setOnClickListener {
            // Refused while lyrics is still empty during loading, or when the only line is the
            // not-found text.
            if (lyrics.isEmpty() || (lyrics.size == 1 && lyrics[0].text == getString(R.string.lyrics_not_found))) {
                Toast.makeText(this, getString(R.string.lyrics_not_found), Toast.LENGTH_SHORT).show()
            } else {
                enterSelectionMode()
            }
        }

        binding.btnMore.setOnClickListener {
            Toast.makeText(this, "Track: $trackName", Toast.LENGTH_SHORT).show()
        }

        // Toolbar de selección
        binding.btnCancelSelection.setOnClickListener { exitSelectionMode() }
        binding.btnConfirmShare.setOnClickListener { confirmAndShare() }
    }

    // --- Modo selección de letra ---
    private fun enterSelectionMode() {
        // notifyDataSetChanged rebinds every row, so each one picks up the selection styling and
        // the toggle click handler.
        isSelectingLyrics = true
        selectedLyricIndices.clear()
        binding.selectionToolbar.visibility = android.view.View.VISIBLE
        binding.footerPlayer.visibility = android.view.View.GONE
        updateSelectionCount()
        adapter.notifyDataSetChanged()
    }

    /**
     * Restores the player footer and rebinds all rows back to seek-on-tap behaviour.
     */
    private fun exitSelectionMode() {
        isSelectingLyrics = false
        selectedLyricIndices.clear()
        binding.selectionToolbar.visibility = android.view.View.GONE
        binding.footerPlayer.visibility = android.view.View.VISIBLE
        adapter.notifyDataSetChanged()
    }

    private fun updateSelectionCount() {
        val count = selectedLyricIndices.size
        binding.txtSelectionCount.text = when (count) {
            0 -> getString(R.string.lyrics_share_select_lines)
            1 -> getString(R.string.lyrics_share_lines_selected_one)
            else -> getString(R.string.lyrics_share_lines_selected_many, count)
        }
        // A dimmed button still receives clicks; confirmAndShare does its own empty check.
        binding.btnConfirmShare.alpha = if (count > 0) 1.0f else 0.5f
    }

    private fun confirmAndShare() {
        if (selectedLyricIndices.isEmpty()) {
            Toast.makeText(this,
                getString(R.string.lyrics_share_select_at_least_one),
                Toast.LENGTH_SHORT).show()
            return
        }
        // Sorting puts the lines in song order whatever the tap order was, and getOrNull drops
        // indices that no longer exist in lyrics.
        val selectedTexts = selectedLyricIndices.sorted()
            .mapNotNull { idx -> lyrics.getOrNull(idx)?.text }
        LyricsShareHelper.shareSelectedLyrics(
            context = this,
            selectedLines = selectedTexts,
            songTitle = trackName,
            artistName = artistName,
            coverArt = currentCoverArt,
            videoId = videoId
        )
        exitSelectionMode()
    }

    private fun showPlaylist() {
        // The picked file is matched by absolute path; a file not in playlistFiles is ignored.
        val sheet = PlaylistBottomSheetFragment(playlistFiles, currentFile) { selectedFile ->
            val idx = playlistFiles.indexOfFirst { it.absolutePath == selectedFile.absolutePath }
            if (idx != -1) {
                currentIndex = idx
                playCurrentIndex()
            }
        }
        sheet.show(supportFragmentManager, "PlaylistSheet")
    }

    private fun initializePlayer() {
        // The guard makes repeated calls reuse the existing player and session.
        if (player == null) {
            val attr = AudioAttributes.Builder()
                .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                .setUsage(C.USAGE_MEDIA)
                .build()
            // Passing true makes ExoPlayer handle audio focus, so it pauses when another app takes
            // focus.
            player = ExoPlayer.Builder(this)
                .setAudioAttributes(attr, true)
                .build()
            // A random suffix gives each instance of this activity its own session id, since
            // Media3 rejects two live sessions with the same id.
            val sessionId = "lyrics_player_${UUID.randomUUID()}"
            mediaSession = MediaSession.Builder(this, player!!)
                .setId(sessionId)
                .build()
            player?.addListener(object : Player.Listener {
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    binding.btnPlayPause.setImageResource(
                        if (isPlaying) R.drawable.ic_pause else R.drawable.ic_play
                    )
                    if (isPlaying) {
                        // Ocultar loading overlay cuando empieza a reproducir
                        binding.loadingOverlay.visibility = android.view.View.GONE
                        // Starts the sync loop when playback begins; pausing removes the pending
                        // run.
                        handler.post(syncRunnable)
                    } else handler.removeCallbacks(syncRunnable)
                }
                override fun onPlaybackStateChanged(playbackState: Int) {
                    when (playbackState) {
                        // At the end of a track playNext wraps to the first file; in online mode
                        // the empty playlist makes it return without doing anything.
                        Player.STATE_ENDED -> playNext()
                        Player.STATE_READY -> binding.loadingOverlay.visibility = android.view.View.GONE
                    }
                }
            })
        }
    }

    private fun loadPlaylistAndPlay(startFile: File) {
        // Lists the folder on the IO dispatcher and keeps files with the start file's extension,
        // compared without case. A null or empty listing falls back to the start file alone, at
        // index 0.
        lifecycleScope.launch(Dispatchers.IO) {
            // Lista de la carpeta del archivo inicial, ordenada por nombre
            val files = startFile.parentFile?.listFiles()
                ?.filter { it.isFile && it.extension.equals(startFile.extension, ignoreCase = true) }
                ?.sortedWith(FileNameComparator())
                .orEmpty()
                .ifEmpty { listOf(startFile) }
            val startIndex = files.indexOfFirst { it.absolutePath == startFile.absolutePath }
            withContext(Dispatchers.Main) {
                playlistFiles = files
                // If the start file is missing from the listing, playback begins at the first
                // file.
                currentIndex = if (startIndex != -1) startIndex else 0
                playCurrentIndex()
            }
        }
    }

    private fun playNext() {
        if (playlistFiles.isEmpty()) return
        // Wraps around. Example: with three files, index 2 goes to 0.
        currentIndex = (currentIndex + 1) % playlistFiles.size
        playCurrentIndex()
    }

    private fun playPrev() {
        if (playlistFiles.isEmpty()) return
        // More than 3 seconds into a track, "previous" restarts it instead of changing track.
        if ((player?.currentPosition ?: 0L) > 3000) { player?.seekTo(0); return }
        // Example: index 0 wraps to the last file.
        currentIndex = if (currentIndex - 1 < 0) playlistFiles.size - 1 else currentIndex - 1
        playCurrentIndex()
    }

    /**
     * extractMetadata runs first so the MediaMetadata and the lyrics search use this file's names.
     * currentFile is set before fetchLyrics so the .lrc lookup and save use the new file.
     */
    internal fun playCurrentIndex() {
        if (playlistFiles.isEmpty() || currentIndex !in playlistFiles.indices) return
        val file = playlistFiles[currentIndex]
        currentFile = file
        extractMetadata(file)
        val uri = Uri.fromFile(file)
        val mediaMeta = MediaMetadata.Builder()
            .setTitle(trackName).setArtist(artistName).build()
        val mediaItem = MediaItem.Builder()
            .setUri(uri).setMediaMetadata(mediaMeta).build()

        player?.setMediaItem(mediaItem)
        player?.prepare()
        player?.play()
        loadCoverArt(file)
        fetchLyrics()
    }

    /**
     * Names cleaned from the file name serve as the fallback; non-empty embedded tags replace
     * them, except a title containing ".mp3".
     */
    private fun extractMetadata(file: File) {
        val fileName = file.name
        val cleanMeta = MetadataCleaner.clean(fileName)
        trackName = cleanMeta.title
        artistName = cleanMeta.artist
        try {
            val mmr = MediaMetadataRetriever()
            mmr.setDataSource(file.absolutePath)
            val t = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
            val a = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
            mmr.release()
            if (!t.isNullOrEmpty() && !t.contains(".mp3")) trackName = t
            if (!a.isNullOrEmpty()) artistName = a
        } catch (e: Exception) { android.util.Log.e("PlayerLyricsActivity", "Meta extraction error", e) }
        // Labels are set even if tag reading failed, in which case they show the cleaned file
        // name.
        binding.txtSongTitle.text = trackName
        binding.txtArtistName.text = artistName
        // The album label shows the track name as well.
        binding.txtAlbumName.text = trackName
    }

    private fun loadCoverArt(file: File) {
        // Embedded art first, then an image beside the file, then the video's thumbnail.
        lifecycleScope.launch(Dispatchers.IO) { CoverArtLoader(file, this@PlayerLyricsActivity).load() }
    }

    /** Llamado cuando la carátula termina de decodificarse. */
    internal fun setCoverArtRef(bmp: Bitmap?) {
        // Kept for the share card; the same bitmap also feeds a blurred background through Glide
        // with radius 25 and sampling 3.
        currentCoverArt = bmp
        binding.imgAlbumArtSmall.setImageBitmap(bmp)
        Glide.with(this)
            .asBitmap().load(bmp)
            .transform(jp.wasabeef.glide.transformations.BlurTransformation(25, 3))
            .into(binding.imgBackgroundBlur)
    }

    /**
     * Looks for a non-empty .lrc beside the audio first, and uses it if it parses to at least one
     * line; otherwise it falls through to the online search.
     */
    internal fun fetchLyrics() {
        // The placeholder goes only to the adapter, so lyrics stays empty and taps on it do
        // nothing.
        adapter.setLyrics(listOf(LyricLine(0, "Buscando letra...")))
        // The previous track's lines stop driving highlight and seek while these load.
        lyrics = emptyList()
        hasSyncedLyrics = false

        // A lookup still running for the previous track is cancelled, so it can't show or save
        // its lyrics for this one.
        lyricsJob?.cancel()
        // lifecycleScope runs on the main thread, so all state and view writes here happen there;
        // only the file read moves to IO.
        lyricsJob = lifecycleScope.launch {
            val localLrc = findLocalLrcFile(currentFile)
            if (localLrc != null) {
                android.util.Log.d(TAG, "Letra local encontrada: ${localLrc.absolutePath}")
                val lrcContent = withContext(Dispatchers.IO) { localLrc.readText() }
                lyrics = LrcParser.parse(lrcContent)
                // An .lrc that parses to nothing falls through to the online search.
                hasSyncedLyrics = lyrics.isNotEmpty()
                if (hasSyncedLyrics) {
                    adapter.setLyrics(lyrics)
                    return@launch
                }
            }
            // "Unknown Artist" is sent as null instead of being used as a search term.
            val artistParam = artistName.takeIf { it != "Unknown Artist" }
            val result = LyricsRepository.searchLyrics(trackName, artistParam)
            if (result != null) {
                lyrics = result.parsedLyrics
                hasSyncedLyrics = result.hasSyncedLyrics()
                adapter.setLyrics(lyrics)

                // Si la búsqueda devolvió un artista y el actual es desconocido, actualizarlo
                if (result.artistName.isNotEmpty() && artistName == "Unknown Artist") {
                    artistName = result.artistName
                    binding.txtArtistName.text = artistName
                }

                // Only synced lyrics are saved. Example: "/Music/song.mp3" gets "/Music/song.lrc",
                // which the next play finds locally.
                if (hasSyncedLyrics && result.syncedLyrics != null) {
                    saveLrcFile(currentFile, result.syncedLyrics)
                }
            } else {
                val notFound = getString(R.string.lyrics_not_found)
                // hasSyncedLyrics stays false, so syncUI never highlights the not-found line.
                lyrics = listOf(LyricLine(0, notFound))
                adapter.setLyrics(lyrics)
            }
        }
    }

    private fun findLocalLrcFile(audioFile: File?): File? {
        if (audioFile == null) return null
        val lrcFile = File(audioFile.parentFile, "${audioFile.nameWithoutExtension}.lrc")
        // A zero-length .lrc counts as missing.
        return if (lrcFile.exists() && lrcFile.length() > 0) lrcFile else null
    }

    private fun saveLrcFile(audioFile: File?, lrcContent: String) {
        if (audioFile == null) return
        try {
            val lrcFile = File(audioFile.parentFile, "${audioFile.nameWithoutExtension}.lrc")
            // Overwrites any existing file of that name; write errors are only logged.
            lrcFile.writeText(lrcContent)
            android.util.Log.d(TAG, "Letra guardada localmente: ${lrcFile.absolutePath}")
        } catch (e: Exception) {
            android.util.Log.w(TAG, "No se pudo guardar el .lrc local", e)
        }
    }

    private fun syncUI() {
        val position = player?.currentPosition ?: 0L
        // Falls back to 1 when there is no player, so the percentage below never divides by zero.
        val duration = player?.duration ?: 1L

        binding.txtTimeElapsed.text = formatTime(position)
        binding.txtTimeTotal.text = formatTime(duration)

        if (duration > 0) {
            // Example: 45,000 ms of 180,000 ms gives 25.
            val pct = (position.toFloat() / duration * 100).toInt()
            binding.seekBar.progress = pct
        }

        if (hasSyncedLyrics && lyrics.isNotEmpty()) {
            // Aplicar offset global: SYNC_OFFSET_MS negativo atrasa la letra
            val adjustedPosition = position + SYNC_OFFSET_MS
            val index = LrcParser.findCurrentIndex(lyrics, adjustedPosition)

            // Acting only on a change avoids rebinding rows every 150 ms; -1 keeps the previous
            // highlight.
            if (index != currentLyricIndex && index != -1) {
                currentLyricIndex = index
                // The active line is then scrolled to a third of the list height from the top.
                adapter.setActiveIndex(index)
                (binding.recyclerLyrics.layoutManager as LinearLayoutManager)
                    .scrollToPositionWithOffset(index, binding.recyclerLyrics.height / 3)
            }
        }
    }

    /**
     * Example: 125,000 ms gives "2:05"; past an hour the minutes keep counting, so 3,725,000 ms
     * gives "62:05".
     */
    private fun formatTime(ms: Long): String {
        val sec = ms / 1000
        return String.format(Locale.US, "%d:%02d", sec / 60, sec % 60)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Callbacks are removed as well so a pending sync run cannot reach the released player.
        mediaSession?.release()
        player?.release()
        handler.removeCallbacks(syncRunnable)
    }

    // --- Adaptador de letras ---

    private inner class LyricsAdapter(val onClick: (Int) -> Unit) :
        RecyclerView.Adapter<LyricsAdapter.VH>() {

        /**
         * Kept apart from lyrics so a placeholder can be shown while lyrics is empty.
         */
        var items = listOf<LyricLine>()
        var activeIdx = -1

        fun setLyrics(list: List<LyricLine>) {
            items = list
            notifyDataSetChanged()
        }
        /**
         * Rebinds only the old and new rows instead of the whole list.
         */
        fun setActiveIndex(i: Int) {
            val old = activeIdx
            activeIdx = i
            notifyItemChanged(old)
            notifyItemChanged(activeIdx)
        }

        override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int) = VH(
            LayoutInflater.from(parent.context).inflate(R.layout.item_lyric_line, parent, false)
        )

        override fun onBindViewHolder(holder: VH, position: Int) {
            // The bound position is what the click handlers capture for seeking and selecting.
            holder.bind(items[position], position == activeIdx, position)
        }

        override fun getItemCount() = items.size

        inner class VH(v: android.view.View) : RecyclerView.ViewHolder(v) {
            val txt: TextView = v.findViewById(R.id.txtLyricLine)
            fun bind(l: LyricLine, active: Boolean, pos: Int) {
                txt.text = l.text

                // Selection styling replaces the playing highlight while selection mode is on.
                if (isSelectingLyrics) {
                    // En modo selección: mostrar marcado vs no marcado
                    val isSelected = selectedLyricIndices.contains(pos)
                    if (isSelected) {
                        txt.setTextColor(android.graphics.Color.WHITE)
                        txt.setTypeface(null, android.graphics.Typeface.BOLD)
                        txt.textSize = 26f
                        txt.scaleX = 1.0f
                        txt.scaleY = 1.0f
                        itemView.setBackgroundColor(android.graphics.Color.parseColor("#33FF4444"))
                    } else {
                        txt.setTextColor(android.graphics.Color.parseColor("#66FFFFFF"))
                        txt.setTypeface(null, android.graphics.Typeface.NORMAL)
                        txt.textSize = 24f
                        txt.scaleX = 1.0f
                        txt.scaleY = 1.0f
                        itemView.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                    }
                    // Tapping toggles the line. At the cap a new line is refused with a message,
                    // while removing a line is always allowed. Example: with eight selected, a
                    // ninth tap only shows the toast.
                    itemView.setOnClickListener {
                        if (isSelected) {
                            selectedLyricIndices.remove(pos)
                        } else if (selectedLyricIndices.size < MAX_SELECTION) {
                            selectedLyricIndices.add(pos)
                        } else {
                            Toast.makeText(itemView.context,
                                itemView.context.getString(R.string.lyrics_share_max_selection, MAX_SELECTION),
                                Toast.LENGTH_SHORT).show()
                        }
                        updateSelectionCount()
                        // isSelected was captured when the row was bound, so rebinding the row
                        // refreshes both its style and its toggle direction.
                        notifyItemChanged(pos)
                    }
                } else {
                    // Modo normal: estilo activo/inactivo
                    itemView.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                    if (active) {
                        txt.setTextColor(android.graphics.Color.WHITE)
                        txt.setTypeface(null, android.graphics.Typeface.BOLD)
                        txt.textSize = 28f
                        txt.scaleX = 1.1f
                        txt.scaleY = 1.1f
                    } else {
                        txt.setTextColor(android.graphics.Color.parseColor("#66FFFFFF"))
                        txt.setTypeface(null, android.graphics.Typeface.NORMAL)
                        txt.textSize = 24f
                        txt.scaleX = 1.0f
                        txt.scaleY = 1.0f
                    }
                    // In normal mode a tap seeks through the callback given by setupUI.
                    itemView.setOnClickListener { onClick(pos) }
                }
            }
        }
    }
}
