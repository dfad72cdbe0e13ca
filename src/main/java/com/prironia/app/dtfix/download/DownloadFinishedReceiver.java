/*
 * Handles the system's download-complete broadcast by looking up the finished download by its id
 * in DownloadManager. On success it shows a short toast. On failure it logs the reason code, maps
 * a few codes to text for a long toast, deletes a matching cache file and then removes the
 * download entry. Any exception from the query or cursor is caught and logged, so the broadcast
 * never fails.
 */
package com.prironia.app.dtfix.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.prironia.app.dtfix.R;

import java.io.File;

public class DownloadFinishedReceiver extends BroadcastReceiver {

    private static final String TAG = "DownloadReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every other action reaching this receiver is ignored.
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {

            Bundle extras = intent.getExtras();
            DownloadManager.Query query = new DownloadManager.Query();
            // Bundle.getLong yields 0 when the extra is absent, so the query then filters on id 0.
            long downloadId = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);

            query.setFilterById(downloadId);
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            try {
                // Try-with-resources closes the cursor on every path and skips close when query
                // returns null.
                try (Cursor c = manager.query(query)) {
                    // The filter names a single id, so only the first row is read.
                    if (c != null && c.moveToFirst()) {
                        int colIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int status = c.getInt(colIndex);

                        // Pending, running or paused statuses match neither branch and do nothing.
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            // Descarga exitosa
                            Log.d(TAG, "Descarga completada exitosamente: " + downloadId);

                            // Obtener URI del archivo
                            String uriStr = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            // A successful row may still lack a local URI, so parsing only runs
                            // when one is present.
                            if (uriStr != null) {
                                Uri fileUri = Uri.parse(uriStr);
                                String filePath = fileUri.getPath();
                            }

                            Toast.makeText(context,
                                    context.getString(R.string.download_completed_toast),
                                    Toast.LENGTH_SHORT).show();

                        } else if (status == DownloadManager.STATUS_FAILED) {
                            // Error en la descarga
                            int reasonCode = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                            Log.e(TAG, "La descarga falló. Razón: " + reasonCode);

                            // Reason codes not listed in the switch keep this default text in the
                            // toast.
                            String reasonText = "Error desconocido";

                            // Mapear los códigos más importantes
                            switch (reasonCode) {
                                case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                                    reasonText = context.getString(R.string.pocoesapcio);
                                    break;
                                case DownloadManager.ERROR_FILE_ERROR:
                                    reasonText = "Error de archivo";
                                    break;
                                case DownloadManager.ERROR_HTTP_DATA_ERROR:
                                    reasonText = "Error de datos HTTP";
                                    break;
                                case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                                    reasonText = "Código HTTP no manejado";
                                    break;
                            }

                            // Mostrar error al usuario con el motivo del fallo
                            Toast.makeText(context,
                                    context.getString(R.string.download_error_toast, reasonText),
                                    Toast.LENGTH_LONG).show();

                            // Runs before manager.remove, and its exceptions are swallowed inside
                            // it, so the entry is still removed.
                            removeTempOnFailure(context, downloadId);

                            // Drops the failed download from DownloadManager so it no longer
                            // appears in its records.
                            manager.remove(downloadId);
                        }
                    }
                }
            } catch (Exception e) {
                // Catching everything keeps a bad column index or a missing service from crashing
                // the receiver.
                Log.e(TAG, "Error procesando la descarga", e);
            }
        }
    }

    /**
     * Scans only the top level of the app cache and deletes the first file whose name contains the
     * id's decimal digits. For example, id 42 matches "part_42.tmp", and because the match is on a
     * substring, "4207.bin" matches as well.
     */
    private void removeTempOnFailure(Context context, long downloadId) {
        try {
            File cacheDir = context.getCacheDir();
            // A null or missing cache directory means there is nothing to clean.
            if (cacheDir == null || !cacheDir.exists()) return;

            File[] files = cacheDir.listFiles();
            // listFiles returns null on an I/O error or when the path is not a directory.
            if (files == null) return;

            for (File file : files) {
                if (file.getName().contains(String.valueOf(downloadId))) {
                    //noinspection ResultOfMethodCallIgnored
                    file.delete();
                    // At most one file is deleted per call.
                    return;
                }
            }
        } catch (Exception e) {
            // Logged as a warning only, so a cleanup error never reaches the caller.
            Log.w(TAG, "Error limpiando temporales", e);
        }
    }
}
