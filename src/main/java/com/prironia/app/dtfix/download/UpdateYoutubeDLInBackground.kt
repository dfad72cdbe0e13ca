/*
 * Chooses a yt-dlp update channel from the Remote Config key, runs the library update with it and
 * logs the returned status; exceptions are logged instead of being passed on.
 */
package com.prironia.app.dtfix.download

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.yausername.youtubedl_android.YoutubeDL

/**
 * Actualiza yt-dlp respetando configuración remota (stable/nightly/off).
 */
fun updateYoutubeDLInBackground(appContext: Context) {
    // If reading Remote Config throws, the channel becomes empty, which later selects STABLE.
    val rcChannel = try {
        FirebaseRemoteConfig.getInstance().getString("ytdlp_update_channel").lowercase().trim()
    } catch (e: Exception) {
        ""
    }

    try {
        if (rcChannel == "off") {
            android.util.Log.d("YTDL_DEBUG", "Actualización de yt-dlp DESACTIVADA por Remote Config")
            return
        }

        // Any value except nightly, including empty or unknown text, maps to STABLE.
        val channel = if (rcChannel == "nightly")
            YoutubeDL.UpdateChannel.NIGHTLY
        else
            YoutubeDL.UpdateChannel.STABLE

        val status = YoutubeDL.getInstance().updateYoutubeDL(appContext, channel)
        // An empty value is logged as stable; any other value is logged exactly as read.
        android.util.Log.d("YTDL_DEBUG", "✓ yt-dlp actualizado (canal=${if (rcChannel.isEmpty()) "stable" else rcChannel}): $status")
    } catch (e: Exception) {
        android.util.Log.e("YTDL_DEBUG", "Error actualizando yt-dlp (Kotlin)", e)
    }
}
