package com.prironia.app.dtfix.VideoUp;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.prironia.app.dtfix.R;
import com.prironia.app.dtfix.databinding.ControlsBinding;
import com.prironia.app.dtfix.databinding.PlayerWebviewBinding;
import com.prironia.app.dtfix.databinding.ServiceCloseBackgroundBinding;
import com.prironia.app.dtfix.databinding.ServiceCloseBinding;
import com.prironia.app.dtfix.databinding.ServiceHeadBinding;
import com.prironia.app.dtfix.download.DownloadActivity;
import com.prironia.app.dtfix.update.NotificationApi;

import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.stream.StreamInfo;

/**
 * The floating player: a draggable head and a small web player over other apps, playing the
 * site's embed page of a video (extra VID_ID, or the playlist PLAYLIST_ID). Dropping the head on
 * the close target at the bottom, or the notification's stop button, ends it.
 */
public class PlayerService extends Service {
    public static Context mContext;

    static final String ACTION_PLAY = "com.shapps.ytube.action.playingweb";
    static final String ACTION_STOP = "com.shapps.ytube.action.stopservice";
    private static final String CHANNEL_ID = "floating_player";
    private static final int NOTIFICATION_ID = 4242;

    private WindowManager windowManager;
    private ServiceHeadBinding head;
    private PlayerWebviewBinding web;
    private ControlsBinding controls;
    private ServiceCloseBinding close;
    private ServiceCloseBackgroundBinding closeBackground;
    private WindowManager.LayoutParams headParams, webParams, closeParams, closeBackgroundParams;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String videoId;
    private String playlistId;
    private String title = "";
    private boolean playing = true;
    private boolean wide;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(this);
        head = ServiceHeadBinding.inflate(inflater);
        web = PlayerWebviewBinding.inflate(inflater);
        controls = ControlsBinding.bind(web.getRoot().findViewById(R.id.player_controls));
        close = ServiceCloseBinding.inflate(inflater);
        closeBackground = ServiceCloseBackgroundBinding.inflate(inflater);

