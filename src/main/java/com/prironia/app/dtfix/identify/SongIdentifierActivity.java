/*
 * Records microphone audio on a worker thread, wraps it as a WAV file and posts it to the AudD
 * recognition service, then shows the matched song and offers a search for it in AppActivity. A
 * tap records a fixed 7-second clip, and a long press records until the finger lifts or 60 seconds
 * pass. Both modes share the volatile isListening flag: the UI thread clears it to stop, and the
 * recording loop polls it. The worker thread records, converts, uploads and parses in sequence and
 * hands every view change back through mainHandler. A per-month counter in shared preferences
 * gates each attempt before recording starts.
 */
package com.prironia.app.dtfix.identify;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.prironia.app.dtfix.App.AppActivity;
import com.prironia.app.dtfix.R;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SongIdentifierActivity
 *
 * Flujo: Usuario pulsa el botón del centro → se graba 7 segundos de audio → se envía a Audd API → se muestran resultados
 *
 * Permisos requeridos:
 *   - android.permission.RECORD_AUDIO
 */
public class SongIdentifierActivity extends AppCompatActivity {

    private static final String TAG = "SongIdentifier";

    // ---- API Audd Configuration ----
    private static final String AUDD_API_URL = "https://api.audd.io/";
    /**
     * Sent unchanged as the api_token form field of every upload in sendToAudD.
     */
    private static final String AUDD_API_TOKEN = "YOUR_AUDD_API_TOKEN";

    // ---- Límites y permisos ----
    private static final int PERMISSION_RECORD_AUDIO = 301;
    /**
     * Preferences file and keys that hold the month the counter belongs to, in yyyy-MM form, and
     * how many recordings have started in that month.
     */
    private static final String PREFS_NAME = "audd_prefs";
    private static final String KEY_MONTH = "month_key";
    private static final String KEY_COUNT = "monthly_count";
    /**
     * checkMonthlyLimit refuses to start once the stored count for the current month reaches this
     * value, so at most 450 attempts start per calendar month.
     */
    private static final int MONTHLY_LIMIT = 450; // límite mensual de la API gratuita
    /**
     * Upper bound for hold mode: both the countdown that forces a stop and the recording loop's
     * wall-clock limit use it.
     */
    private static final int MAX_RECORD_DURATION = 60000; // 1 minuto máximo en modo hold (ms)

    // ---- UI elements ----
    private TextView txtStatus, txtTimer, txtSongName, txtArtistName, txtAlbum;
    private FrameLayout btnListen;
    private ImageView imgMic, imgAlbumArt, btnSearchYT;
    private View ringOuter, ringMiddle;
    private CardView cardResult;

    // ---- State ----
    private volatile boolean isListening = false;
    /**
     * Title and artist of the last match, set only by showResult; while the title is empty, both
     * search taps do nothing.
     */
    private String lastFoundTitle = "";
    private String lastFoundArtist = "";

    // ---- Audio recording ----
    private static final int RECORD_DURATION = 7000; // ms
    /**
     * With mono 16-bit PCM this gives 88200 bytes of audio per second, the figure sendToAudD
     * divides by when it logs the clip length.
     */
    private static final int SAMPLE_RATE = 44100;
    private AudioRecord audioRecord;
    /**
     * Runs recordAndIdentify; it is not joined, and ends on its own once isListening clears or the
     * duration passes.
     */
    private Thread recordingThread;
    private File tempAudioFile;
    private CountDownTimer countDownTimer;

    // ---- Animations ----
    private Animation pulseOuter, pulseInner;
    private AlphaAnimation searchAnim;

    // ---- Handler for UI thread ----
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // ---- Hold mode ----
    private boolean holdMode = false;
    /**
     * Remembers which mode was asked for while the permission dialog is open, because the answer
     * arrives later in onRequestPermissionsResult.
     */
    private boolean pendingHoldMode = false;

    // =========================================================
    // LIFECYCLE
    // =========================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_identifier);

        // Views must be bound before listeners are attached, since setupListeners dereferences
        // btnListen, btnSearchYT and cardResult.
        bindViews();
        setupListeners();

