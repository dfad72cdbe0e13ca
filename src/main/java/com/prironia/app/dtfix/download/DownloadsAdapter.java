package com.prironia.app.dtfix.download;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.prironia.app.dtfix.R;
import com.prironia.app.dtfix.ads.NativeAdManager;
import com.prironia.app.dtfix.player.PlayerLyricsActivity;
import com.prironia.app.dtfix.player.VideoPlayerActivity;

import java.io.File;
import java.util.List;

/**
 * Binds DownloadItem rows. Ad entries get a view from NativeAdManager and other rows use
 * item_download. Audio rows read cover art and the artist tag on a background thread.
 */
public class DownloadsAdapter extends RecyclerView.Adapter<DownloadsAdapter.ViewHolder> {

    private Context context;
    // Tipos de Vista
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_AD = 1;
    private List<DownloadItem> items;

    public DownloadsAdapter(Context context, List<DownloadItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Ad entries get their own view type, so their holders are never reused for file rows.
        return items.get(position).isAd() ? TYPE_AD : TYPE_ITEM;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // --- LÓGICA DE ANUNCIOS NATIVOS ---
        if (viewType == TYPE_AD) {

            View adView = NativeAdManager.getBannerAd(context);

            // Forzamos que ocupe todo el ancho de la lista
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // RecyclerView.LayoutParams make the ad view span the full list width with its own
            // height.
            adView.setLayoutParams(layoutParams);

            return new ViewHolder(adView);
        }

        // --- VISTA NORMAL ---
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_download, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DownloadItem item = items.get(position);

        // Si es anuncio, no hacemos nada más
        if (getItemViewType(position) == TYPE_AD) {
            // Ad rows skip all binding and get no click listener.
            return;
        }

        // The row remembers the item it shows, so a late read for an earlier item leaves it alone.
        holder.itemView.setTag(item);
        holder.txtTitle.setText(item.getTitle());
        holder.txtDuration.setText(item.getDuration());
        holder.txtSize.setText(item.getSize());

        if (item.isVideo()) {
            Glide.with(context)
                    .load(item.getUri())
                    .centerCrop()
                    .placeholder(R.drawable.placeholder_video_elegant)
                    .error(R.drawable.placeholder_video_elegant)
                    .into(holder.imgThumbnail);

            // Configuración de texto para Video
            holder.txtTitle.setText(item.getTitle());
            holder.txtSubtitle.setVisibility(View.GONE);
            holder.txtSubtitle.setVisibility(View.GONE);

        } else {
            // LOGICA PARA AUDIO

            // 1. Limpieza del título
            MetadataCleaner.CleanMetadata cleanData = MetadataCleaner.INSTANCE.clean(item.getTitle(), null);

            // 2. LÓGICA DE ARTISTA
            String metadataArtist = item.getArtist();
            // The MediaStore artist counts only if isValidArtist accepts it. Otherwise the artist
            // parsed from the title is shown, and the file's own tag is read below.
            boolean isArtistValid = isValidArtist(metadataArtist);

            // Título Siempre es el limpio
            holder.txtTitle.setText(cleanData.getTitle());

            // 3. SUBTÍTULO Y VISIBILIDAD
            // A veces el archivo te dice "<unknown>". En ese caso, usamos el artista del nombre del archivo (cleanData.getArtist())
            String finalArtistDisplay = isArtistValid ? metadataArtist.trim() : cleanData.getArtist();

            // 4. Si el artista de la metadata NO es válido, se busca en las etiquetas del archivo
            boolean shouldSearchMetadata = !isArtistValid;

            holder.txtSubtitle.setText(finalArtistDisplay);
            holder.txtSubtitle.setVisibility(View.VISIBLE);

            // 5. HILO DE IMÁGENES
            Thread ID3thread = new Thread(() -> {
                Bitmap temp = null;
                // Inicializamos el variable para que sea accesible
                String metadataResult = null;

                // A. Leer datos del archivo (ID3)
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(item.getPath());

                    byte[] art = mmr.getEmbeddedPicture();

                    // B. CONDICIÓN CLAVE:
                    // Solo intentamos leer el Artista si ANTES nos faltaba el dato.
                    if (shouldSearchMetadata) {
                        metadataResult = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                    }

                    if (art != null) {
                        temp = BitmapFactory.decodeByteArray(art, 0, art.length);
                    }
                } catch (Exception ignored) {
                } finally {
                    try { mmr.release(); } catch (Exception ignored) {}
                }

                // C. PROCESAR EL RESULTADO
                // Si leímos el dato en el paso B y es válido, actualizamos la vista
                if (shouldSearchMetadata && isValidArtist(metadataResult)) {
                    String finalArtist = metadataResult.trim();
                    // Views may only be changed on the main thread; post queues the update there.
                    holder.txtSubtitle.post(() -> {
                        if (holder.itemView.getTag() == item) holder.txtSubtitle.setText(finalArtist);
                    });
                }

                // D. RESPALDOS DE IMAGEN: imagen junto al archivo con el mismo nombre
                if (temp == null) {
                    String original = new File(item.getPath()).getAbsolutePath();
                    // Strips one known audio extension at the end: "/x/song.mp3" becomes
                    // "/x/song", then "/x/song.jpg" and the other image types are tried. Other
                    // extensions stay, giving names like "song.wav.jpg".
                    String base = original.replaceAll("\\.(mp3|m4a|flac|ogg|opus)$", "");
                    String[] extensions = {".jpg", ".jpeg", ".webp", ".png"};

                    // The first existing file wins, in the order jpg, jpeg, webp, png.
                    for (int i = 0; i < 4; i++) {
                        File file = new File(base + extensions[i]);
                        if (file.exists()) {
                            temp = BitmapFactory.decodeFile(file.getAbsolutePath());
                            break;
                        }
                    }
                }

                // E. CARGAR IMAGEN
                if (holder.imgThumbnail != null) {
                    Bitmap finalBitmap = temp;
                    // Glide and view updates run on the main looper. With no art found, the
                    // launcher icon is shown.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (holder.itemView.getTag() != item) return;
                        if (finalBitmap != null) {
                            Glide.with(context).load(finalBitmap).centerCrop().placeholder(R.mipmap.ic_launcher)
                                    .transform(new RoundedCorners(16)).into(holder.imgThumbnail);
                        } else {
                            Glide.with(context).load(R.mipmap.ic_launcher).centerCrop().into(holder.imgThumbnail);
                        }
                    });
                }
            });
            ID3thread.start();
        }

        // Ajuste general de imagen
        holder.imgThumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Click Listener
        holder.itemView.setOnClickListener(v -> openFile(item));
    }

    // Función auxiliar para validar el nombre del artista
    private static boolean isValidArtist(String artist) {
        if (artist == null) return false;

        // 1. "trim()" quita espacios al inicio y al final.
        // 2. "isEmpty()" revisa si la palabra quedó totalmente vacía.
        if (artist.trim().isEmpty()) return false;

        // 3. Otras etiquetas falsas
        return !"<unknown>".equalsIgnoreCase(artist.trim()) &&
                !"unknown".equalsIgnoreCase(artist.trim()) &&
                !"unknown artist".equalsIgnoreCase(artist.trim());
    }

    /**
     * Video files open VideoPlayerActivity with path and title. Audio opens PlayerLyricsActivity
     * with track, artist and path. A missing file only shows a toast.
     */
    private void openFile(DownloadItem item) {
        if (item.isAd()) return; // No hacer nada si es publicidad

        try {
            File file = new File(item.getPath());
            if (!file.exists()) {
                Toast.makeText(context, R.string.file_not_found, Toast.LENGTH_SHORT).show();
                return;
            }

            // 1. Generar la URI para compartir por FileProvider
            // La autoridad debe coincidir con la declarada en AndroidManifest.xml
            Uri contentUri = FileProvider.getUriForFile(
                    context,
                    context.getPackageName() + ".fileprovider",
                    file
            );

            Intent intent = new Intent(Intent.ACTION_VIEW);

            if (item.isVideo()) {
                intent = new Intent(context, VideoPlayerActivity.class);
                intent.putExtra("video_file_path", item.getPath());
                intent.putExtra("video_title", item.getTitle());
                context.startActivity(intent);
            } else {
                intent = new Intent(context, PlayerLyricsActivity.class);

                // Sin título, se usa el nombre del archivo sin extensión
                String trackName = item.getTitle();
                // Falls back to the file name without its last extension: "a.b.mp3" gives "a.b". A
                // name starting with its only dot, like ".mp3", is kept whole because dotIndex is
                // 0.
                if (trackName == null || trackName.isEmpty()) {
                    trackName = file.getName();
                    int dotIndex = trackName.lastIndexOf('.');
                    if (dotIndex > 0) {
                        trackName = trackName.substring(0, dotIndex);
                    }
                }

                // Formato "Artista - Título"
                String artistFromName = "";
                // Splits at the first " - " only: "A - B - C" gives artist "A" and track "B - C".
                if (trackName.contains(" - ")) {
                    String[] parts = trackName.split(" - ", 2);
                    artistFromName = parts[0].trim();
                    trackName = parts[1].trim();
                }

                // A valid tag artist wins over the one from the name, which may be an empty
                // string.
                String artistName = isValidArtist(item.getArtist()) ? item.getArtist().trim() : artistFromName;

                intent.putExtra("track_name", trackName);
                intent.putExtra("artist_name", artistName);
                intent.putExtra("file_path", item.getPath());
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("player", "Error opening file/player", e);
            Toast.makeText(context, context.getString(R.string.cant_open_file) + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // ViewHolder compartido
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgThumbnail;
        TextView txtTitle, txtDuration, txtSize, txtSubtitle;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused on every bind.
            imgThumbnail = itemView.findViewById(R.id.imgThumbnail);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtSubtitle = itemView.findViewById(R.id.txtSubtitle);
            txtDuration = itemView.findViewById(R.id.txtDuration);
            txtSize = itemView.findViewById(R.id.txtSize);
        }
    }
}
