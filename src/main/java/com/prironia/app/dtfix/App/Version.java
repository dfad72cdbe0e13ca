/*
 * Shows the installed version name and handles an update button driven by Firebase Remote Config.
 * onCreate sets a one-hour minimum fetch interval and XML defaults, then fetches and activates in
 * the background; the button reads the boolean act_Actualizar from whatever config is active at
 * click time. When online and the flag is true, it launches another app by package name or, if
 * that app isn't installed, opens a web page. Otherwise the screen closes and a Snackbar appears
 * on AppActivity's layout.
 */
package com.prironia.app.dtfix.App;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.prironia.app.dtfix.R;
import com.prironia.app.dtfix.VideoUp.CustomVolley.AppController;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class Version extends Activity {
    private static final String CAPS_KEY = "act_Actualizar";
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);

                mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();


        FirebaseRemoteConfigSettings configSettings =
                new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(3600L)
                        .build();

        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // Until a fetch is activated, including offline, getBoolean returns the value from these
        // XML defaults.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        // Only success is logged, with updated true when newly fetched values were
                        // activated; a failed fetch leaves the defaults or earlier values active.
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            Log.d(AppController.TAG, "Config params updated: " + updated);
                        }
                    }
                });

        TextView txt = findViewById(R.id.txtVer);
        Button btn = findViewById(R.id.btnActualizar);

        String info = getVersionInfo();
        // If getVersionInfo fails, its empty string leaves only the label and the separator.
        txt.setText(getResources().getString(R.string.Version)+ " : "+info);

        btn.setOnClickListener(v -> {

            // getActiveNetworkInfo returns null when no network is active, which counts as offline
            // here.
            NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();

            if (network != null && network.isConnected()) {
                if (mFirebaseRemoteConfig.getBoolean(CAPS_KEY)) {
                    PackageManager manager = getPackageManager();
                    // getLaunchIntentForPackage returns null when the app isn't installed, so the
                    // web page is the fallback; if no activity can open it, the exception is
                    // caught and nothing happens.
                    Intent i = manager.getLaunchIntentForPackage("com.uptodown");

                    if (i != null) startActivity(i);
                    else {
                        Uri webpage = Uri.parse("https://do-tube-video-audio-youtube.en.uptodown.com/android");
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                        try {
                            startActivity(webIntent);
                        } catch (ActivityNotFoundException e) {
                        }
                    }

                } else {

                    // finish runs first, and the message goes to the static AppActivity.layouT
                    // rather than to this closing screen's views.
                    finish();
                    Snackbar.make(AppActivity.layouT, R.string.ultversion, Snackbar.LENGTH_LONG).show();

                }
            } else {

                finish();
                Snackbar.make(AppActivity.layouT, getResources().getString(R.string.notcont), Snackbar.LENGTH_LONG).show();

            }

        });

    }


    private String getVersionInfo() {
        try {
            PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            // versionName comes from the PackageManager entry for this app's own package; an empty
            // string is returned if that lookup fails.
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
