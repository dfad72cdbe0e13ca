/*
 * Plays media streams in an Android service through one ExoPlayer that is built in onCreate and
 * released in onDestroy. A caller can start the service with ACTION_PLAY_STREAM and the URL, title
 * and id extras. It can also bind through LocalBinder and call playStream, addToPlaylist and the
 * transport methods directly. playStream replaces the whole queue with one item, while
 * addToPlaylist appends to it. Player events reach the two public callback fields, which a bound
 * client sets.
 */
package com.prironia.app.dtfix.VideoUp

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log

import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class MediaPlaybackService : Service() {

    companion object {
        private const val TAG = "MediaPlaybackService"
        const val ACTION_PLAY_STREAM = "com.prironia.app.dtfix.PLAY_STREAM"
        const val EXTRA_STREAM_URL = "stream_url"
        const val EXTRA_VIDEO_TITLE = "video_title"
        const val EXTRA_VIDEO_ID = "video_id"
    }

    private val binder = LocalBinder()
    /**
     * This is null before onCreate and after onDestroy. Public methods use safe calls, so in those
     * windows they do nothing or return defaults such as false, 0 or "Video".
     */
    private var exoPlayer: ExoPlayer? = null

    // Callbacks para actualizar UI
    var onTrackChanged: ((Int, String) -> Unit)? = null
    /**
     * The player listener invokes this with the new isPlaying flag. onTrackChanged gets the new
     * item's index and title.
     */
    var onPlaybackStateChanged: ((Boolean) -> Unit)? = null

    inner class LocalBinder : Binder() {
        /**
         * Returns the service object itself, so a client in the same process can call its methods
         * directly once bound.
         */
        fun getService(): MediaPlaybackService = this@MediaPlaybackService
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "Creando MediaPlaybackService")

        // Configurar ExoPlayer
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
            .build()

        // Passing true to setAudioAttributes lets ExoPlayer handle audio focus itself.
        // setHandleAudioBecomingNoisy pauses playback when output becomes noisy, for example when
        // headphones are unplugged.
        exoPlayer = ExoPlayer.Builder(this)
            .setAudioAttributes(audioAttributes, true)
            .setHandleAudioBecomingNoisy(true)
            .build().apply {
                // Configurar para reproducir automáticamente
                playWhenReady = true

                // Listener para cambios
                addListener(object : Player.Listener {
                    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                        mediaItem?.let { item ->
                            val title = item.mediaMetadata.title?.toString() ?: "Video"
                            // This is read from the player inside the transition callback, so it
                            // is the index of the item just moved to.
                            val index = currentMediaItemIndex
                            Log.d(TAG, "Cambio de track: $title (index: $index)")
                            this@MediaPlaybackService.onTrackChanged?.invoke(index, title)
                        }
                    }

                    override fun onIsPlayingChanged(isPlaying: Boolean) {
                        Log.d(TAG, "Estado de reproducción: $isPlaying")
                        this@MediaPlaybackService.onPlaybackStateChanged?.invoke(isPlaying)
                    }

                    // Only STATE_ENDED is singled out, and it is only logged.
                    override fun onPlaybackStateChanged(state: Int) {
                        Log.d(TAG, "onPlaybackStateChanged: state=$state")
                        when (state) {
                            Player.STATE_ENDED -> {
                                Log.d(TAG, "Reproducción terminada")
                            }
                        }
                    }
                })
            }
    }

    /**
     * The artist is set to "YouTube" for every item. videoId becomes the media id, so an id
     * missing from the intent yields an empty media id.
     */
    private fun createMediaItem(streamUrl: String, title: String, videoId: String): MediaItem {
        return MediaItem.Builder()
            .setUri(streamUrl)
            .setMediaId(videoId)
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(title)
                    .setArtist("YouTube")
                    .build()
            )
            .build()
    }

    fun playStream(streamUrl: String, title: String, videoId: String) {
        Log.d(TAG, "playStream: Iniciando reproducción de $title ($videoId)")

        // Crear MediaItem directamente (ya tenemos la URL)
        val mediaItem = createMediaItem(streamUrl, title, videoId)
        Log.d(TAG, "playStream: MediaItem creado")

        // stop and clearMediaItems drop the previous queue, including items added with
        // addToPlaylist. Setting playWhenReady before prepare starts playback as soon as the
        // stream is ready. With no player, only a warning is logged.
        exoPlayer?.apply {
            Log.d(TAG, "playStream: Deteniendo player anterior")
            stop()
            Log.d(TAG, "playStream: Limpiando media items")
            clearMediaItems()
            Log.d(TAG, "playStream: Estableciendo nuevo media item")
            setMediaItem(mediaItem)
            playWhenReady = true
            Log.d(TAG, "playStream: Llamando prepare()")
            prepare()
            Log.d(TAG, "playStream: Reproducción iniciada")
        } ?: run {
            Log.w(TAG, "playStream: Player es null")
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "onStartCommand: Intent action: ${intent?.action}")

        // Si viene con intent, reproducir directamente
        if (intent?.action == ACTION_PLAY_STREAM) {
            val streamUrl = intent.getStringExtra(EXTRA_STREAM_URL)
            // A missing title becomes "Video" and a missing id becomes an empty string. A missing
            // or empty URL is rejected below without playing.
            val title = intent.getStringExtra(EXTRA_VIDEO_TITLE) ?: "Video"
            val videoId = intent.getStringExtra(EXTRA_VIDEO_ID) ?: ""

            Log.d(TAG, "onStartCommand: Reproduciendo: $title ($videoId)")

            if (!streamUrl.isNullOrEmpty()) {
                playStream(streamUrl, title, videoId)
            } else {
                Log.w(TAG, "onStartCommand: Stream URL vacío")
            }
        }

        // If the process is killed, the system does not recreate the service to redeliver the
        // intent.
        return START_NOT_STICKY
    }

    fun addToPlaylist(streamUrl: String, title: String, videoId: String) {
        // Crear MediaItem directamente
        val mediaItem = createMediaItem(streamUrl, title, videoId)
        // Appends after the current items without calling prepare or changing playWhenReady.
        exoPlayer?.addMediaItem(mediaItem)
        Log.d(TAG, "Agregado a playlist: $title (total: ${exoPlayer?.mediaItemCount})")
    }

    fun pause() {
        exoPlayer?.pause()
    }

    fun play() {
        exoPlayer?.play()
    }

    fun isPlaying(): Boolean {
        return exoPlayer?.isPlaying ?: false
    }

    fun skipToNext() {
        exoPlayer?.apply {
            if (hasNextMediaItem()) {
                seekToNextMediaItem()
                Log.d(TAG, "Skip to next")
            } else {
                Log.d(TAG, "No hay siguiente video")
            }
        }
    }

    fun skipToPrevious() {
        exoPlayer?.apply {
            // With no earlier item, it seeks to position 0 of the current one instead, so the
            // current video restarts.
            if (hasPreviousMediaItem()) {
                seekToPreviousMediaItem()
                Log.d(TAG, "Skip to previous")
            } else {
                // Si no hay anterior, reiniciar el actual
                seekTo(0)
                Log.d(TAG, "Reiniciando video actual")
            }
        }
    }

    fun hasNext(): Boolean = exoPlayer?.hasNextMediaItem() ?: false

    fun hasPrevious(): Boolean = exoPlayer?.hasPreviousMediaItem() ?: false

    /**
     * Returns 0 both for the first item and when there is no player. Use getPlaylistSize to tell
     * these cases apart.
     */
    fun getCurrentIndex(): Int = exoPlayer?.currentMediaItemIndex ?: 0

    fun getPlaylistSize(): Int = exoPlayer?.mediaItemCount ?: 0

    fun getCurrentTitle(): String {
        return exoPlayer?.currentMediaItem?.mediaMetadata?.title?.toString() ?: "Video"
    }

    fun getPlayer(): Player? = exoPlayer

    /**
     * 1 maps to repeat-all and 2 to repeat-one. Any other value, such as 0 or 5, turns repeat off.
     * The log prints the raw int.
     */
    fun setRepeatMode(mode: Int) {
        exoPlayer?.apply {
            repeatMode = when (mode) {
                1 -> Player.REPEAT_MODE_ALL
                2 -> Player.REPEAT_MODE_ONE
                else -> Player.REPEAT_MODE_OFF
            }
            Log.d(TAG, "Repeat mode set to: $mode")
        }
    }

    override fun onDestroy() {
        Log.d(TAG, "Destruyendo MediaPlaybackService")
        // Clearing the field after release turns later calls from a still-bound client into no-ops
        // instead of calls on a released player.
        exoPlayer?.release()
        exoPlayer = null
        super.onDestroy()
    }
}
