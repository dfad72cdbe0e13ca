/*
 * Picks one trending video from a search query that rotates by day and posts it as a notification
 * that opens AppActivity with the video's details. Two entry points run the same pipeline. The
 * first is doWork, which schedule sets up as a two-hour periodic job plus a one-off run ten
 * minutes out. The second is showImmediateNotification, which runs once on its own thread. Results
 * pass field checks and a title-based live filter, then selectFreshCandidates drops videos already
 * in the SharedPreferences history and old uploads, the list is sorted by views with its top five
 * shuffled, and the first candidate passing the final not-live check wins. downloadThumbnail runs
 * before the notification is built, and rememberNotified records the chosen ID only after posting.
 */
package com.prironia.app.dtfix.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bumptech.glide.Glide;
import com.prironia.app.dtfix.App.AppActivity;
import com.prironia.app.dtfix.App.youtube.VideoItem;
import com.prironia.app.dtfix.App.youtube.YouTubeDataService;
import com.prironia.app.dtfix.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Runs on WorkManager's background executor, so the blocking search and thumbnail download inside
 * doWork are allowed here; every return path ends in either success or retry, never failure.
 */
public class VideoRecommendationWorker extends Worker {

    private static final String TAG = "VideoRecommendWorker";
    /**
     * Used both when registering the channel and when building each notification, so both
     * notification paths post to the same channel.
     */
    private static final String CHANNEL_ID = "video_recommendations";
    /**
     * Lower bound of notification IDs; each notification adds a random 0 to 9999 offset, giving
     * IDs from 7777 to 17776 that also serve as PendingIntent request codes.
     */
    private static final int NOTIFICATION_ID_BASE = 7777;

    /**
     * Unique name of the periodic job; the one-off first run uses this name plus "_first", so
     * enqueuing one never replaces the other.
     */
    public static final String WORK_NAME = "video_recommendation_periodic";

    // SharedPreferences para historial de recomendados (evita repetir)
    private static final String PREFS_NAME = "video_recommendations_prefs";
    /**
     * Holds up to MAX_HISTORY video IDs as one comma-separated string, newest first, as written by
     * rememberNotified and read by getNotifiedIds.
     */
    private static final String KEY_NOTIFIED_IDS = "notified_video_ids";
    /**
     * Cap on the history length; adding a 61st ID drops the oldest one.
     */
    private static final int MAX_HISTORY = 60;

    // Queries genéricas que rotan según el día del año
    private static final String[] RECOMMENDATION_QUERIES = {
            "videos virales trending hoy",
            "mejores videos populares semana",
            "videos más vistos trending",
            "top videos música nuevos",
            "videos increíbles virales",
            "mejores momentos virales hoy",
            "videos populares recomendados",
            "trending videos highlights",
            "videos épicos de la semana",
            "top clips virales nuevos"
    };

    /**
     * WorkManager builds the worker through this two-argument constructor, so its signature must
     * stay as it is.
     */
    public VideoRecommendationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.d(TAG, "Ejecutando Worker de recomendación de videos...");

