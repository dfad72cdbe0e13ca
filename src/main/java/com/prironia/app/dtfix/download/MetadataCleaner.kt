package com.prironia.app.dtfix.download

import java.util.Locale

/**
 * Utilidad para limpiar y extraer metadata musical de nombres de archivo y títulos.
 */
object MetadataCleaner {

    data class CleanMetadata(
        val title: String,
        val artist: String
    )

    /**
     * Limpia un nombre de archivo o título raw para extraer Artista y Título limpios.
     * Elimina extensiones y palabras clave basura.
     */
    fun clean(fileName: String, channelName: String? = null): CleanMetadata {
        /**
         * Example: "Artist - Song (Official Video).mp3" loses ".mp3". The keyword pass turns it
         * into "Artist - Song ( )", the brackets are dropped, and the split gives artist "Artist"
         * and title "Song".
         */
        var cleaned = fileName

        // 1. Eliminar extensiones de archivo comunes
        if (Regex("(?i).*\\.(mp3|m4a|mp4|webm|opus|aac|flac|wav|jpg|webp|png)$").matches(cleaned)) {
            cleaned = cleaned.substringBeforeLast('.')
        }

        // 1.5 Limpiar caracteres iconográficos y emojis
        cleaned = cleaned.replace(Regex("[\\p{So}\\p{Sm}\\p{Sk}\\p{Sc}]"), "")
        /**
         * Removing surrogates drops every character outside the Basic Multilingual Plane, which
         * includes most emoji.
         */
        cleaned = cleaned.replace(Regex("[\\uD800-\\uDFFF]"), "")
        cleaned = cleaned.replace(Regex("\\p{C}"), "")

        // 3. Reemplazar caracteres comunes de "tabuladores" o "pipes"
        cleaned = cleaned.replace("|", " - ")
        cleaned = cleaned.replace("•", " - ")
        cleaned = cleaned.replace("_", " ")

        // 4. Palabras clave a eliminar (Case Insensitive)
        val garbageKeywords = listOf(
            "official video", "video oficial", "music video", "video musical",
            "official audio", "audio oficial", "lyric video", "lyrics", "letra",
            "hd", "hq", "4k", "1080p", "720p", "live", "en vivo", "concert", "concierto",
            "coke studio", "session", "bzrp", "video clip", "videoclip",
            "ft\\.", "feat\\.", "featuring"
        )
        
        for (keyword in garbageKeywords) {
            // Whole words only: "Alive" keeps its "live".
            cleaned = cleaned.replace(Regex("(?i)\\s*\\b$keyword(?!\\w)\\s*"), " ")
        }

        // 5. Eliminar contenido entre paréntesis, corchetes y llaves
        cleaned = cleaned.replace(Regex("\\(.*?\\)"), "")
        cleaned = cleaned.replace(Regex("\\[.*?\\]"), "")
        cleaned = cleaned.replace(Regex("\\{.*?\\}"), "")

        // 6. Limpiar espacios extra
        cleaned = cleaned.replace(Regex("\\s+"), " ").trim()
        
        // 7. Limpiar sufijos basura que a veces quedan como "- low", "-hq", "- hd" al final (a
        // separate word: "Mellow" stays)
        cleaned = cleaned.replace(Regex("(?i)(?:^|[\\s_-]+)(?:low|hq|hd|4k|mp3|m4a|mp4|webm)$"), "").trim()

        // 8. Intentar separar Artista - Titulo
        // Casos comunes: "Artista - Titulo", "Artista - Titulo (low)"
        
        var finalTitle = cleaned
        var finalArtist = ""

        if (cleaned.contains(" - ")) {
            // limit = 2 splits only at the first separator: "A - B - C" gives artist "A" and title
            // "B - C".
            val parts = cleaned.split(" - ", limit = 2)
            finalArtist = parts[0].trim()
            finalTitle = parts[1].trim()
        } else if (cleaned.count { it == '-' } == 1) {
             // Intentar detectar guión sin espacios
            val parts = cleaned.split("-", limit = 2)
            finalArtist = parts[0].trim()
            finalTitle = parts[1].trim()
        } else {
            // Si no hay guion, usar el nombre del canal como fallback para el artista
             if (!channelName.isNullOrBlank()) {
                finalArtist = cleanChannelName(channelName)
            }
        }
        
        // Limpieza final de artist
        if (finalArtist.isBlank() && !channelName.isNullOrBlank()) {
            finalArtist = cleanChannelName(channelName)
        }

        // Capitalización simple (Title Case)
        finalTitle = capitalize(finalTitle)
        finalArtist = capitalize(finalArtist)

        return CleanMetadata(finalTitle.ifBlank { "Unknown Track" }, finalArtist.ifBlank { "Unknown Artist" })
    }

    private fun cleanChannelName(channel: String): String {
        // The suffix removals run once each, in this order. "Foo Music Vevo" loses "Vevo" and then
        // "Music", leaving "Foo".
        var clean = channel.replace(Regex("(?i)\\s*-\\s*topic$"), "")
        clean = clean.replace(Regex("(?i)\\s*vevo$"), "")
        clean = clean.replace(Regex("(?i)\\s*official$"), "")
        clean = clean.replace(Regex("(?i)\\s*music$"), "")
        return clean.trim()
    }

    private fun capitalize(text: String): String {
        // Everything after the first letter is lowercased, so "AC/DC" becomes "Ac/dc". Locale.ROOT
        // keeps the result the same on every device locale.
        return text.split(" ").joinToString(" ") { word ->
            if (word.isNotEmpty()) "${word[0].uppercaseChar()}${word.substring(1).lowercase(Locale.ROOT)}" else ""
        }
    }
}