        tempAudioFile = new File(getCacheDir(), "identify_audio.raw");
    }

    private void bindViews() {
        txtStatus = findViewById(R.id.txtStatus);
        txtTimer = findViewById(R.id.txtTimer);
        btnListen = findViewById(R.id.btnListen);
        imgMic = findViewById(R.id.imgMic);
        ringOuter = findViewById(R.id.ringOuter);
        ringMiddle = findViewById(R.id.ringMiddle);
        cardResult = findViewById(R.id.cardResult);
        txtSongName = findViewById(R.id.txtSongName);
        txtArtistName = findViewById(R.id.txtArtistName);
        txtAlbum = findViewById(R.id.txtAlbum);
        imgAlbumArt = findViewById(R.id.imgAlbumArt);
        btnSearchYT = findViewById(R.id.btnSearchYT);

        ImageView backButton = findViewById(R.id.btnBack);
        // The null check lets a layout without a back button still load.
        if (backButton != null) {
            backButton.setOnClickListener(v -> finish());
        }
    }

    private void setupListeners() {
        // Botón central: pulsación corta = 7s, mantener = hasta 60s
        btnListen.setOnClickListener(v -> {
            // While a hold recording runs, taps are ignored, so only the finger lift seen by the
            // touch listener ends it.
            if (holdMode) return; // si ya estamos grabando en modo hold, ignorar taps
            if (isListening) {
                // A tap during a short recording ends it early; the worker loop sees isListening
                // cleared and still uploads what it captured so far.
                stopListening();
            } else {
                requestMicAndStart(false); // click normal = 7s
            }
        });

        btnListen.setOnLongClickListener(v -> {
            if (!isListening) {
                // Set before the permission check, so the touch listener already treats the next
                // finger lift as the end of a hold recording.
                holdMode = true;
                requestMicAndStart(true); // long press = modo hold (suelta para parar)
            }
            // Returning true consumes the long press, so the same gesture does not also fire the
            // click listener.
            return true;
        });

        btnListen.setOnTouchListener((v, event) -> {
            // Returning false below leaves the event to the view, so click and long-press
            // detection keep working; this listener only watches for the finger lift that ends
            // hold mode.
            if (holdMode && event.getAction() == MotionEvent.ACTION_UP) {
                holdMode = false;
                // If the permission dialog interrupted the start, isListening is still false and
                // the lift only clears hold mode.
                if (isListening) {
                    stopListeningAndIdentify();
                }
            }
            return false;
        });

        // Botón "Buscar en YouTube"
        btnSearchYT.setOnClickListener(v -> {
            // The query is title and artist joined by a space; CLEAR_TOP with SINGLE_TOP reuses an
            // AppActivity already in the task and removes the activities above it, and finish
            // closes this screen as well.
            if (!lastFoundTitle.isEmpty()) {
                Intent intent = new Intent(this, AppActivity.class);
                intent.putExtra("search_query", lastFoundTitle + " " + lastFoundArtist);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        });

        // Tap en resultado → búsqueda directa
        cardResult.setOnClickListener(v -> {
            // Same hand-off as the search button, triggered by tapping the result card.
            if (!lastFoundTitle.isEmpty()) {
                Intent intent = new Intent(this, AppActivity.class);
                intent.putExtra("search_query", lastFoundTitle + " " + lastFoundArtist);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    // =========================================================
    // PERMISSIONS
    // =========================================================

    private void requestMicAndStart(boolean holdToRecord) {
        this.pendingHoldMode = holdToRecord;
        // With permission already granted, recording starts at once; otherwise startListening
        // waits for the permission callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    PERMISSION_RECORD_AUDIO);
        } else {
            startListening(holdToRecord);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_RECORD_AUDIO) {
            // An empty grantResults array means the request was cancelled, and it is handled as a
            // refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startListening(pendingHoldMode);
            } else {
                Toast.makeText(this, getString(R.string.identifier_mic_permission), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // =========================================================
    // RECORDING & IDENTIFICATION
    // =========================================================

    /**
     * Verifica el límite mensual gratuito.
     * Devuelve true si aún hay peticiones disponibles este mes.
     */
    private boolean checkMonthlyLimit() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Locale.US keeps the digits ASCII, so the stored key still compares equal after a locale
        // change.
        String currentMonth = new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());
        String savedMonth = prefs.getString(KEY_MONTH, "");

        int count;
        // Any other stored month, including the empty default on first use, starts the count again
        // from zero.
        if (currentMonth.equals(savedMonth)) {
            count = prefs.getInt(KEY_COUNT, 0);
        } else {
            // Mes nuevo: resetear contador
            count = 0;
        }

        // Example: a stored count of 449 passes and saves 450; the next call in that month sees
        // 450 and is refused without writing.
        if (count >= MONTHLY_LIMIT) {
            showError(getString(R.string.identifier_monthly_limit));
            return false;
        }

        // Guardar mes actual e incrementar contador
        prefs.edit().putString(KEY_MONTH, currentMonth).putInt(KEY_COUNT, count + 1).apply();
        return true;
    }

    private void startListening(boolean holdToRecord) {
        // Verificar límite mensual antes de grabar
        if (!checkMonthlyLimit()) return;

        // Set before the worker starts, since the recording loop runs only while this flag is
        // true.
        isListening = true;
        cardResult.setVisibility(View.GONE);
        startPulseAnimation();
        txtTimer.setVisibility(View.VISIBLE);
        if (holdToRecord) {
            txtStatus.setText(getString(R.string.identifier_hold_to_record));
            txtTimer.setText("0s");
            // In hold mode the label counts up from zero, and onFinish forces the stop and upload
            // once MAX_RECORD_DURATION passes without a finger lift.
            countDownTimer = new CountDownTimer(MAX_RECORD_DURATION, 1000) {
                @Override
                public void onTick(long ms) {
                    // CountDownTimer reports the time remaining, so elapsed is derived: with ms =
                    // 58900, (60000 - 58900) / 1000 = 1, shown as 1s.
                    int elapsed = (int) ((MAX_RECORD_DURATION - ms) / 1000);
                    txtTimer.setText(elapsed + "s");
                }
                @Override
                public void onFinish() {
                    // Tiempo máximo alcanzado
                    holdMode = false;
                    stopListeningAndIdentify();
                }
            }.start();
        } else {
            txtStatus.setText(getString(R.string.identifier_listening));
            txtTimer.setText("0s / " + (RECORD_DURATION / 1000) + "s");
            // In tap mode this timer only drives the label; the recording loop ends itself by
            // comparing wall-clock time with RECORD_DURATION, so onFinish just shows the final 7s
            // / 7s.
            countDownTimer = new CountDownTimer(RECORD_DURATION, 1000) {
                @Override
                public void onTick(long ms) {
                    int elapsed = (int) ((RECORD_DURATION - ms) / 1000);
                    txtTimer.setText(elapsed + "s / " + (RECORD_DURATION / 1000) + "s");
                }
                @Override
                public void onFinish() {
                    txtTimer.setText((RECORD_DURATION / 1000) + "s / " + (RECORD_DURATION / 1000) + "s");
                }
            }.start();
        }

        // The loop limit matches the mode: 60000 ms for hold, 7000 ms for a tap.
        int duration = holdToRecord ? MAX_RECORD_DURATION : RECORD_DURATION;
        recordingThread = new Thread(() -> {
            try {
                recordAndIdentify(duration);
            } catch (Exception e) {
                // Exceptions escaping recordAndIdentify, such as the AudioRecord constructor
                // rejecting its arguments, end up here and are reported on the UI thread.
                Log.e(TAG, "Error grabando audio", e);
                mainHandler.post(() -> showError(getString(R.string.identifier_error_record)));
            }
        });
        recordingThread.start();
    }

    /** Para la grabación y pasa directamente a la identificación. */
    private void stopListeningAndIdentify() {
        // Clearing the flag is what actually ends recording: the worker loop exits on its next
        // check and converts and uploads the audio, and its own posted UI update repeats the
        // searching state set here.
        isListening = false;
        if (countDownTimer != null) countDownTimer.cancel();
        stopPulseAnimation();
        txtTimer.setVisibility(View.INVISIBLE);
        txtStatus.setText(getString(R.string.identifier_searching));
        startSearchAnimation();
    }

    private void stopListening() {
        // Resets the label to idle, but the worker still finishes its loop and uploads, then posts
        // the searching state over this text.
        isListening = false;
        if (countDownTimer != null) countDownTimer.cancel();
        stopPulseAnimation();
        txtStatus.setText(getString(R.string.identifier_tap_to_identify));
        txtTimer.setVisibility(View.INVISIBLE);
    }

    private void recordAndIdentify(int duration) {
        // Minimum buffer size for 44.1 kHz mono 16-bit input; ERROR_BAD_VALUE means the device
        // rejects this configuration.
        int bufferSize = AudioRecord.getMinBufferSize(
                SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT
        );

        if (bufferSize == AudioRecord.ERROR_BAD_VALUE) {
            mainHandler.post(() -> showError(getString(R.string.identifier_error_config)));
            return;
        }

        // The recorder's internal buffer is four times the minimum, while each read in the loop
        // below asks for one minimum-sized chunk.
        AudioRecord record = new AudioRecord(
                MediaRecorder.AudioSource.MIC,
                SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize * 4
        );

        try {
            record.startRecording();

            // All PCM is kept in memory; a full 60-second hold collects about 60 × 88200 = 5292000
            // bytes.
            ByteArrayOutputStream pcmData = new ByteArrayOutputStream();
            byte[] buffer = new byte[bufferSize];
            long startTime = System.currentTimeMillis();

            // Because isListening is volatile, a clear from the UI thread (tap, finger lift, error
            // or onDestroy) is seen here on the next pass.
            while (isListening && (System.currentTimeMillis() - startTime) < duration) {
                int read = record.read(buffer, 0, buffer.length);
                // Zero or negative results, which are error codes, are skipped rather than
                // written.
                if (read > 0) {
                    pcmData.write(buffer, 0, read);
                }
            }

            record.stop();
            // Cleared here too, so a loop that ended on the time limit also leaves the flag false.
            isListening = false;

            // A screen closed while recording sends nothing.
            if (isFinishing() || isDestroyed()) return;

            // Convertir PCM raw a WAV con header válido
            byte[] wavData = pcmToWav(pcmData.toByteArray(), SAMPLE_RATE, 1, 16);

            // Mostrar animación de búsqueda en el hilo UI
            mainHandler.post(() -> {
                // Repeats the UI stop for the time-limit path, where nothing on the UI thread
                // ended the recording.
                stopPulseAnimation();
                if (countDownTimer != null) countDownTimer.cancel();
                txtTimer.setVisibility(View.INVISIBLE);
                txtStatus.setText(getString(R.string.identifier_searching));
                startSearchAnimation();
            });

            // Enviar a Audd (directamente con el byte array WAV, sin escribir a archivo)
            sendToAudD(wavData);

        } catch (Exception e) {
            Log.e(TAG, "Error en grabación", e);
            // stop can throw again if recording never started; that second failure is ignored so
            // the error message is still posted.
            try { record.stop(); } catch (Exception ignored) {}
            mainHandler.post(() -> showError(getString(R.string.identifier_error_record)));
        } finally {
            // Released on every path, including after a finished upload or a failure inside
            // sendToAudD, whose exceptions land in the catch above.
            record.release();
        }
    }

    // =========================================================
    // AUDD API CALL — Usando HttpURLConnection
    // =========================================================

    private void sendToAudD(byte[] wavData) throws Exception {
        Log.d(TAG, "=== Iniciando envío a AudD ===");
        // 88200 bytes is one second at 44.1 kHz, 16-bit mono; a 7-second clip gives 617400 PCM
        // bytes plus 44 header bytes, logged as ~7s.
        Log.d(TAG, "Tamaño del WAV: " + wavData.length + " bytes (~" + (wavData.length / 88200) + "s de audio)");

        // The clock makes the boundary unique per request; it must match the Content-Type header
        // and every part delimiter written below.
        String boundary = "----FormBoundary" + System.currentTimeMillis();
        String CRLF = "\r\n";

        // The service's address is the setting "audd.url", by default the public API.
        URL url = new URL(System.getProperty("audd.url", AUDD_API_URL));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        // 20 s to connect and 25 s to read; a timeout throws back to recordAndIdentify, which
        // shows the recording error.
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(25000);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        // Body order is api_token, return, then the WAV file part, closed by the boundary followed
        // by two dashes; closing the streams ends the request body before the response is read.
        try (OutputStream os = conn.getOutputStream();
             DataOutputStream dos = new DataOutputStream(os)) {

            // Campo: api_token
            writeMultipartField(dos, boundary, "api_token", AUDD_API_TOKEN);

            // Campo: return (plataformas para metadatos)
            writeMultipartField(dos, boundary, "return", "apple_music,spotify");

            // Archivo de audio
            dos.writeBytes("--" + boundary + CRLF);
            dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"audio.wav\"" + CRLF);
            dos.writeBytes("Content-Type: audio/wav" + CRLF + CRLF);
            dos.write(wavData);
            dos.writeBytes(CRLF);

            // Footer
            dos.writeBytes("--" + boundary + "--" + CRLF);
            dos.flush();
        }

        // Leer respuesta
        int responseCode = conn.getResponseCode();
        Log.d(TAG, "HTTP Response Code: " + responseCode);

        // Límite de API agotado
        if (responseCode == 429) {
            // HTTP 429 (too many requests) is shown with the same message as the local monthly
            // cap.
            Log.w(TAG, "Límite de peticiones gratuitas agotado (429)");
            mainHandler.post(() -> showError(getString(R.string.identifier_monthly_limit)));
            conn.disconnect();
            return;
        }

        // Success bodies come from getInputStream and all others from getErrorStream, which can
        // return null when the server sent no body.
        InputStream inputStream = (responseCode == 200) ? conn.getInputStream() : conn.getErrorStream();
        if (inputStream == null) {
            Log.e(TAG, "InputStream nulo para responseCode=" + responseCode);
            mainHandler.post(this::showNotFound);
            conn.disconnect();
            return;
        }

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        // Reads the whole body in 1 KB chunks until end of stream, then decodes it as UTF-8.
        while ((len = inputStream.read(buf)) != -1) {
            bout.write(buf, 0, len);
        }
        String responseBody = bout.toString("UTF-8");
        conn.disconnect();

        Log.d(TAG, "AudD response (" + responseBody.length() + " chars): " + responseBody);
        // Parsing runs on this worker thread; only the final UI update is posted.
        parseAudDResponse(responseBody);
    }

    private void writeMultipartField(DataOutputStream dos, String boundary,
                                     String fieldName, String value) throws Exception {
        // Writes one text part: delimiter line, Content-Disposition with the field name, a blank
        // line, then the value. writeBytes keeps only the low byte of each char, so only ASCII
        // values arrive intact.
        dos.writeBytes("--" + boundary + "\r\n");
        dos.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\"\r\n\r\n");
        dos.writeBytes(value + "\r\n");
    }

    // =========================================================
    // RESPONSE PARSING
    // =========================================================

    private void parseAudDResponse(String responseBody) {
        try {
            Log.d(TAG, "Parseando respuesta AudD...");
            // A body that is not JSON throws and ends in showNotFound, and so does any status
            // other than success.
            JSONObject json = new JSONObject(responseBody);
            String status = json.optString("status", "error");
            Log.d(TAG, "Status: " + status);

            // A match needs both status success and a result object; success without a result
            // object is handled as no match.
            if ("success".equals(status)) {
                JSONObject result = json.optJSONObject("result");
                if (result != null) {
                    String title = result.optString("title", "");
                    String artist = result.optString("artist", "");
                    String album = result.optString("album", "");
                    Log.d(TAG, "Canción encontrada: '" + title + "' por '" + artist + "'");

                    // Obtener portada desde spotify
                    String artUrl = "";
                    // Cover art comes only from the Spotify block asked for through the return
                    // field; the first entry of spotify.album.images is used, and any missing
                    // level leaves artUrl empty.
                    JSONObject spotify = result.optJSONObject("spotify");
                    if (spotify != null) {
                        JSONObject spotifyAlbum = spotify.optJSONObject("album");
                        if (spotifyAlbum != null) {
                            JSONArray images = spotifyAlbum.optJSONArray("images");
                            if (images != null && images.length() > 0) {
                                artUrl = images.getJSONObject(0).optString("url", "");
                            }
                        }
                    }

                    // Copied to a final local because artUrl is reassigned above and so cannot be
                    // captured by the lambda.
                    final String finalArt = artUrl;
                    mainHandler.post(() -> showResult(title, artist, album, finalArt));
                    return;
                } else {
                    Log.w(TAG, "Status=success pero result=null (no encontrado)");
                }
            } else {
                Log.w(TAG, "Status no success: " + status + " | error_message: " + json.optString("error", ""));
            }

            mainHandler.post(this::showNotFound);

        } catch (Exception e) {
            Log.e(TAG, "Error parseando respuesta AudD: " + e.getMessage());
            mainHandler.post(this::showNotFound);
        }
    }

    // =========================================================
    // UI STATES
    // =========================================================

    private void showResult(String title, String artist, String album, String artUrl) {
        // The post can run after the screen has closed; isDestroyed keeps it from touching views
        // or starting an image load.
        if (isDestroyed()) return;
        // Must run before the green colour is set below, since stopSearchAnimation resets the
        // status colour.
        stopSearchAnimation();
        lastFoundTitle = title;
        lastFoundArtist = artist;

        // An empty title falls back to the same string resource used for an empty artist.
        txtSongName.setText(title.isEmpty() ? getString(R.string.unknown_artist) : title);
        txtArtistName.setText(artist.isEmpty() ? getString(R.string.unknown_artist) : artist);
        txtAlbum.setText(album);

        // With no art URL, the image view keeps whatever it showed before, such as the previous
        // match's cover.
        if (!artUrl.isEmpty()) {
            Glide.with(this).load(artUrl).into(imgAlbumArt);
        }

        cardResult.setVisibility(View.VISIBLE);
        // Uses the platform fade-in animation for the card.
        Animation slideUp = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        cardResult.startAnimation(slideUp);

        txtStatus.setText(getString(R.string.identifier_identified));
        txtStatus.setTextColor(Color.parseColor("#4CAF50"));
    }

    private void showNotFound() {
        // Runs before the orange colour is set, for the same reason as in showResult.
        stopSearchAnimation();
        txtStatus.setText(getString(R.string.identifier_not_found));
        txtStatus.setTextColor(Color.parseColor("#FF7043"));
        Toast.makeText(this, getString(R.string.identifier_not_found_toast), Toast.LENGTH_LONG).show();
    }

    private void showError(String msg) {
        stopSearchAnimation();
        stopPulseAnimation();
        // Clearing isListening here also ends a running recording loop, so a failure leaves the
        // screen idle.
        isListening = false;
        txtStatus.setText(msg);
        txtTimer.setVisibility(View.INVISIBLE);
    }

    // =========================================================
    // ANIMATIONS
    // =========================================================

    private void startPulseAnimation() {
        // Scales the outer ring to 115% about its centre over 700 ms and back, repeating without
        // end; the middle ring pulses to 110% every 500 ms, so the two drift out of step.
        pulseOuter = new ScaleAnimation(1f, 1.15f, 1f, 1.15f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        pulseOuter.setDuration(700);
        pulseOuter.setRepeatMode(Animation.REVERSE);
        pulseOuter.setRepeatCount(Animation.INFINITE);
        ringOuter.startAnimation(pulseOuter);

        pulseInner = new ScaleAnimation(1f, 1.1f, 1f, 1.1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        pulseInner.setDuration(500);
        pulseInner.setRepeatMode(Animation.REVERSE);
        pulseInner.setRepeatCount(Animation.INFINITE);
        ringMiddle.startAnimation(pulseInner);
    }

    private void stopPulseAnimation() {
        // The null checks skip clearing before any pulse has started; clearAnimation ends the
        // endless repeats.
        if (pulseOuter != null) ringOuter.clearAnimation();
        if (pulseInner != null) ringMiddle.clearAnimation();
    }

    private void startSearchAnimation() {
        // Fades the mic icon between 30% and full opacity every 600 ms until stopSearchAnimation
        // clears it.
        searchAnim = new AlphaAnimation(0.3f, 1f);
        searchAnim.setDuration(600);
        searchAnim.setRepeatMode(Animation.REVERSE);
        searchAnim.setRepeatCount(Animation.INFINITE);
        imgMic.startAnimation(searchAnim);
    }

    private void stopSearchAnimation() {
        imgMic.clearAnimation();
        // Resets the status text to its default translucent white; callers that want another
        // colour set it after this call.
        txtStatus.setTextColor(Color.parseColor("#B3FFFFFF"));
    }

    // =========================================================
    // AUDIO HELPERS
    // =========================================================

    /**
     * Convierte PCM crudo a WAV añadiendo un header de 44 bytes.
     */
    private byte[] pcmToWav(byte[] pcmData, int sampleRate, int channels, int bitDepth) throws Exception {
        // For 44100 Hz, 1 channel and 16 bits: byteRate = 44100 × 1 × 16 / 8 = 88200, and
        // blockAlign = 2 bytes per sample frame.
        int byteRate = sampleRate * channels * bitDepth / 8;
        int blockAlign = channels * bitDepth / 8;
        int dataSize = pcmData.length;
        // The RIFF size counts everything after its own 8-byte header: 4 for WAVE, 24 for the fmt
        // chunk and 8 for the data header, hence 36 + dataSize; the full header is 44 bytes.
        int chunkSize = 36 + dataSize;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);

        // RIFF header
        dos.writeBytes("RIFF");
        // WAV fields are little-endian while DataOutputStream.writeInt is big-endian, so integers
        // go through the helpers below.
        dos.write(intToLittleEndian(chunkSize), 0, 4);
        dos.writeBytes("WAVE");

        // fmt sub-chunk
        dos.writeBytes("fmt ");
        // 16 is the size of a PCM fmt body, and format code 1 marks uncompressed PCM.
        dos.write(intToLittleEndian(16), 0, 4);           // Sub-chunk size
        dos.write(shortToLittleEndian((short) 1), 0, 2);  // AudioFormat: PCM
        dos.write(shortToLittleEndian((short) channels), 0, 2);
        dos.write(intToLittleEndian(sampleRate), 0, 4);
        dos.write(intToLittleEndian(byteRate), 0, 4);
        dos.write(shortToLittleEndian((short) blockAlign), 0, 2);
        dos.write(shortToLittleEndian((short) bitDepth), 0, 2);

        // data sub-chunk
        dos.writeBytes("data");
        // The data size is the raw PCM length alone, without any header bytes.
        dos.write(intToLittleEndian(dataSize), 0, 4);
        dos.write(pcmData);

        return out.toByteArray();
    }

    private byte[] intToLittleEndian(int value) {
        // Least significant byte first: 88200 (0x00015888) becomes 0x88, 0x58, 0x01, 0x00.
        return new byte[]{
                (byte) (value & 0xFF),
                (byte) ((value >> 8) & 0xFF),
                (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 24) & 0xFF)
        };
    }

    private byte[] shortToLittleEndian(short value) {
        // Same order for two bytes: 16 becomes 0x10, 0x00.
        return new byte[]{
                (byte) (value & 0xFF),
                (byte) ((value >> 8) & 0xFF)
        };
    }

    // =========================================================
    // CLEANUP
    // =========================================================

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag ends a running recording loop, and that loop's isDestroyed check then
        // skips the upload.
        isListening = false;
        if (countDownTimer != null) countDownTimer.cancel();
        stopPulseAnimation();
        stopSearchAnimation();
        // Drops the posts the worker has already queued; showResult also checks isDestroyed for
        // any that arrive later.
        mainHandler.removeCallbacksAndMessages(null);
    }
}
