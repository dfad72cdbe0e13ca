/*
 * Checks a JSON update descriptor from Firebase Remote Config against the installed version code,
 * then takes the user through offer, download, signature check and installation of a newer APK.
 * checkForUpdates parses the descriptor and shows the offer. Accepting it calls startDownload,
 * which may first detour through the unknown-sources settings screen (resumed by resumeDownload),
 * then downloads on a worker thread and hands the file to promptInstall on the main thread. Static
 * volatile fields hold the newest offer, the downloaded file name and the tracked dialog, so every
 * instance shares them and they survive activity recreation within the process. enforcePending
 * reads that state to re-show a forced update whenever no tracked dialog is open.
 */
package com.prironia.app.dtfix.update;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.prironia.app.dtfix.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Each instance is bound to one activity, which it uses for dialogs, strings and the package
 * manager; the update state it writes is static and outlives the instance.
 */
public class AppUpdater {

    private static final String TAG = "AppUpdater";

    /**
     * Remote Config parameter holding a JSON object with versionCode, versionName and apkUrl
     * (required) and releaseNotes and forceUpdate (optional).
     */
    private static final String RC_KEY_UPDATE_INFO = "update_info";

    private final AppCompatActivity activity;
    /**
     * Worker-thread and listener code posts through this handler so that toasts and progress views
     * are touched on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // ── Estado global (nivel de fichero = app) ────────────────────────────────
    // Sobrevive a la recreación de cualquier Activity y se usa desde
    // enforcePending().
    private static volatile boolean   pendingForce       = false;
    /**
     * Non-null once an offer newer than the installed build has been recorded; both enforcePending
     * and resumeDownload require it.
     */
    private static volatile String    pendingApkUrl      = null;
    private static volatile String    pendingVersionName = null;
    private static volatile String    pendingNotes       = "";
    /**
     * Version code of the most recent newer offer; it stays 0 until one is recorded.
     */
    private static volatile int       pendingVersionCode = 0;

    /** Nombre del APK ya descargado en disco; no-null = listo para instalar. */
    private static volatile String    downloadedFileName = null;

    /**
     * Thread-safe: el diálogo de actualización visible, o null si no hay ninguno. Only the
     * dismissal of the dialog shown last clears it.
     */
    private static volatile AlertDialog visibleDialog    = null;

    public AppUpdater(AppCompatActivity activity) {
        this.activity = activity;
    }

    // ── Comprobación pública ──────────────────────────────────────────────────

    public void checkForUpdates() {
        // The automatic check shows no toasts, and Remote Config may answer it from values fetched
        // up to an hour earlier.
        checkForUpdates(false);
    }

