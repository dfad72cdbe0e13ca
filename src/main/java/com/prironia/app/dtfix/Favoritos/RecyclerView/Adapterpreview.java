/*
 * Fills the favorites list with two kinds of rows: video entries inflated from ItemPreviewBinding,
 * and ad rows that hold a banner from NativeAdManager. add puts each new entry at the top and may
 * insert an ad marker directly below it. Ad markers collapse to zero size whenever ads are off.
 * Each video row loads its thumbnail with Glide at a height taken from the "screen" preference.
 * Its click handlers check connectivity with ConX before they open the in-app player, the YouTube
 * app or a browser, the share chooser, DownloadActivity or PlayerLyricsActivity. Three of those
 * handlers pull an 11-character video id out of youtu.be/ or v= links with the same pattern.
 */
package com.prironia.app.dtfix.Favoritos.RecyclerView;

import android.app.Person;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prironia.app.dtfix.App.AppActivity;
import com.prironia.app.dtfix.Favoritos.UI.ClassView;
import com.prironia.app.dtfix.Favoritos.UI.InterfaceView;
import com.prironia.app.dtfix.R;
import com.prironia.app.dtfix.ads.NativeAdManager;
import com.prironia.app.dtfix.databinding.ItemPreviewBinding;
import com.prironia.app.dtfix.download.DownloadActivity;
import com.prironia.app.dtfix.player.PlayerLyricsActivity;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Adapterpreview extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_AD = 1;
    private File file;
    private int ScreenHeight;
    private String ruta_archivos = "DoTube/";
    private boolean IrInstagram;
    /**
     * Static, so each new adapter replaces the ClassView that every instance sees.
     */
    private static InterfaceView interfaceView;
    private Bitmap bitmap;
    private List<Modelpreview> modelpreviews;
    private Context context;
    private File filetmp;
    private ProgressDialog mProgressDialog;
    private String IDposicion, type;
    private static final int MY_WRITE_EXTERNAL_STORAGE = 1;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }




    /**
     * Keeps the generated binding so that onBindViewHolder can reach the row's views directly.
     */
    public static class PersonViewHolder extends RecyclerView.ViewHolder {
        public final ItemPreviewBinding binding;

        public PersonViewHolder(ItemPreviewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(Person person) {
            binding.nameCuenta.setText(person.getName());
        }
    }



    public Adapterpreview(AppActivity context, List<Modelpreview> modelpreviews) {
        this.file = new File(ruta_archivos);
        this.modelpreviews = modelpreviews;
        this.context = context;
        interfaceView = new ClassView(context);
    }

    @Override
    public int getItemViewType(int position) {
        // An ad marker reports TYPE_AD only while ads are enabled; otherwise it falls through as
        // TYPE_ITEM and onBindViewHolder collapses it.
        Modelpreview item = modelpreviews.get(position);
        if (item.isAd) {
            return NativeAdManager.isAdsEnabled() ? TYPE_AD : TYPE_ITEM;
        }
        return TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            // If ads are switched off by the time the holder is created, a gone 0x0 view takes the
            // row's place so it uses no space.
            if (!NativeAdManager.isAdsEnabled()) {
                View emptyView = new View(context);
                emptyView.setVisibility(View.GONE);
                emptyView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                return new AdViewHolder(emptyView);
            }
            View bannerView = NativeAdManager.getBannerAd(context);
            bannerView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
            ));
            return new AdViewHolder(bannerView);
        }
        
        ItemPreviewBinding binding = ItemPreviewBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new PersonViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Ad rows have nothing to bind; their banner is filled when the holder is created.
        if (getItemViewType(position) == TYPE_AD) {
            return;
        }

        Modelpreview modelpreview = modelpreviews.get(position);
        
        // This is reached when ads are off: the marker got TYPE_ITEM and a PersonViewHolder, so
        // its item view is hidden and shrunk to 0x0.
        if (modelpreview.isAd) {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            return;
        }

        if (holder instanceof PersonViewHolder) {
            PersonViewHolder personHolder = (PersonViewHolder) holder;
            // A holder hidden for an ad row before shows again at its layout's size.
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            
            // The per-row ad container is hidden in every video row; ads appear only as their own
            // rows.
            personHolder.binding.AdsContainer.setVisibility(View.GONE);

            SharedPreferences prefs = context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
            ScreenHeight = prefs.getInt("screen", 600);
            // Falls back to 600 when no height is stored. For example, a 1920-pixel screen gives
            // 1920 / 3 - 20 = 620, and the default gives 180.
            ScreenHeight = ScreenHeight / 3 - 20;

            // Requests the image at 480 pixels wide by the computed height and shows the cargando
            // drawable until it loads.
            Glide.with(context)
                 .load(modelpreview.uIV)
                 .placeholder(R.drawable.cargando)
                 .override(480, ScreenHeight)
                 .into(personHolder.binding.imageMain);

            Glide.with(context)
                 .load(R.drawable.youtube)
                 .into(personHolder.binding.imagePerfil);
            
            personHolder.binding.nameCuenta.setText(modelpreview.nombredecuenta);
            // Selecting the TextView lets it scroll as a marquee when its layout uses marquee
            // ellipsizing.
            personHolder.binding.nameCuenta.setSelected(true);

            personHolder.binding.imageMain.setOnClickListener(v -> {
                if (ConX()) {
                    String urlMain = modelpreview.urlmain;
                    String videoId = "";
                    
                    Pattern pattern = Pattern.compile("(?:youtu\\.be/|[?&]v=)([\\w-]{11})");
                    Matcher matcher = pattern.matcher(urlMain);
                    if (matcher.find()) {
                        videoId = matcher.group(1);
                    }
                    
                    // With an id, the video plays inside AppActivity; the constructor only accepts
                    // an AppActivity as context. Without an id, the raw URL goes to whatever app
                    // handles ACTION_VIEW.
                    if (!videoId.isEmpty()) {
                        if (context instanceof AppActivity) {
                            ((AppActivity) context).playVideo(videoId, urlMain, modelpreview.urlpub,
                                                             modelpreview.nombredecuenta, modelpreview.uIV);
                        }
                    } else {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlMain));
                        context.startActivity(i);
                    }
                }
            });

            personHolder.binding.imagePerfil.setOnClickListener(v -> {
                if (ConX()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(modelpreview.urlmain));
                    // Tries the YouTube app first; when no activity resolves, it sends the same
                    // URL as a plain view intent and ignores the case where nothing handles it.
                    intent.setPackage("com.google.android.youtube");
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    } else {
                        Uri uri = Uri.parse(modelpreview.urlmain);
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            context.startActivity(intent2);
                        } catch (ActivityNotFoundException e) {
                            // Android browser is not installed
                        }
                    }
                }
            });

            personHolder.binding.btnCompartir.setOnClickListener(v -> {
                if (ConX()) {
                    // Shares the entry's main URL as plain text through a chooser titled with
                    // R.string.compartir.
                    Intent sendIntent = new Intent();
                    String texto = modelpreview.urlmain;
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, texto);
                    sendIntent.setType("text/plain");
                    context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.compartir)));
                }
            });

            personHolder.binding.btnDescargar.setOnClickListener(v -> {
                if (ConX()) {
                    String videoUrl = modelpreview.urlmain;
                    String videoId = "";

                    Pattern pattern = Pattern.compile("(?:youtu\\.be/|[?&]v=)([\\w-]{11})");
                    Matcher matcher = pattern.matcher(videoUrl);
                    if (matcher.find()) {
                        videoId = matcher.group(1);
                    }

                    // Si por alguna raz√≥n no pudimos extraer el ID, usar la URL original
                    String linkToDownload = (videoId.isEmpty()) ? modelpreview.urlmain : "https://youtu.be/" + videoId;

                    Intent intent = new Intent(context, DownloadActivity.class);
                    intent.putExtra("link", linkToDownload);
                    context.startActivity(intent);
                }
            });

            personHolder.binding.btnVerLetra.setOnClickListener(v -> {
                if (ConX()) {
                    String urlMain = modelpreview.urlmain;
                    String videoId = "";
                    
                    Pattern pattern = Pattern.compile("(?:youtu\\.be/|[?&]v=)([\\w-]{11})");
                    Matcher matcher = pattern.matcher(urlMain);
                    if (matcher.find()) {
                        videoId = matcher.group(1);
                    }
                    
                    // The lyrics player needs a video id, so this click does nothing for links the
                    // pattern does not match.
                    if (!videoId.isEmpty()) {
                        Intent intent = new Intent(context, PlayerLyricsActivity.class);
                        intent.putExtra("video_id", videoId);
                        intent.putExtra("online_mode", true);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }



    /**
     * Returns true only when there is an active, connected network. Otherwise it shows the notcont
     * Snackbar on AppActivity.layouT and returns false, so each click handler does nothing while
     * offline.
     */
    private boolean ConX() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        } else {
            Snackbar.make(AppActivity.layouT, context.getResources().getString(R.string.notcont), Snackbar.LENGTH_LONG).show();
            return false;
        }
    }

    private void CompartirA(int a, String package_) {
        IrInstagram = false;
        String instagram = String.valueOf(a);

    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public AdViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public void add(String urlmain, String urlperfil, String nombredecuenta, String uIV, String urlpub) {
        // Newest entries go to index 0, so the list runs from newest to oldest.
        modelpreviews.add(0, new Modelpreview(urlmain, urlperfil, nombredecuenta, uIV, urlpub));
        
        // Agregar anuncio cada 5 elementos
        if (NativeAdManager.isAdsEnabled() && modelpreviews.size() > 1 && modelpreviews.size() % 5 == 0) {
            modelpreviews.add(1, new Modelpreview(true));
        }
        
        // Inserts at index 0 and 1 shift every position, so the whole list is rebound instead of
        // one item.
        notifyDataSetChanged();
    }

    public void clear() {
        modelpreviews.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return modelpreviews.size();
    }

    private void Descargar(int a, String b) {

    }
}
