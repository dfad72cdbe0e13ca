/*
 * Lists downloaded media of one kind, video or audio, chosen by the "type" argument set through
 * newInstance. Each time the view is created and each time the fragment resumes, loadMedia queries
 * MediaStore on a background thread. It selects entries whose path contains the download folder
 * name, newest first, and builds DownloadItem rows with formatted duration and size. When ads are
 * enabled it inserts an ad row after every fifth file, then refills the shared downloadItems list
 * on the UI thread. The adapter holds that same list object, so refilling it and calling
 * notifyDataSetChanged is what refreshes the screen.
 */
package com.prironia.app.dtfix.download;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prironia.app.dtfix.R;
import com.prironia.app.dtfix.ads.NativeAdManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DownloadsFragment extends Fragment {

    private static final String ARG_TYPE = "type";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_AUDIO = "audio";

    /**
     * Stays null without arguments; loadMedia calls type.equals, so the fragment must be built
     * through newInstance.
     */
    private String type;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView txtEmpty;
    private DownloadsAdapter adapter;
    /**
     * The adapter keeps this exact reference, so the list is only cleared and refilled, never
     * reassigned.
     */
    private List<DownloadItem> downloadItems = new ArrayList<>();

    /**
     * Arguments are kept by the framework across recreation, so onCreate can read the type again
     * after a restart.
     */
    public static DownloadsFragment newInstance(String type) {
        DownloadsFragment fragment = new DownloadsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(ARG_TYPE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_downloads_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progressBar);
        txtEmpty = view.findViewById(R.id.txtEmpty);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DownloadsAdapter(getContext(), downloadItems);
        recyclerView.setAdapter(adapter);

        // Cargar archivos
        loadMedia();
    }

    // Se recarga al volver a la pantalla por si hay algo nuevo
    @Override
    public void onResume() {
        super.onResume();
        // On first display onViewCreated and onResume both run, so two loads start; each replaces
        // the whole list, and the last one to finish decides what is shown.
        loadMedia();
    }

    private void loadMedia() {
        // Shown on the calling UI thread before the worker starts; it is hidden only in the posted
        // UI update.
        progressBar.setVisibility(View.VISIBLE);

        // Ejecutar en hilo separado para no congelar la pantalla
        new Thread(() -> {
            List<DownloadItem> tempItems = new ArrayList<>();
            Context context = getContext();
            // A detached fragment has no context, so the worker returns and posts nothing.
            if (context == null) return;

            ContentResolver contentResolver = context.getContentResolver();
            Uri collection;

            // Colecciones específicas para Android 10+ y anteriores
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Any type other than "video" selects the audio collection.
                collection = type.equals(TYPE_VIDEO) ?
                        MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL) :
                        MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
            } else {
                collection = type.equals(TYPE_VIDEO) ?
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI :
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }

            // Qué buscamos: Archivos dentro de la carpeta "DoTube"
            String selection;
            String[] selectionArgs;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10+ : Usamos RELATIVE_PATH
                selection = MediaStore.MediaColumns.RELATIVE_PATH + " LIKE ?";
                // The % on both sides matches the folder name anywhere within the relative path,
                // not only as a whole folder.
                selectionArgs = new String[]{"%DoTube%"};
            } else {
                // Android 9- : Usamos la ruta del archivo (Data)
                selection = MediaStore.MediaColumns.DATA + " LIKE ?";
                // Before Android 10 the match runs against the full absolute file path in DATA.
                selectionArgs = new String[]{"%DoTube%"};
            }

            // Ordenamos por fecha (más reciente primero)
            String sortOrder = MediaStore.MediaColumns.DATE_ADDED + " DESC";

            // A null projection requests every column, which lets the optional artist column be
            // probed below.
            try (Cursor cursor = contentResolver.query(
                    collection, null, selection, selectionArgs, sortOrder)) {

                // An empty result skips the loop, leaving the list empty so the empty message
                // appears.
                if (cursor != null && cursor.moveToFirst()) {
                    // Índices de las columnas que sí leemos
                    int idColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
                    // A missing required column throws here; the catch below then leaves the list
                    // empty.
                    int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
                    int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                    int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                    int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

                    // Intentamos obtener el ARTIST (Canal del video o Cantante)
                    // Usamos getColumnIndex (sin throw) por si la columna no existe
                    int artistColumn = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);

                    do {
                        long id = cursor.getLong(idColumn);
                        String name = cursor.getString(nameColumn);
                        // The duration is in milliseconds and is shown as minutes:seconds without
                        // wrapping into hours. For example, 125000 gives "02:05" (2 min, 125−120
                        // s) and 3725000 gives "62:05".
                        long duration = cursor.getLong(durationColumn);
                        long size = cursor.getLong(sizeColumn);
                        String path = cursor.getString(pathColumn);

                        // Leemos el artista si la columna existe
                        String artist = null;
                        // getColumnIndex returns -1 when the column is absent, so artist then
                        // stays null.
                        if (artistColumn >= 0) {
                            artist = cursor.getString(artistColumn);
                        }

                        // Builds the item's content Uri by appending the row id to the queried
                        // collection, for example ".../media/123".
                        Uri contentUri = ContentUris.withAppendedId(collection, id);

                        // Formatear tiempo (mm:ss)
                        String durationStr = String.format(Locale.getDefault(), "%02d:%02d",
                                TimeUnit.MILLISECONDS.toMinutes(duration),
                                TimeUnit.MILLISECONDS.toSeconds(duration) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));

                        // Formatear tamaño
                        String sizeStr = android.text.format.Formatter.formatFileSize(getContext(), size);

                        // Rows keep the cursor's newest-first order, and isVideo follows the
                        // fragment's type.
                        tempItems.add(new DownloadItem(name, contentUri, durationStr, sizeStr, type.equals(TYPE_VIDEO), path, artist));

                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // Errors are only printed; rows read before the failure are still shown.
                e.printStackTrace();
            }

            // Intercalar anuncios en la lista
            List<DownloadItem> mixedList = new ArrayList<>();
            // With 12 files, ads follow the 5th and 10th files (i = 4 and 9), giving 14 rows. With
            // exactly 5 files, an ad ends the list.
            int adInterval = 5; // Aparece un anuncio cada 5 elementos

            for (int i = 0; i < tempItems.size(); i++) {
                // Agregamos el archivo real
                mixedList.add(tempItems.get(i));

                // Tras cada 5 elementos agregamos un Ad
                if (NativeAdManager.isAdsEnabled() && ((i + 1) % adInterval == 0)) {
                    // Ad rows carry no file data and are told apart by the adapter through isAd.
                    mixedList.add(new DownloadItem(true)); // true = isAd
                }
            }

            // Actualizar UI en el Hilo Principal
            FragmentActivity act = getActivity();
            // If the activity is gone, the result is dropped instead of touching views.
            if (act != null && !act.isDestroyed()) {
                act.runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    // The list is swapped only on the UI thread, where the adapter reads it, so
                    // the adapter never sees it half-filled.
                    downloadItems.clear();
                    downloadItems.addAll(mixedList);
                    adapter.notifyDataSetChanged();

                    // Ads are only added after files, so the list is empty exactly when no files
                    // were found.
                    if (downloadItems.isEmpty()) {
                        txtEmpty.setText(R.string.no_downloads);
                        txtEmpty.setVisibility(View.VISIBLE);
                    } else {
                        txtEmpty.setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }
}