        try {
            Log.d(TAG, "Procesando recomendación para retener al usuario");

            // 1. Buscar y seleccionar video recomendado
            YouTubeDataService youTubeService = YouTubeDataService.getInstance();
            Calendar cal = Calendar.getInstance();
            int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
            // DAY_OF_YEAR runs from 1 to 366, and the modulo picks one of the ten queries; for
            // example, day 45 gives index 5.
            int rotation = dayOfYear % RECOMMENDATION_QUERIES.length;
            // Agrega el año actual a la query
            int year = cal.get(Calendar.YEAR);
            String query = RECOMMENDATION_QUERIES[rotation] + " " + year;
            Log.d(TAG, "Buscando recomendación con query: " + query);

            // The search blocks on the network, which is allowed because doWork runs off the main
            // thread; a null or empty result asks WorkManager to retry later with backoff instead
            // of counting the run as done.
            List<VideoItem> searchResults = youTubeService.search(query);
            if (searchResults == null || searchResults.isEmpty()) {
                Log.w(TAG, "No se obtuvieron videos de búsqueda");
                return Result.retry();
            }

            // 2. Pre-filtrar candidatos localmente
            List<VideoItem> candidates = new ArrayList<>();
            // Keeps only results with a non-empty ID, title and thumbnail URL and a positive
            // duration, and drops titles that look live; videos of 1 to 64 seconds still pass here
            // and are only rejected by the later not-live check.
            for (VideoItem video : searchResults) {
                if (video.videoId == null || video.videoId.isEmpty()) continue;
                if (video.title == null || video.title.isEmpty()) continue;
                if (video.thumbnailUrl == null || video.thumbnailUrl.isEmpty()) continue;
                if (video.durationSeconds <= 0) continue;
                if (isLikelyLiveStream(video)) continue;
                candidates.add(video);
            }

            Log.d(TAG, "Pre-filtrado: " + candidates.size() + " de " + searchResults.size());

            // Excluir ya notificados y publicados hace más de un año
            List<VideoItem> finalCandidates =
                    selectFreshCandidates(getApplicationContext(), candidates);
            // selectFreshCandidates returns an empty list only when the pre-filter left nothing,
            // because its fallbacks hand back its input list.
            if (finalCandidates.isEmpty()) {
                Log.w(TAG, "No hay candidatos válidos después de pre-filtrar");
                return Result.retry();
            }

            // Ordenar por viewCount descendente (más populares primero)
            Collections.sort(finalCandidates, (a, b) ->
                    Long.compare(b.viewCount, a.viewCount));

            // Mezclar los 5 más populares para variedad
            int topN = Math.min(5, finalCandidates.size());
            // subList is a view, so shuffling it reorders the first five entries of
            // finalCandidates itself; the loop below therefore tries those five in random order
            // before the rest in descending view order. With 8 candidates, positions 0 to 4 are
            // shuffled and 5 to 7 keep their sorted order. Sorting and shuffling in place works
            // because the list is always an ArrayList.
            List<VideoItem> top = finalCandidates.subList(0, topN);
            Collections.shuffle(top);

            // 3. Verificación local de si es video normal o live stream
            VideoItem chosen = null;
            // Takes the first candidate that passes the stricter check, which adds the isLive flag
            // and a 65-second minimum on top of the title test already applied.
            for (VideoItem candidate : finalCandidates) {
                if (isDefinitelyNotLive(candidate)) {
                    chosen = candidate;
                    break;
                }
            }
            // Reached when every candidate is flagged live, is shorter than 65 seconds, or has a
            // live-looking title.
            if (chosen == null) {
                Log.w(TAG, "Todos los candidatos resultaron ser live streams");
                return Result.retry();
            }

            Log.d(TAG, "Video VERIFICADO elegido: " + chosen.title + " ("
                    + chosen.videoId + ") duración=" + chosen.durationSeconds + "s");

            // 4. Descargar thumbnail e informar
            Bitmap thumbnail = downloadThumbnail(getApplicationContext(),
                    chosen.thumbnailUrl, chosen.videoId);
            // A null thumbnail is accepted; the notification then uses a text-only expanded style.
            showRecommendationNotification(chosen, thumbnail);

            // 5. Guardar en historial para evitar repetir
            rememberNotified(getApplicationContext(), chosen.videoId);

            Log.d(TAG, "Notificación de recomendación enviada exitosamente");
            return Result.success();

        } catch (Exception e) {
            // Any exception, including network errors from the search or the notification call,
            // ends in a retry, and the history is left unchanged.
            Log.e(TAG, "Error en Worker de recomendación: " + e.getMessage(), e);
            return Result.retry();
        }
    }

    /**
     * Verifica localmente si un video es live stream basándose en el título
     */
    private boolean isLikelyLiveStream(VideoItem video) {
        // Matches "live" only with a space or string edge around it: "live at the arena" matches
        // through startsWith, while "olive oil" and "delivery" contain no spaced "live" and pass.
        // A null title counts as not live. Unlike isLikelyLiveStreamStatic, this version does not
        // check for "24/7".
        if (video.title == null) return false;
        String t = video.title.toLowerCase();

        // Patrones que indican live stream
        return t.contains(" live ")  // "title LIVE text"
                || t.contains(" live:")
                || t.contains(" en vivo")
                || t.startsWith("live ")  // "LIVE text"
                || t.endsWith(" live")    // "text LIVE"
                || t.contains("livestream")
                || t.contains("live stream")
                || t.contains("🔴");
    }

    /**
     * Verifica localmente que un video NO sea live stream usando metadatos locales
     */
    private boolean isDefinitelyNotLive(VideoItem video) {
        // Flag explícito, duración mínima y patrones en el título
        boolean notLive = !video.isLive
                && video.durationSeconds >= 65
                && !isLikelyLiveStream(video);

        // Logged for every candidate tried, so a run with several rejected videos leaves one line
        // per video before the chosen one.
        Log.d(TAG, "Verificando localmente si '" + video.title + "' es video normal: " + notLive);
        return notLive;
    }

    /**
     * Muestra la notificación de recomendación de video
     */
    private void showRecommendationNotification(VideoItem video, Bitmap thumbnail) {
        Context context = getApplicationContext();
        
        Log.i("DTUBE_FLOW", "[1-NOTIF-CREATE] Creando notificación de recomendación");
        Log.i("DTUBE_FLOW", "[1-NOTIF-CREATE]   videoId=" + video.videoId);
        Log.i("DTUBE_FLOW", "[1-NOTIF-CREATE]   title=" + video.title);
        Log.i("DTUBE_FLOW", "[1-NOTIF-CREATE]   channel=" + video.channelName);
        Log.i("DTUBE_FLOW", "[1-NOTIF-CREATE]   thumbnail=" + video.thumbnailUrl);
        Log.i("DTUBE_FLOW", "[1-NOTIF-CREATE]   hasBitmap=" + (thumbnail != null));

        // Crear canal de notificación
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose ID already exists does not reset it, so repeating this on
            // every run keeps any settings the user changed on the channel.
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Recomendaciones de videos",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Videos en tendencia que podrían interesarte");
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }

        // AppActivity receives the action string and the video_id, video_title, channel and
        // thumbnail extras when the notification is tapped; a null channel name is sent as an
        // empty string. NEW_TASK lets the activity start from outside an existing task, and
        // CLEAR_TOP clears activities above an existing AppActivity instead of stacking another.
        Intent intent = new Intent(context, AppActivity.class);
        intent.setAction("ACTION_OPEN_RECOMMENDED_VIDEO");
        intent.putExtra("video_id", video.videoId);
        intent.putExtra("video_title", video.title);
        intent.putExtra("channel", video.channelName != null ? video.channelName : "");
        intent.putExtra("thumbnail", video.thumbnailUrl);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Log.i("DTUBE_FLOW", "[1-NOTIF-CREATE]   Intent action=" + intent.getAction());
        Log.i("DTUBE_FLOW", "[1-NOTIF-CREATE]   Intent extras: video_id=" + video.videoId + ", video_title=" + video.title);

        // PendingIntent matching ignores extras, so with one fixed request code
        // FLAG_UPDATE_CURRENT would overwrite the extras of an earlier notification's intent; a
        // random code per post keeps them apart unless two draws coincide. FLAG_IMMUTABLE is
        // required when targeting Android 12 or later.
        int notifId = NOTIFICATION_ID_BASE + new Random().nextInt(10000);
        PendingIntent pi = PendingIntent.getActivity(
                context, notifId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                // Poner el emoji y el título para que se vea llamativo
                .setContentTitle("🔥 " + video.title)
                // Usar el nombre del canal como descripción, o un texto genérico
                .setContentText(video.channelName != null ? video.channelName : "Tendencia en YouTube")
                .setAutoCancel(true)
                .setContentIntent(pi)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        // With a bitmap, the collapsed view shows it as the large icon and the expanded view as a
        // big picture; without one, the expanded view shows the title and channel name on two
        // lines.
        if (thumbnail != null) {
            // Thumbnail como ícono grande
            builder.setLargeIcon(thumbnail);
            
            // Estilo BigPicture con el thumbnail del video
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(thumbnail)
                    .bigLargeIcon((Bitmap) null) // Ocultar el ícono grande cuando se expande
                    .setSummaryText(video.channelName != null ? video.channelName : ""));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(video.title + "\n" + (video.channelName != null ? video.channelName : "")));
        }

        // The manager is fetched again because the channel block above only runs on Android 8 and
        // later; a null manager drops the notification without error.
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(notifId, builder.build());
        }
    }

    /**
     * Programa la recomendación periódica cada 2 horas + una primera a los 10 minutos
     */
    public static void schedule(Context context) {
        // Both requests wait for a network connection before running, since every run starts with
        // a search.
        Constraints c = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // 1. Periódico cada 2 horas
        PeriodicWorkRequest periodic = new PeriodicWorkRequest.Builder(
                VideoRecommendationWorker.class, 2, TimeUnit.HOURS)
                .setConstraints(c)
                .build();

        // UPDATE keeps an already enqueued periodic job while applying this request's spec, so
        // calling schedule repeatedly does not restart the two-hour cycle.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.UPDATE,
                periodic);

        // 2. Primera recomendación en 10 minutos
        OneTimeWorkRequest firstRun = new OneTimeWorkRequest.Builder(
                VideoRecommendationWorker.class)
                .setConstraints(c)
                .setInitialDelay(10, TimeUnit.MINUTES)
                .build();

        // REPLACE cancels any pending first run and enqueues a new one, so the first notification
        // always comes ten minutes after the most recent call.
        WorkManager.getInstance(context).enqueueUniqueWork(
                WORK_NAME + "_first",
                ExistingWorkPolicy.REPLACE,
                firstRun);

        Log.i(TAG, "Worker de recomendación programado (periódico: 2 horas, primera notificación: 10 min)");
    }

    /**
     * Muestra una notificación de recomendación inmediatamente
     */
    public static void showImmediateNotification(Context context) {
        // Runs the same pipeline as doWork, but only once and with no retry: every early exit or
        // exception is only logged, and nothing reports back to the caller.
        Log.d(TAG, "showImmediateNotification: Iniciando notificación inmediata");

        // Ejecutar en un thread separado para no bloquear
        new Thread(() -> {
            // Runs on a separate thread because the search, Glide's blocking get and the direct
            // HTTP requests would otherwise block the caller, which may be the main thread.
            try {
                YouTubeDataService youTubeService = YouTubeDataService.getInstance();
                Calendar cal = Calendar.getInstance();
                int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
                // The offset of 3 selects a different query from the one doWork uses on the same
                // day: day 45 yields index 8 here and 5 in doWork.
                int rotation = (dayOfYear + 3) % RECOMMENDATION_QUERIES.length;
                int year = cal.get(Calendar.YEAR);
                String query = RECOMMENDATION_QUERIES[rotation] + " " + year;

                Log.d(TAG, "showImmediateNotification: query=" + query);

                // 1. Buscar
                List<VideoItem> searchResults = youTubeService.search(query);
                if (searchResults == null || searchResults.isEmpty()) {
                    Log.w(TAG, "showImmediateNotification: Sin resultados");
                    return;
                }

                // 2. Pre-filtrar
                List<VideoItem> candidates = new ArrayList<>();
                for (VideoItem video : searchResults) {
                    if (video.videoId == null || video.videoId.isEmpty()) continue;
                    if (video.title == null || video.title.isEmpty()) continue;
                    if (video.thumbnailUrl == null || video.thumbnailUrl.isEmpty()) continue;
                    if (video.durationSeconds <= 0) continue;
                    // This title test also rejects "24/7", which the instance version used by
                    // doWork does not check.
                    if (isLikelyLiveStreamStatic(video.title)) continue;
                    candidates.add(video);
                }

                Log.d(TAG, "showImmediateNotification: Candidatos=" + candidates.size() +
                        " de " + searchResults.size());

                // The history is shared with doWork through the same preferences key, so a video
                // already sent by either path is avoided by both while fresh ones remain.
                List<VideoItem> finalCandidates = selectFreshCandidates(context, candidates);
                if (finalCandidates.isEmpty()) {
                    Log.w(TAG, "showImmediateNotification: Sin candidatos válidos");
                    return;
                }

                Collections.sort(finalCandidates,
                        (a, b) -> Long.compare(b.viewCount, a.viewCount));

                int topN = Math.min(5, finalCandidates.size());
                // As in doWork, shuffling this view randomizes the order of the five most viewed
                // entries inside finalCandidates.
                List<VideoItem> top = finalCandidates.subList(0, topN);
                Collections.shuffle(top);

                VideoItem chosen = null;
                for (VideoItem candidate : finalCandidates) {
                    // isDefinitelyNotLive is an instance method and cannot be called from this
                    // static context, so its checks are repeated here, using the static title test
                    // that also catches "24/7".
                    if (!candidate.isLive &&
                            candidate.durationSeconds >= 65 &&
                            !isLikelyLiveStreamStatic(candidate.title)) {
                        chosen = candidate;
                        break;
                    }
                }

                if (chosen == null) {
                    Log.w(TAG, "showImmediateNotification: Todos fueron live streams o fallaron");
                    return;
                }

                Log.d(TAG, "showImmediateNotification: Video VERIFICADO: " + chosen.title +
                        " (" + chosen.videoId + ") duración=" + chosen.durationSeconds + "s");

                // Passing the application context to Glide keeps the load independent of the
                // lifecycle of whatever context the caller supplied.
                Bitmap thumbnail = downloadThumbnail(
                        context.getApplicationContext(), chosen.thumbnailUrl, chosen.videoId);
                showRecommendationNotificationStatic(context, chosen, thumbnail);

                // Recorded only after posting; if posting throws, the catch below skips this line
                // and the video stays eligible.
                rememberNotified(context, chosen.videoId);
                Log.d(TAG, "showImmediateNotification: Notificación mostrada OK");

            } catch (Exception e) {
                Log.e(TAG, "showImmediateNotification: Error general: " + e.getMessage(), e);
            }
        }).start();
    }

    /**
     * Applies two filters, and drops each one when it would leave too little. Example: of 6
     * candidates, 4 are unseen, so those 4 continue; if 2 of them are over a year old, only 2
     * recent remain, fewer than 3, so all 4 unseen ones are returned. If every candidate was
     * already notified, the history filter is skipped and repeats become possible.
     */
    private static List<VideoItem> selectFreshCandidates(Context context, List<VideoItem> candidates) {
        // 1. Excluir ya notificados (si queda alguno)
        Set<String> notified = getNotifiedIds(context);
        List<VideoItem> fresh = new ArrayList<>();
        for (VideoItem v : candidates) {
            if (!notified.contains(v.videoId)) {
                fresh.add(v);
            }
        }
        if (!fresh.isEmpty()) {
            candidates = fresh;
        }

        // 2. Filtrar publicados hace más de 1 año
        long oneYearMs = 365L * 24 * 60 * 60 * 1000;
        long cutoff = System.currentTimeMillis() - oneYearMs;
        List<VideoItem> recent = new ArrayList<>();
        for (VideoItem v : candidates) {
            // An upload time of zero or less is treated as unknown, so the video is kept rather
            // than counted as old.
            if (v.uploadedAtMillis > 0 && v.uploadedAtMillis < cutoff) {
                continue; // skip viejo
            }
            recent.add(v);
        }
        // The date filter applies only when it leaves at least three videos; otherwise the
        // history-filtered list is returned.
        if (recent.size() >= 3) {
            return recent;
        }

        // 3. Último recurso: candidatos sin filtrar por fecha
        return candidates;
    }

    /**
     * Parses the comma-separated history into a set; a missing or empty value splits into one
     * empty string, which the isEmpty check skips, giving an empty set.
     */
    private static Set<String> getNotifiedIds(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String csv = prefs.getString(KEY_NOTIFIED_IDS, "");
        Set<String> set = new HashSet<>();
        for (String id : csv.split(",")) {
            if (!id.isEmpty()) set.add(id);
        }
        return set;
    }

    /**
     * Moves videoId to the front of the history: existing copies are skipped while copying, the ID
     * is prepended, and the list is trimmed from the oldest end. With 60 stored IDs and a new one,
     * the list briefly holds 61 and the last is removed. apply writes asynchronously, and any
     * failure is only logged.
     */
    private static void rememberNotified(Context context, String videoId) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String csv = prefs.getString(KEY_NOTIFIED_IDS, "");
            LinkedList<String> ids = new LinkedList<>();
            for (String id : csv.split(",")) {
                if (!id.isEmpty() && !id.equals(videoId)) {
                    ids.add(id);
                }
            }
            ids.addFirst(videoId);
            while (ids.size() > MAX_HISTORY) {
                ids.removeLast();
            }
            prefs.edit().putString(KEY_NOTIFIED_IDS, TextUtils.join(",", ids)).apply();
        } catch (Exception e) {
            Log.w(TAG, "No se pudo guardar historial de notificados: " + e.getMessage());
        }
    }

    /**
     * Verifica si un video es live stream (versión estática)
     */
    private static boolean isLikelyLiveStreamStatic(String title) {
        // Uses the same markers as isLikelyLiveStream plus "24/7", and takes just the title so the
        // static immediate path can call it.
        if (title == null) return false;
        String t = title.toLowerCase();
        return t.contains(" live ") || t.contains(" live:")
                || t.contains(" en vivo") || t.startsWith("live ")
                || t.endsWith(" live") || t.contains("livestream")
                || t.contains("live stream") || t.contains("24/7") || t.contains("🔴");
    }

    /**
     * Descarga un thumbnail con Glide, con fallback a las URLs JPEG de YouTube
     */
    private static Bitmap downloadThumbnail(Context context, String thumbnailUrl, String videoId) {
        // Intentar descargar con Glide desde el thumbnail original
        try {
            // submit(480, 270) asks Glide for a bitmap at that target size, and get blocks for up
            // to 10 seconds; a timeout or load error throws and falls through to the direct URLs.
            // Glide rejects get on the main thread, and both callers reach this method from
            // background threads.
            Bitmap bmp = Glide.with(context)
                    .asBitmap()
                    .load(thumbnailUrl)
                    .submit(480, 270)
                    .get(10, TimeUnit.SECONDS);
            
            if (bmp != null) {
                Log.d(TAG, "Thumbnail descargado con Glide OK");
                return bmp;
            }
        } catch (Exception e) {
            Log.w(TAG, "Glide falló con URL original: " + e.getMessage());
        }

        // FALLBACK: Intentar directamente con URLs de YouTube (prioridad: alta a baja calidad)
        String[] fallbackUrls = {
            "https://img.youtube.com/vi/" + videoId + "/maxresdefault.jpg",
            "https://img.youtube.com/vi/" + videoId + "/hqdefault.jpg",
            "https://img.youtube.com/vi/" + videoId + "/mqdefault.jpg"
        };

        // Tries the three URLs built from videoId in the listed order. It returns the first image
        // that answers with status 200, decodes, and is wider than 100 pixels; any other outcome,
        // including an exception, moves on to the next URL.
        for (String fallbackUrl : fallbackUrls) {
            try {
                Log.d(TAG, "Intentando fallback thumbnail: " + fallbackUrl);
                HttpURLConnection conn = (HttpURLConnection)
                    new URL(fallbackUrl).openConnection();
                conn.setConnectTimeout(8000);
                conn.setReadTimeout(8000);
                conn.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Android 11; Mobile; rv:109.0) Gecko/109.0 Firefox/109.0");
                
                if (conn.getResponseCode() == 200) {
                    Bitmap bmp = BitmapFactory.decodeStream(conn.getInputStream());
                    // The stream is fully decoded before disconnect, so closing the connection
                    // here cannot cut the image short.
                    conn.disconnect();
                    if (bmp != null && bmp.getWidth() > 100) { // Descartar imágenes demasiado pequeñas
                        Log.d(TAG, "Thumbnail descargado por fallback directo: " + fallbackUrl);
                        return bmp;
                    }
                }
                conn.disconnect();
            } catch (Exception e) {
                Log.w(TAG, "Fallback thumbnail falló: " + fallbackUrl + " - " + e.getMessage());
                // Continuar con la siguiente URL
            }
        }

        // Reached only when Glide and all three direct URLs failed; both callers treat null as "no
        // image".
        Log.e(TAG, "No se pudo descargar thumbnail por ningún método");
        return null; // Si falla todo, notificación sin imagen
    }

    /**
     * Static counterpart of showRecommendationNotification for the immediate path, taking the
     * context explicitly; it uses the same channel, intent action, extras and ID range, so both
     * kinds of notification open AppActivity the same way.
     */
    private static void showRecommendationNotificationStatic(Context context, VideoItem video, Bitmap thumbnail) {
        Log.i("DTUBE_FLOW", "[1-NOTIF-STATIC] Creando notificación estática (immediate)");
        Log.i("DTUBE_FLOW", "[1-NOTIF-STATIC]   videoId=" + video.videoId);
        Log.i("DTUBE_FLOW", "[1-NOTIF-STATIC]   title=" + video.title);
        Log.i("DTUBE_FLOW", "[1-NOTIF-STATIC]   channel=" + video.channelName);
        Log.i("DTUBE_FLOW", "[1-NOTIF-STATIC]   thumbnail=" + video.thumbnailUrl);
        Log.i("DTUBE_FLOW", "[1-NOTIF-STATIC]   hasBitmap=" + (thumbnail != null));
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Recomendaciones de videos",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Videos en tendencia que podrían interesarte");
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }

        Intent intent = new Intent(context, AppActivity.class);
        intent.setAction("ACTION_OPEN_RECOMMENDED_VIDEO");
        intent.putExtra("video_id", video.videoId);
        intent.putExtra("video_title", video.title);
        intent.putExtra("channel", video.channelName != null ? video.channelName : "");
        intent.putExtra("thumbnail", video.thumbnailUrl);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Log.i("DTUBE_FLOW", "[1-NOTIF-STATIC]   Intent extras: video_id=" + video.videoId);

        // The random value is both the request code and the notification ID, so each post normally
        // adds a new notification instead of replacing the previous one.
        int notifId = NOTIFICATION_ID_BASE + new Random().nextInt(10000);
        PendingIntent pi = PendingIntent.getActivity(
                context, notifId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                // Poner el emoji y el título para que se vea llamativo
                .setContentTitle("🔥 " + video.title)
                // Usar el nombre del canal como descripción, o un texto genérico
                .setContentText(video.channelName != null ? video.channelName : "Tendencia en YouTube")
                .setAutoCancel(true)
                .setContentIntent(pi)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        if (thumbnail != null) {
            // Thumbnail como ícono grande
            builder.setLargeIcon(thumbnail);
            
            // Estilo BigPicture con el thumbnail del video
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(thumbnail)
                    .bigLargeIcon((Bitmap) null) // Ocultar el ícono grande cuando se expande
                    .setSummaryText(video.channelName != null ? video.channelName : ""));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(video.title + "\n" + (video.channelName != null ? video.channelName : "")));
        }

        // A null manager drops the notification silently, and the caller still records the video
        // in history afterwards.
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(notifId, builder.build());
        }
    }
}
