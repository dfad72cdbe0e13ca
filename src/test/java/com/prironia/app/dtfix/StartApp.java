/*
 * Launches AppActivity from the package's launch intent against the local site, then polls the
 * main looper until the feed has rows. After that it lays out the window at a fixed pixel size,
 * collects visible texts by walking the view tree, and draws the same tree into a bitmap. It
 * asserts nothing: a feed that never loads only makes the printed screen emptier.
 */
package com.prironia.app.dtfix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prironia.app.dtfix.App.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import stubs.videosite.VideoSiteServer;

/**
 * The app's start (README): starts the video-site stand-in, runs the app in Robolectric from the
 * manifest's launcher intent, waits for the home feed, prints what the screen shows and saves a
 * screenshot to target/start-screen.png. Run it with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Unlike the other test classes, it writes no port setting before starting the server.
        VideoSiteServer.start();
        // The intent comes from the package manager, the way a launcher would open the app. It is
        // then handed to AppActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
        RecyclerView feed = activity.findViewById(R.id.rvVideos);
        // The deadline is 30 seconds. If it runs out, the loop ends without failing and the screen
        // is printed as it stands.
        long end = System.currentTimeMillis() + 30000;
        while ((feed.getAdapter() == null || feed.getAdapter().getItemCount() == 0) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        // At xhdpi, 2 pixels make one dp, so 800 by 1560 pixels matches the 400dp by 780dp in the
        // @Config qualifiers.
        root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1560, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 800, 1560);
        StringBuilder screen = new StringBuilder();
        printTexts(root, screen);
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":\n" + screen);

        // The bitmap is the same size as the layout, so the drawn tree fills it exactly.
        Bitmap shot = Bitmap.createBitmap(800, 1560, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File out = new File("target/start-screen.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * Depth-first walk that adds one indented line per TextView with text. A view that is not
     * shown is skipped together with all its children.
     */
    private static void printTexts(View v, StringBuilder out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("  ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