    public void checkForUpdates(boolean manual) {
        try {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

            // A manual check uses a zero minimum interval, so fetchAndActivate goes to the server;
            // the automatic check reuses any fetch younger than 3600 seconds.
            remoteConfig.setConfigSettingsAsync(
                    new FirebaseRemoteConfigSettings.Builder()
                            .setMinimumFetchIntervalInSeconds(manual ? 0L : 3600L)
                            .build());

            if (manual) {
                mainHandler.post(() -> Toast.makeText(activity,
                        activity.getString(R.string.check_update), Toast.LENGTH_SHORT).show());
            }

            // The listener is tied to the activity and runs on the main thread, so
            // showUpdateDialog can build dialogs directly; whether or not the fetch succeeded, the
            // value read next is whatever is active, possibly from an earlier fetch.
            remoteConfig.fetchAndActivate().addOnCompleteListener(activity, task -> {
                try {
                    String jsonInfo = remoteConfig.getString(RC_KEY_UPDATE_INFO);

                    // getString yields an empty string when the key has no value; both that and an
                    // empty object mean no update, which a manual check reports with the error
                    // toast.
                    if (jsonInfo == null || jsonInfo.isEmpty() || jsonInfo.equals("{}")) {
                        Log.d(TAG, "update_info no configurado en Remote Config — omitiendo");
                        if (manual) {
                            mainHandler.post(() -> Toast.makeText(activity,
                                    activity.getString(R.string.error_update), Toast.LENGTH_SHORT).show());
                        }
                        return;
                    }

                    JSONObject json = new JSONObject(jsonInfo);
                    // getInt and getString throw JSONException when a required field is absent or
                    // mistyped, which lands in the catch below; the two opt calls fall back to
                    // default notes and a non-forced update.
                    int     remoteCode   = json.getInt("versionCode");
                    String  remoteName   = json.getString("versionName");
                    String  apkUrl       = json.getString("apkUrl");
                    String  notes        = json.optString("releaseNotes", "Mejoras y correcciones.");
                    boolean forceUpdate  = json.optBoolean("forceUpdate", false);

                    int localCode = getLocalVersionCode();
                    Log.i(TAG, "Local=" + localCode + " | Remote=" + remoteCode);

                    // Only a strictly higher remote code triggers the offer: with local 41, remote
                    // 42 shows the dialog, while remote 41 or 40 takes the up-to-date branch.
                    if (remoteCode > localCode) {
                        // Guardia global: guardar siempre la versión disponible más reciente
                        pendingVersionCode = remoteCode;
                        pendingVersionName = remoteName;
                        pendingNotes       = notes;
                        pendingApkUrl      = apkUrl;
                        pendingForce       = forceUpdate;
                        // The pending fields are written before the dialog, so enforcePending and
                        // resumeDownload see this offer even when showUpdateDialog returns early
                        // for a finishing activity.
                        showUpdateDialog(remoteName, notes, apkUrl, forceUpdate);
                    } else {
                        Log.i(TAG, "App actualizada (v" + remoteName + ")");
                        if (manual) {
                            String ver = "";
                            try {
                                // The toast shows the installed versionName, not the remote one;
                                // if it cannot be read, the toast ends with an empty name.
                                ver = activity.getPackageManager()
                                        .getPackageInfo(activity.getPackageName(), 0).versionName;
                            } catch (Exception ignored) {}
                            final String name = ver;
                            mainHandler.post(() -> Toast.makeText(activity,
                                    activity.getString(R.string.last_version) + " " + name,
                                    Toast.LENGTH_LONG).show());
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error procesando update_info: " + e.getMessage());
                    if (manual) {
                        mainHandler.post(() -> Toast.makeText(activity,
                                activity.getString(R.string.error_update), Toast.LENGTH_SHORT).show());
                    }
                }
            });

        } catch (Exception e) {
            // Reached for failures while setting up the fetch; parse and processing errors are
            // caught inside the listener instead.
            Log.e(TAG, "Error en checkForUpdates: " + e.getMessage());
            if (manual) {
                mainHandler.post(() -> Toast.makeText(activity,
                        activity.getString(R.string.error_update), Toast.LENGTH_SHORT).show());
            }
        }
    }

    // ── Diálogo de actualización ──────────────────────────────────────────────

    private void showUpdateDialog(
            String versionName, String notes, String apkUrl, boolean forceUpdate) {
        // Nothing is shown on a finishing or destroyed activity; the pending fields are already
        // saved, so enforcePending can show the offer later.
        if (activity.isFinishing() || activity.isDestroyed()) return;

        // Title and message are formatted string resources that take the version name and the
        // release notes.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.update_available_title, versionName))
                .setMessage(activity.getString(R.string.update_whats_new, notes))
                .setPositiveButton(activity.getString(R.string.update_now),
                        (d, w) -> startDownload(apkUrl, versionName, forceUpdate))
                .setOnDismissListener(AppUpdater::onDialogDismissed)
                .setCancelable(!forceUpdate);

        // A forced update gets neither a negative button nor back or outside cancel, leaving only
        // the download button.
        if (!forceUpdate) {
            builder.setNegativeButton(activity.getString(R.string.update_not_now),
                    (d, w) -> d.dismiss());
        }

        // Set just before showing; the dismiss listener clears it, but not when the positive
        // button closes the dialog after its progress dialog has shown.
        visibleDialog = builder.create();
        visibleDialog.show();
    }

    // ── Descarga con progreso ─────────────────────────────────────────────────

    /** After the "install unknown apps" screen (request 9999): the pending download goes on. */
    public void resumeDownload() {
        // Uses the static offer rather than instance state, so it also works from a new
        // AppUpdater; if the permission is still absent, startDownload shows the permission dialog
        // again.
        if (pendingApkUrl != null) startDownload(pendingApkUrl, pendingVersionName, pendingForce);
    }

    private void startDownload(String url, String versionName, boolean forceUpdate) {
        try {
            // From API 26 the app needs the per-app unknown-sources grant before the installer
            // accepts its APK; without it, nothing is fetched and showInstallPermissionDialog is
            // shown instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && !activity.getPackageManager().canRequestPackageInstalls()) {
                showInstallPermissionDialog(url, versionName, forceUpdate);
                return;
            }

            // The name comes from versionName, e.g. 2.3 gives dotube_v2.3.apk, so each version
            // lands in its own file and promptInstall finds it again by name.
            String fileName = "dotube_v" + versionName + ".apk";

            // ── Layout del diálogo de progreso ──
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            // Converts 24 dp to pixels: at density 2.75 that gives 66 px on three sides, 33 px at
            // the bottom and a 22 px gap above the text.
            int p = (int)(24 * activity.getResources().getDisplayMetrics().density);
            layout.setPadding(p, p, p, p / 2);

            ProgressBar progressBar = new ProgressBar(
                    activity, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);
            progressBar.setIndeterminate(true); // hasta que sepamos el tamaño total

            TextView progressText = new TextView(activity);
            progressText.setText(activity.getString(R.string.update_downloading_title));
            progressText.setPadding(0, p / 3, 0, 0);

            layout.addView(progressBar);
            layout.addView(progressText);

            AlertDialog.Builder fdb = new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.update_updating_title, versionName))
                    .setView(layout)
                    .setOnDismissListener(AppUpdater::onDialogDismissed)
                    .setCancelable(false);

            AlertDialog dlg = fdb.create();
            // Assigned before show so the progress dialog replaces the offer as the tracked
            // dialog; the offer's later dismissal then leaves it in place through
            // onDialogDismissed.
            visibleDialog = dlg;
            dlg.show();

            // ── Lanzar descarga en background ──
            Executors.newSingleThreadExecutor().execute(() -> {
                // The connection and streams are declared outside the try so the finally block can
                // release whatever was opened, whichever step failed.
                HttpURLConnection conn = null;
                InputStream input = null;
                FileOutputStream output = null;
                try {
                    // Target is the app-specific Downloads directory on external storage; any
                    // earlier file of this name is removed so the result holds only this download.
                    File outFile = new File(
                            activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
                    if (outFile.exists()) outFile.delete();

                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(20_000);
                    conn.setReadTimeout(30_000);
                    // Redirects are followed within one protocol; HttpURLConnection does not
                    // follow a switch between http and https.
                    conn.setInstanceFollowRedirects(true);
                    conn.connect();

                    int responseCode = conn.getResponseCode();
                    // Any non-2xx status, e.g. 404, becomes an IOException that the catch below
                    // turns into the download error dialog.
                    if (responseCode < 200 || responseCode >= 300) {
                        throw new IOException("HTTP " + responseCode);
                    }

                    // This is -1 when the server sends no length; the bar then stays indeterminate
                    // and only the byte count grows.
                    int totalBytes = conn.getContentLength();
                    input = conn.getInputStream();
                    output = new FileOutputStream(outFile);

                    byte[] buf = new byte[65536]; // 64 KB buffer
                    int len;
                    long downloaded = 0L;
                    int lastPct = -1;

                    while ((len = input.read(buf)) != -1) {
                        output.write(buf, 0, len);
                        downloaded += len;

                        if (totalBytes > 0) {
                            // The long arithmetic avoids overflow: 3,276,800 of 6,553,600 bytes
                            // gives 50. lastPct limits main-thread posts to one per whole-percent
                            // change instead of one per read.
                            int pct = (int)(downloaded * 100 / totalBytes);
                            if (pct != lastPct) {
                                lastPct = pct;
                                final int finalPct = pct;
                                final String label =
                                        activity.getString(R.string.update_downloading_title)
                                        + "  " + finalPct + "%";
                                // The views were created on the main thread and are changed here
                                // only inside posted runnables; the first post switches the bar
                                // from indeterminate to determinate.
                                mainHandler.post(() -> {
                                    progressBar.setIndeterminate(false);
                                    progressBar.setProgress(finalPct);
                                    progressText.setText(label);
                                });
                            }
                        }
                    }
                    output.flush();
                    // Closing before the size and signature checks puts every byte on disk;
                    // nulling the references stops the finally block from closing them a second
                    // time.
                    output.close(); output = null;
                    input.close();  input  = null;

                    // Rejects an empty body, such as a 200 response with no content.
                    if (outFile.length() <= 0) throw new IOException("APK vacío");
                    // The APK must carry this app's package name and the same signer set as the
                    // installed app; otherwise the file is deleted and the error dialog follows.
                    if (!isSignedLikeInstalledApp(outFile)) {
                        outFile.delete();
                        throw new IOException("Firma del APK no coincide con la app instalada");
                    }
                    Log.i(TAG, "APK descargado: " + outFile.length() + " bytes");

                    // Back on the main thread, the progress dialog is closed first, which clears
                    // visibleDialog; promptInstall then records its own dialog.
                    mainHandler.post(() -> {
                        if (dlg.isShowing()) dlg.dismiss();
                        promptInstall(fileName, versionName, forceUpdate);
                    });

                } catch (Exception e) {
                    Log.e(TAG, "Error descargando APK: " + e.getMessage());
                    mainHandler.post(() -> {
                        if (dlg.isShowing()) dlg.dismiss();
                        showDownloadError(forceUpdate);
                    });
                } finally {
                    try { if (output != null) output.close(); } catch (Exception ignored) {}
                    try { if (input  != null) input.close();  } catch (Exception ignored) {}
                    if (conn != null) conn.disconnect();
                }
            });

        } catch (Exception e) {
            // Covers failures before the worker starts, such as building the progress dialog;
            // errors inside the worker go through its own catch.
            Log.e(TAG, "Error iniciando descarga: " + e.getMessage());
            showDownloadError(forceUpdate);
        }
    }

