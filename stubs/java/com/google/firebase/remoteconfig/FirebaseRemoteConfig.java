/* Stand-in for Firebase Remote Config, which is not served. Defaults come from the XML given to
 * setDefaultsAsync; fetchAndActivate reads a JSON object of remote values from the source named by
 * the setting "remoteconfig.source" (system property, else environment variable
 * REMOTE_CONFIG_SOURCE): a file path or an http URL on this machine. A missing or unreadable
 * source fails the fetch and the active values stay as they were. */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new ConcurrentHashMap<>();
    private final Map<String, String> active = new ConcurrentHashMap<>();
    private volatile long minimumFetchIntervalInSeconds = 12 * 3600;
    private volatile long lastFetchMillis;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        minimumFetchIntervalInSeconds = settings.getMinimumFetchIntervalInSeconds();
        return Tasks.forResult(null);
    }

    /** Reads a {@code <defaultsMap><entry><key/><value/></entry>...} XML resource. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        try (XmlResourceParser xml = application().getResources().getXml(resourceId)) {
            String tag = null, key = null;
            for (int ev = xml.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xml.next()) {
                if (ev == XmlPullParser.START_TAG) tag = xml.getName();
                else if (ev == XmlPullParser.END_TAG) tag = null;
                else if (ev == XmlPullParser.TEXT && "key".equals(tag)) key = xml.getText().trim();
                else if (ev == XmlPullParser.TEXT && "value".equals(tag) && key != null) defaults.put(key, xml.getText().trim());
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> result = new TaskCompletionSource<>();
        if (System.currentTimeMillis() - lastFetchMillis < minimumFetchIntervalInSeconds * 1000) {
            result.setResult(false);
            return result.getTask();
        }
        new Thread(() -> {
            try {
                JSONObject remote = new JSONObject(readSource());
                lastFetchMillis = System.currentTimeMillis();
                boolean changed = false;
                for (Iterator<String> keys = remote.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    String value = remote.getString(key);
                    // A key absent from the fetched object keeps its old active value here,
                    // whereas Firebase's activate replaces the whole active set, so such a key
                    // falls back to its default there.
                    changed |= !value.equals(active.put(key, value));
                }
                result.setResult(changed);
            } catch (Exception e) {
                result.setException(e);
            }
        }, "remote-config-fetch").start();
        return result.getTask();
    }

    public String getString(String key) {
        String value = active.get(key);
        if (value == null) value = defaults.get(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        String value = getString(key).toLowerCase();
        // Only "true", "1", "yes" and "on", in any letter case, give true here, and any other
        // active value gives false without looking at the defaults; Firebase also takes "t" and
        // "y", and for an active value that is neither a true nor a false word it falls back to
        // the default value.
        return value.equals("true") || value.equals("1") || value.equals("yes") || value.equals("on");
    }

    private static String readSource() throws Exception {
        String source = System.getProperty("remoteconfig.source");
        if (source == null || source.isEmpty()) source = System.getenv("REMOTE_CONFIG_SOURCE");
        if (source == null || source.isEmpty()) throw new IllegalStateException("No remote config source is set");
        if (!source.startsWith("http")) return new String(Files.readAllBytes(Paths.get(source)), StandardCharsets.UTF_8);
        try (InputStream in = new URL(source).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The running app, as the real library finds it through its own start-up provider. */
    private static Context application() throws Exception {
        return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    }
}
