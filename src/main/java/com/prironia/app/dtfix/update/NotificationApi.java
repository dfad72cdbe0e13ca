package com.prironia.app.dtfix.update;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.prironia.app.dtfix.VideoUp.PlayerService;

/**
 * Wrapper de APIs de notificación requeridas desde {@link PlayerService}.
 */
public final class NotificationApi {

    /** Sin operación. */
    @SuppressWarnings("unused")
    public static void noop() {}

    /**
     * Crea un {@link NotificationChannel}.
     * Requiere API 26; llamar solo dentro de un guard {@code SDK_INT >= O}.
     *
     * @param channelId  Identificador único del canal.
     * @param name       Nombre visible del canal (se almacena como CharSequence).
     * @param importance Nivel de importancia ({@link android.app.NotificationManager#IMPORTANCE_DEFAULT}, etc.).
     */
    @SuppressLint("NewApi")
    @RequiresApi(Build.VERSION_CODES.O)
    public static NotificationChannel createChannel(String channelId,
                                                    CharSequence name,
                                                    int importance) {
        // There is no SDK check here. @RequiresApi moves that duty to callers, and on devices
        // below API 26 this call fails at runtime because the class is absent.
        return new NotificationChannel(channelId, name, importance);
    }

    /**
     * Publica la notificación de primer plano con el tipo indicado.
     * Requiere API 29; llamar solo dentro de un guard {@code SDK_INT >= Q}.
     *
     * @param service     Instancia del servicio.
     * @param id          ID de notificación (distinto de 0).
     * @param notification Objeto Notification a mostrar.
     * @param type        Tipo de servicio en primer plano (ej.
     *                    {@link android.content.pm.ServiceInfo#FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK}).
     */
    @SuppressLint("NewApi")
    @RequiresApi(Build.VERSION_CODES.Q)
    public static void startForeground(
            @NonNull PlayerService service,
            int id,
            @NonNull Notification notification,
            int type) {
        // This three-argument overload only exists from API 29. The platform rejects a type that
        // is not declared for the service in its manifest entry.
        service.startForeground(id, notification, type);
    }
}