    // ── Instalación ──────────────────────────────────────────────────────────

    private void promptInstall(String fileName, String versionName, boolean forceUpdate) {
        try {
            File apk = new File(
                    activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);

            // A file that is gone, e.g. deleted after an earlier download, is reported as a
            // download error instead of opening the installer.
            if (!apk.exists()) { showDownloadError(forceUpdate); return; }

            // Señalizar globalmente que el APK está listo en disco
            downloadedFileName = fileName;

            // The file is exposed as a content URI from the FileProvider with this authority;
            // getUriForFile throws when none covers that path, which lands in the outer catch.
            Uri apkUri = FileProvider.getUriForFile(
                    activity, activity.getPackageName() + ".fileprovider", apk);

            // The read-URI grant lets the package installer open the content URI; NEW_TASK starts
            // it in its own task.
            Intent installIntent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(apkUri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Lanzar el instalador automáticamente.
            // El sistema Android muestra su propia pantalla de confirmación.
            try {
                // The installer opens right away, and the dialog below offers it again, so leaving
                // the system screen still leaves a way to install.
                activity.startActivity(installIntent);
            } catch (Exception e) {
                Log.e(TAG, "Error lanzando instalador automático: " + e.getMessage());
            }

            // Mostrar diálogo informativo para dar contexto (sin cancelable)
            AlertDialog.Builder b = new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.update_download_complete_title))
                    .setMessage(activity.getString(R.string.update_ready_to_install, versionName))
                    .setPositiveButton(activity.getString(R.string.update_install),
                            (d, w) -> activity.startActivity(installIntent))
                    .setOnDismissListener(AppUpdater::onDialogDismissed)
                    .setCancelable(false);  // el usuario DEBE confirmar la acción

            // Forced updates omit Later. Pressing Install closes the dialog, and the dismiss
            // listener clears visibleDialog so enforcePending can show it again.
            if (!forceUpdate) {
                b.setNegativeButton(activity.getString(R.string.update_later),
                        (d, w) -> d.dismiss());
            }

            // Becomes the tracked dialog, so enforcePending does nothing while it is open.
            visibleDialog = b.create();
            visibleDialog.show();

        } catch (Exception e) {
            Log.e(TAG, "Error lanzando instalador: " + e.getMessage());
            showDownloadError(forceUpdate);
        }
    }

    private void showInstallPermissionDialog(
            String apkUrl, String versionName, boolean forceUpdate) {
        AlertDialog.Builder b = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.update_permission_title))
                .setMessage(activity.getString(R.string.update_permission_message))
                .setPositiveButton(activity.getString(R.string.update_grant_permission), (d, w) -> {
                    // The settings action exists only from API 26; this dialog is reached only
                    // through startDownload's matching check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent s = new Intent(
                                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                Uri.parse("package:" + activity.getPackageName()));
                        // The result comes back under request code 9999; the download is not
                        // restarted here.
                        activity.startActivityForResult(s, 9999);
                    }
                })
                .setCancelable(false);

        // For a forced update, refusing the permission finishes the activity; for an optional one
        // it only closes this dialog.
        if (forceUpdate) {
            b.setNegativeButton(activity.getString(R.string.update_cancel),
                    (d, w) -> { d.dismiss(); activity.finish(); });
        } else {
            b.setNegativeButton(activity.getString(R.string.update_cancel),
                    (d, w) -> d.dismiss());
        }
        b.show();
    }

    private void showDownloadError(boolean forceUpdate) {
        // Same lifecycle guard as showUpdateDialog; this error dialog is not recorded in
        // visibleDialog.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.update_error_title))
                .setMessage(activity.getString(R.string.update_error_message))
                .setPositiveButton(activity.getString(R.string.update_ok), (d, w) -> {
                    // For a forced update, OK then calls enforcePending, which brings back the
                    // install prompt if the APK is on disk and the forced offer otherwise;
                    // optional updates just close.
                    d.dismiss();
                    // Tras cerrar el error, re-chequear el estado global
                    if (forceUpdate) enforcePending(activity);
                })
                .setCancelable(!forceUpdate)
                .show();
    }

    // ── Enforcer global ───────────────────────────────────────────────────────

    /**
     * Último recurso: vuelve a mostrar el diálogo correspondiente si una
     * actualización forzada sigue pendiente.
     *
     * <ul>
     *   <li>Si hay APK descargado en disco → invoca el instalador.</li>
     *   <li>Si no → muestra el diálogo "Actualizar ahora" forzado.</li>
     * </ul>
     *
     * No hace nada si ya hay un diálogo visible o la actividad está finalizando.
     */
    public static void enforcePending(AppCompatActivity activity) {
        try {
            // The guards run in order: a forced offer must exist, no tracked dialog may be open,
            // and the activity must be alive.
            if (!pendingForce || pendingApkUrl == null) return;
            if (visibleDialog != null)                  return;
            if (activity.isFinishing())                 return;
            if (activity.isDestroyed())                 return;

            AppUpdater updater = new AppUpdater(activity);
            // A temporary instance bound to the given activity supplies the version lookup and
            // dialogs; once the installed code reaches the pending one, e.g. 42 against 42, the
            // forced state is cleared.
            if (updater.getLocalVersionCode() >= pendingVersionCode) {
                // El usuario ya actualizó fuera del ciclo esperado — limpiar estado
                pendingForce = false;
                downloadedFileName = null;
                return;
            }

            // A recorded file name wins, so the user is sent to install instead of downloading
            // again; promptInstall shows the error dialog if that file is gone.
            if (downloadedFileName != null) {
                // APK ya en disco → mostrar diálogo de instalación.
                updater.promptInstall(downloadedFileName, pendingVersionName, true);
            } else {
                // Descarga pendiente → diálogo "Actualizar ahora"
                updater.showUpdateDialog(
                        pendingVersionName, pendingNotes, pendingApkUrl, true);
            }
        } catch (Exception e) {
            Log.e(TAG, "enforcePending: " + e.getMessage());
        }
    }

    // ── Util ──────────────────────────────────────────────────────────────────

    /**
     * A dialog replaced by a newer one (the offer by the progress dialog, that by the install
     * prompt) is dismissed after the newer one shows, and leaves the newer one in place.
     */
    private static void onDialogDismissed(DialogInterface dialog) {
        // Identity comparison: the dismissed dialog clears the field only if it is still the
        // tracked one.
        if (dialog == visibleDialog) visibleDialog = null;
    }

    /**
     * GET_SIGNATURES and PackageInfo.signatures are deprecated from API 28, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private boolean isSignedLikeInstalledApp(File apk) {
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(
                    apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // An archive that cannot be parsed or carries no signatures fails the check, and so
            // does an installed app with none.
            if (archive == null || archive.signatures == null
                    || archive.signatures.length == 0) return false;
            if (!activity.getPackageName().equals(archive.packageName)) return false;
            PackageInfo installed = pm.getPackageInfo(
                    activity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) return false;
            // Comparing as sets ignores order and duplicates, so both signer lists must hold
            // exactly the same signatures.
            return new HashSet<>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            Log.e(TAG, "Error verificando firma del APK: " + e.getMessage());
            return false;
        }
    }

    private int getLocalVersionCode() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // getLongVersionCode exists from API 28; the cast keeps its low 32 bits, which
                // equal versionCode when no major part is set.
                return (int) activity.getPackageManager()
                        .getPackageInfo(activity.getPackageName(), 0).getLongVersionCode();
            } else {
                return activity.getPackageManager()
                        .getPackageInfo(activity.getPackageName(), 0).versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Returning 0 makes any positive remote code count as newer.
            return 0;
        }
    }
}