        web.webView.getSettings().setJavaScriptEnabled(true);
        web.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        web.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                web.loadingContainer.setVisibility(View.GONE);
            }
        });
        controls.favoritoid.setVisibility(View.GONE);
        controls.playPauseBtn.setOnClickListener(v -> setPlaying(!playing));
        controls.repeatType.setOnClickListener(v -> {
            SharedPreferences prefs = getSharedPreferences("SHAREDPREFERENCE_KEYFILE", 0);
            prefs.edit().putInt("REPEAT_TYPE", (prefs.getInt("REPEAT_TYPE", 0) + 1) % 3).apply();
            showRepeatType();
            load();
        });
        controls.donid.setOnClickListener(v -> startActivity(new Intent(this, DownloadActivity.class)
                .putExtra("link", "https://www.youtube.com/watch?v=" + videoId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        controls.entireWidth.setOnClickListener(v -> {
            wide = !wide;
            webParams.width = wide ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
            windowManager.updateViewLayout(web.getRoot(), webParams);
        });
        controls.fullscreen.setOnClickListener(v -> {
            ViewGroup.LayoutParams lp = web.webPlayerFrame.getLayoutParams();
            boolean full = lp.height == ViewGroup.LayoutParams.MATCH_PARENT;
            lp.width = full ? dp(320) : ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = full ? dp(180) : ViewGroup.LayoutParams.MATCH_PARENT;
            web.webPlayerFrame.setLayoutParams(lp);
            webParams.width = full ? WindowManager.LayoutParams.WRAP_CONTENT : WindowManager.LayoutParams.MATCH_PARENT;
            webParams.height = full ? WindowManager.LayoutParams.WRAP_CONTENT : WindowManager.LayoutParams.MATCH_PARENT;
            windowManager.updateViewLayout(web.getRoot(), webParams);
        });
        showRepeatType();

        closeBackgroundParams = overlayParams(WindowManager.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
        closeParams = overlayParams(WindowManager.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        webParams = overlayParams(WindowManager.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        webParams.y = dp(96);
        headParams = overlayParams(WindowManager.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        closeBackground.getRoot().setVisibility(View.GONE);
        close.getRoot().setVisibility(View.GONE);
        windowManager.addView(closeBackground.getRoot(), closeBackgroundParams);
        windowManager.addView(close.getRoot(), closeParams);
        windowManager.addView(web.getRoot(), webParams);
        windowManager.addView(head.getRoot(), headParams);
        head.getRoot().setOnTouchListener(new HeadDrag());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            stopSelf();
            return START_NOT_STICKY;
        }
        if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
            String id = intent.getStringExtra("VID_ID");
            String list = intent.getStringExtra("PLAYLIST_ID");
            videoId = id != null && !id.isEmpty() ? id : list;
            playlistId = list;
            title = "";
            load();
            fetchTitle();
        }
        startInForeground();
        return START_NOT_STICKY;
    }

    /** The embed page of the video, repeating as the REPEAT_TYPE preference says. */
    private void load() {
        if (videoId == null) return;
        SharedPreferences prefs = getSharedPreferences("SHAREDPREFERENCE_KEYFILE", 0);
        int repeat = prefs.getInt("REPEAT_TYPE", 0);
        String site = System.getProperty("videosite.url", "https://www.youtube.com");
        String url = site + "/embed/" + videoId + "?autoplay=1"
                + (repeat == 1 ? "&loop=1" : repeat == 2 ? "&repeat=" + prefs.getInt("NO_OF_REPEATS", 5) : "")
                + (playlistId != null && !playlistId.isEmpty() ? "&list=" + playlistId : "");
        web.loadingContainer.setVisibility(View.VISIBLE);
        web.webView.loadUrl(url);
        playing = true;
        controls.playPauseBtn.setImageResource(R.drawable.ic_pause);
    }

    private void fetchTitle() {
        String id = videoId;
        new Thread(() -> {
            try {
                String name = StreamInfo.getInfo(NewPipe.getService(0), "https://www.youtube.com/watch?v=" + id).getName();
                mainHandler.post(() -> {
                    if (!id.equals(videoId)) return;
                    title = name;
                    startInForeground();
                });
            } catch (Exception ignored) {
            }
        }).start();
    }

    private void setPlaying(boolean play) {
        playing = play;
        web.webView.evaluateJavascript("document.querySelector('video')." + (play ? "play()" : "pause()"), null);
        controls.playPauseBtn.setImageResource(play ? R.drawable.ic_pause : R.drawable.ic_play);
    }

    private void showRepeatType() {
        int repeat = getSharedPreferences("SHAREDPREFERENCE_KEYFILE", 0).getInt("REPEAT_TYPE", 0);
        controls.repeatType.setImageResource(repeat == 1 ? R.drawable.ic_repeat : repeat == 2 ? R.drawable.ic_repeat_one : R.drawable.ic_repeat_none);
    }

    private void startInForeground() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(NotificationApi.createChannel(CHANNEL_ID,
                    getString(R.string.floating_player), NotificationManager.IMPORTANCE_LOW));
        }
        PendingIntent stop = PendingIntent.getService(this, 1,
                new Intent(this, PlayerService.class).setAction(ACTION_STOP), PendingIntent.FLAG_IMMUTABLE);
        RemoteViews small = new RemoteViews(getPackageName(), R.layout.notification_small);
        small.setTextViewText(R.id.author, title);
        small.setOnClickPendingIntent(R.id.stop_service, stop);
        RemoteViews large = new RemoteViews(getPackageName(), R.layout.notification_large);
        large.setTextViewText(R.id.title, title);
        large.setOnClickPendingIntent(R.id.stop_service, stop);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setCustomContentView(small)
                .setCustomBigContentView(large)
                .setOngoing(true)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            NotificationApi.startForeground(this, NOTIFICATION_ID, notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    @Override
    public void onDestroy() {
        mContext = null;
        for (View v : new View[]{head.getRoot(), web.getRoot(), close.getRoot(), closeBackground.getRoot()}) {
            if (v.isAttachedToWindow()) windowManager.removeView(v);
        }
        web.webView.destroy();
        stopForeground(true);
        super.onDestroy();
    }

    private WindowManager.LayoutParams overlayParams(int width, int gravity) {
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams p = new WindowManager.LayoutParams(width, WindowManager.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        p.gravity = gravity;
        return p;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /** Moves the head with the finger; the close target shows while dragging and a drop on it ends the player. */
    private class HeadDrag implements View.OnTouchListener {
        private int startX, startY;
        private float downX, downY;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = headParams.x;
                    startY = headParams.y;
                    downX = event.getRawX();
                    downY = event.getRawY();
                    close.getRoot().setVisibility(View.VISIBLE);
                    closeBackground.getRoot().setVisibility(View.VISIBLE);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    headParams.x = startX + (int) (event.getRawX() - downX);
                    headParams.y = startY + (int) (event.getRawY() - downY);
                    windowManager.updateViewLayout(head.getRoot(), headParams);
                    return true;
                case MotionEvent.ACTION_UP:
                    close.getRoot().setVisibility(View.GONE);
                    closeBackground.getRoot().setVisibility(View.GONE);
                    if (overClose(event.getRawX(), event.getRawY())) {
                        stopSelf();
                    } else if (Math.abs(event.getRawX() - downX) < dp(8) && Math.abs(event.getRawY() - downY) < dp(8)) {
                        web.getRoot().setVisibility(web.getRoot().getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    }
                    return true;
                default:
                    return false;
            }
        }

        private boolean overClose(float x, float y) {
            int[] at = new int[2];
            close.closeImageLayout.getLocationOnScreen(at);
            return x >= at[0] && x <= at[0] + close.closeImageLayout.getWidth()
                    && y >= at[1] && y <= at[1] + close.closeImageLayout.getHeight();
        }
    }
}
