package com.prironia.app.dtfix.VideoUp.CustomVolley;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.prironia.app.dtfix.App.youtube.YouTubeDataService;
import com.yausername.youtubedl_android.YoutubeDL;

/**
 * The application: sets up the video extractor and yt-dlp once per process, and gives WorkManager
 * its configuration when it is first asked for.
 */
public class AppController extends Application implements Configuration.Provider {
    public static final String TAG = AppController.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        YouTubeDataService.init();
        try {
            YoutubeDL.getInstance().init(this);
        } catch (Exception e) {
            Log.e(TAG, "yt-dlp no disponible: " + e.getMessage());
        }
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
