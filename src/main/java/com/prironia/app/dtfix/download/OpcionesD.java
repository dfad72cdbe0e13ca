/*
 * Takes a link shared to the app, opened as a view, or passed in a "link" extra, and reduces it to
 * a single URL. It then pulls out a video Id and an optional playlist Id and offers actions on
 * them: play in the floating PlayerService, save as a favourite, open DownloadActivity, open
 * lyrics, or open the main app. onCreate fills ytLink, vId and pId through RelaciondeDatos before
 * any click handler reads them. A "popup_mode" extra runs the play action immediately. Favourites
 * live in two SharedPreferences files, a count "nu" in PREFERENCE and indexed fields in
 * ValoresUser.
 */
package com.prironia.app.dtfix.download;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.prironia.app.dtfix.App.AppActivity;
import com.prironia.app.dtfix.Favoritos.FavoFragment;
import com.prironia.app.dtfix.R;
import com.prironia.app.dtfix.VideoUp.Constants;
import com.prironia.app.dtfix.VideoUp.PlayerService;
import com.prironia.app.dtfix.ads.NativeAdManager;
import com.prironia.app.dtfix.databinding.ActivityOpcionesBinding;
import com.prironia.app.dtfix.player.PlayerLyricsActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class OpcionesD extends Activity
{
    /**
     * Set to this activity in onCreate; the click handlers use it for the connectivity check and
     * for the intents they start.
     */
    public Context context;
    /**
     * Static handle to the settings file opened in onCreate; it is shared by every instance of
     * this activity.
     */
    static SharedPreferences sharedPref;
    /**
     * Favourite count after the most recent add, stored here by ActualizarRecyclerView.
     */
    public static int NumUser;
    private static int cont_up=0;
    /**
     * Request code for the overlay settings screen; onActivityResult matches against it.
     */
    private static final int OVERLAY_PERMISSION_REQ = 1234;

    private ActivityOpcionesBinding binding;
    /**
     * ytLink holds the raw link from the intent, cut down to its first URL in onCreate.
     */
    private String ytLink, imgV, nombreC;

    private final int MY_NOTIFICATION_PERMISSION = 5;
    private static String youtubeLink= null;
    /**
     * pId is the playlist Id, or null when the link has no list= parameter; vId is the video Id,
     * or an empty string when no pattern matched.
     */
    String pId;
    String vId;

    /**
     * The whole flow depends on a link: when none is found, or no video Id can be pulled from it,
     * the activity shows an error and finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityOpcionesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.rep.setSelected(true);
        binding.aggfavorito.setSelected(true);
        binding.descargar.setSelected(true);
        context = this;


        // The ad view is created and attached only when NativeAdManager reports ads as enabled;
        // otherwise the container stays empty.
        boolean adsEnabled = NativeAdManager.isAdsEnabled();
        View ads = null;
        if (adsEnabled) {
            ads = NativeAdManager.getSquareAd(this);
            binding.Adsconop.addView(ads);
        }

        // On the first run, the defaults are written and the INITIALIZED marker is set. Constants
        // keeps its own values on that run, because they are loaded from the file only on later
        // launches.
        sharedPref = getApplicationContext().getSharedPreferences("SHAREDPREFERENCE_KEYFILE", 0);
        if (!sharedPref.contains("INITIALIZED")) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("INITIALIZED", true);
            editor.putInt("REPEAT_TYPE", 0);
            editor.putInt("NO_OF_REPEATS", 5);
            editor.putInt("PLAYER_TYPE", 0);
            editor.putInt("VIDEO_QUALITY", 3);
            editor.putBoolean("FINISH_ON_END", false);
            editor.putInt("COUNT", 0);
            editor.apply();
        } else {
            // VIDEO_QUALITY and FINISH_ON_END are read back here, falling back to the same
            // defaults 3 and false.
            Constants.playbackQuality = sharedPref.getInt("VIDEO_QUALITY", 3);
            Constants.finishOnEnd = sharedPref.getBoolean("FINISH_ON_END", false);
        }

        final Intent receivedIntent = this.getIntent();
        final String receivedAction = receivedIntent.getAction();
        final Uri receivedData = receivedIntent.getData();

        // Sources are tried in order: ACTION_SEND text, then ACTION_VIEW data, then a "link"
        // extra. When none applies, ytLink stays null.
        if (Intent.ACTION_SEND.equals(receivedAction)) {

            ytLink = receivedIntent.getStringExtra(Intent.EXTRA_TEXT);
            if (ytLink == null) {
                ytLink = receivedIntent.getStringExtra(Intent.EXTRA_TEXT);
            }

        } else if (Intent.ACTION_VIEW.equals(receivedAction) && receivedData != null ) {
            ytLink = receivedData.toString();

        } else if (receivedIntent.getExtras() != null && receivedIntent.getExtras().getString("link")!=null) {
            ytLink = receivedIntent.getExtras().getString("link");
        }


        // Si el texto compartido lleva algo antes o después del enlace, se queda solo con la URL
        if (ytLink != null && ytLink.contains("http")) {
            int urlStartIndex = ytLink.indexOf("http");
            String cleanSubject = ytLink.substring(urlStartIndex);
            String[] parts = cleanSubject.split("\\s");
            ytLink = parts[0];
        }

        // Sin enlace o sin Id de video no hay nada que mostrar
        if (ytLink == null) {
            // finish() does not return early, but the else branch keeps the rest of the setup from
            // running.
            Toast.makeText(this, getResources().getString(R.string.error_no_yt_link), Toast.LENGTH_SHORT).show();
            finish();
        }else {

            // ytLink is known to be non-null here, which RelaciondeDatos relies on when it calls
            // indexOf.
            RelaciondeDatos();
            if (vId != null && !vId.isEmpty()) {
                // "Floating window" from another screen goes straight to the floating player.
                if (receivedIntent.getBooleanExtra("popup_mode", false)) onViewClickedop(binding.rep);
            } else {
                Toast.makeText(this, getResources().getString(R.string.error_no_yt_link), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Returns true only when an active network reports itself as connected; otherwise it shows a
     * toast and returns false, so each caller simply skips its action.
     */
    private boolean ComprobarConex(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.notcont), Toast.LENGTH_SHORT).show();
            return false;
        }
    }



    /**
     * Fills vId and pId from ytLink. Shorts links are cut by hand, and every other link goes
     * through the regex.
     */
    private void RelaciondeDatos() {

        vId = "";

        if(ytLink!=null && ytLink.contains("youtube.com/shorts/")){
            int prefixEndIndex = ytLink.indexOf("/shorts/") + "/shorts/".length(); // extraer Id
            int queryParamStartIndex = ytLink.indexOf("?", prefixEndIndex);
            int endIndex = (queryParamStartIndex != -1) ? queryParamStartIndex : ytLink.length();
            vId = ytLink.substring(prefixEndIndex, endIndex);
        } else {
            Pattern VALID_YTB_LINK_PATTERN = Pattern.compile(
                    "^https?://.*(?:youtu.be/|v/|u/\\w/|embed/|watch[?](?:.*&)?v=)([^#&?]*).*$",
                    Pattern.CASE_INSENSITIVE);

            Matcher matcher = VALID_YTB_LINK_PATTERN.matcher(ytLink);
            if (matcher.matches()) {
                vId = matcher.group(1);
            }
        }

        // Constants.linkType is set to 1 only when a playlist matches; it is never reset here.
        pId = null;

        if(ytLink.indexOf("http")>=0){
            // Example: for "...&list=PL1", group 1 is "PL1", because matching stops at the first
            // character outside letters, digits, '_' and '-'.
            Pattern patternPlaylistId = Pattern.compile(".*list=([A-Za-z0-9_-]+).*?", Pattern.CASE_INSENSITIVE);
            Matcher matcherPlaylistId = patternPlaylistId.matcher(ytLink);
            if (matcherPlaylistId.matches()) {
                pId = matcherPlaylistId.group(1);
                Constants.linkType = 1;
            }
        }
    }


    /**
     * Picks the action by view id. Every branch except imgicon first requires a connection.
     */
    public void onViewClickedop(View view) { // click opciones videos
        int id = view.getId();
        if (id == R.id.rep) {
            if (ComprobarConex(context)) {

                // The permission request is asynchronous, so playback setup continues below
                // without waiting for the user's answer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // POST_NOTIFICATIONS permission is a runtime permission
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.POST_NOTIFICATIONS},
                                MY_NOTIFICATION_PERMISSION);
                    }
                }

                // Either a playlist Id or a video Id longer than one character is enough to start
                // playback.
                if (pId != null || vId.length()>1){

                    // When the service is already running and has a context, the new video is
                    // handed to it directly. Only VID_ID is sent, and the overlay check is
                    // skipped.
                    if (isServiceRunning(PlayerService.class) && PlayerService.mContext != null) {
                        Intent serviceIntent = new Intent(context, PlayerService.class);
                        serviceIntent.putExtra("VID_ID", vId);
                        serviceIntent.setAction("com.shapps.ytube.action.playingweb");
                        startService(serviceIntent);
                        finish();
                        return;
                    }

// Verificar permisos
                    if (!Settings.canDrawOverlays(this)) {
                        Toast.makeText(this, getString(R.string.overlay_permission_required), Toast.LENGTH_LONG).show();
                        // The user's return from the settings screen is handled in
                        // onActivityResult, which starts the player if the permission is now
                        // granted.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, OVERLAY_PERMISSION_REQ);
                    }
// Iniciar reproductor flotante
                    else {
                        startFloatingPlayer();
                    }
                }else{
                    // Reached when neither Id was found. An unrecognised link closes the activity
                    // with an error toast.
                    if (ytLink == null || (!ytLink.contains("://youtu.be/") && !ytLink.contains("youtube.com/watch?v=") && !ytLink.contains("youtube.com/shorts/"))) {
                        Toast.makeText(this, getResources().getString(R.string.error_no_yt_link), Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                }
            }
            return;

        } else if (id == R.id.aggfavorito) {
            if (ComprobarConex(context)) {
                // Validación de link de YouTube
                if (ytLink == null || (!ytLink.contains("://youtu.be/") && !ytLink.contains("youtube.com/watch?v=") && !ytLink.contains("youtube.com/shorts/"))) {
                    Toast.makeText(this, getResources().getString(R.string.error_no_yt_link), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Iniciar hilo en segundo plano para todas las operaciones de red
                final String videoId = vId;
                final String youtubeLink = ytLink;

                // The network lookup runs off the main thread. The Ids are copied into finals
                // first so that the lambda can capture them.
                new Thread(() -> {
                    try {
                        // 1. Obtener el título del video (consulta de red)
                        String site = System.getProperty("videosite.url", "https://www.youtube.com");
                        // The host defaults to youtube.com unless the "videosite.url" system
                        // property overrides it; the video Id is appended into the oEmbed query.
                        String oembedUrl = site + "/oembed?url=http://www.youtu.be/watch?v=" + videoId + "&format=json";
                        URL url = new URL(oembedUrl);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        // The connect and read timeouts are 8000 ms each, so a stalled server
                        // cannot hold this thread indefinitely.
                        urlConnection.setConnectTimeout(8000);
                        urlConnection.setReadTimeout(8000);

                        StringBuilder responseBuilder = new StringBuilder();
                        try (BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
                            String line;
                            while ((line = reader.readLine()) != null) {
                                responseBuilder.append(line);
                            }
                        } finally {
                            urlConnection.disconnect();
                        }

                        JSONObject json = new JSONObject(responseBuilder.toString());
                        // getString throws when "title" is absent, which ends in the catch below;
                        // optString yields an empty channel name instead.
                        final String videoTitle = json.getString("title");
                        final String channel = json.optString("author_name");
                        // The thumbnail URL depends only on the video Id, so it serves as the
                        // duplicate key in isDuplicateFavorite.
                        final String tmb = "https://i.ytimg.com/vi/" + videoId + "/hqdefault.jpg";

                        // 2. Volver al hilo principal para actualizar la UI y los datos
                        new Handler(Looper.getMainLooper()).post(() -> {
                            // Verificar duplicados
                            if (isDuplicateFavorite(tmb)) {
                                return;
                            }

                            // Si no hay duplicado, agrégalo, in the slot layout every other
                            // writer and the favourites list use: link, thumbnail, channel,
                            // thumbnail, title.
                            ActualizarRecyclerView(youtubeLink, tmb, channel, tmb, videoTitle);
                            Toast.makeText(this, getResources().getString(R.string.agregado), Toast.LENGTH_SHORT).show();
                            finish(); // Cerrar después de agregar
                        });

                    } catch (Exception e) {
                        // Any network or JSON failure is only printed: no favourite is written and
                        // the activity stays open.
                        e.printStackTrace();
                    }
                }).start();
            }
            return;

        } else if (id == R.id.descargar) {
            if (ComprobarConex(context)) {
                // The post runs the navigation after the click handler returns, on the looper of
                // the current thread.
                new Handler().post(() -> {
                    String mYouTubeURL = "https://youtu.be/" + vId;
                    Intent intent = new Intent(context, DownloadActivity.class);
                    intent.putExtra("link", mYouTubeURL);
                    context.startActivity(intent);
                    finish();
                });
            }
            return;

        } else if (id == R.id.ver_letra) {
            if (ComprobarConex(context)) {
                // The lyrics screen receives the video Id together with a flag marking online
                // mode.
                Intent intent = new Intent(context, PlayerLyricsActivity.class);
                intent.putExtra("video_id", vId);
                intent.putExtra("online_mode", true); // Indicar que estamos en modo online
                context.startActivity(intent);
                finish();
            }
            return;

        } else if (id == R.id.imgicon) {
            // NEW_TASK lets the main app open in its own task before this activity finishes; no
            // connection is required for this action.
            Intent appIntent = new Intent (this, AppActivity.class);
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(appIntent);
            finish();
            return;

        }
    }

    /**
     * Favorites are stored in ValoresUser under keys "<n>url<i>", where n runs from 1 to the "nu"
     * count in PREFERENCE. Index 3, the thumbnail, is compared as the other writers do.
     */
    private boolean isDuplicateFavorite(String thumbnail) {
        SharedPreferences userPref = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
        int numUsers = userPref.getInt("nu", 0);

        // Indexes run from 1 to nu inclusive; with nu at 0, the loop is skipped and false is
        // returned.
        for (int i = 1; i <= numUsers; i++) {
            String storedUrl = getSharedPreferences("ValoresUser", Context.MODE_PRIVATE)
                    .getString(i + "url3", null);
            if (storedUrl != null && storedUrl.equals(thumbnail)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Increments "nu", then writes the five fields under the new index. Example: with nu 3, keys
     * "4url0" to "4url4" receive link, thumbnail, channel, thumbnail and title. The count is
     * written before the fields.
     */
    private void ActualizarRecyclerView(String url, String profileUrl, String channel, String thumbnail, String title) {
        SharedPreferences preferences = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
        NumUser = preferences.getInt("nu", 0) + 1;
        getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putInt("nu", NumUser).apply();

        // FavoFragment receives the same five values before they are written to ValoresUser.
        FavoFragment.Conexion(url,profileUrl,channel,thumbnail,title);
        String[] texto = { url, profileUrl, channel, thumbnail, title };
        for (int i = 0; i < texto.length; i++) {
            // Each field is saved through its own editor and apply call, under keys such as
            // "4url0" to "4url4".
            getSharedPreferences("ValoresUser", Context.MODE_PRIVATE).edit().putString(NumUser + "url" + i, texto[i]).apply();
        }
    }

    // --- MÉTODO ISSERVICERUNNING ---
    // Usa PlayerService.class directamente.
    private boolean isServiceRunning(Class<PlayerService> serviceClass) {
        // Compares the fully qualified class name against every running service reported by
        // ActivityManager.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // --- MÉTODO PARA INICIAR EL REPRODUCTOR FLOTANTE ---
// Es llamado tanto si los permisos ya existen como cuando se conceden.
    private void startFloatingPlayer() {
// Crear el intent con los datos correctos ya obtenidos por RelaciondeDatos()
        Intent serviceIntent = new Intent(this, PlayerService.class);
        serviceIntent.putExtra("VID_ID", this.vId);
        // PLAYLIST_ID is null when the link had no list= parameter.
        serviceIntent.putExtra("PLAYLIST_ID", this.pId);
        serviceIntent.setAction("com.shapps.ytube.action.playingweb");
        startService(serviceIntent);

// Cerrar esta actividad de opciones
        finish();
    }

// ===============================================================================
// == FUNCIÓN PARA MANEJAR LA RESPUESTA DEL USUARIO A LA PETICIÓN DE PERMISOS  ==
// ===============================================================================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The method checks canDrawOverlays itself instead of resultCode. If the permission is
        // still missing, a toast is shown and the activity stays open.
        if (requestCode == OVERLAY_PERMISSION_REQ) {
            if (Settings.canDrawOverlays(this)) {
    // ¡Permiso concedido! Volvemos a llamar a startFloatingPlayer para crear la ventana flotante.
                startFloatingPlayer();
            } else {
    // El usuario no concedió el permiso.
                Toast.makeText(this, getString(R.string.overlay_permission_needed), Toast.LENGTH_LONG).show();
            }
        }
    }
}
