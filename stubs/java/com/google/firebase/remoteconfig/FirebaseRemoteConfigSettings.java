/* Stand-in for Firebase Remote Config, which is not served. Defaults come from the XML given to
 * setDefaultsAsync; fetchAndActivate reads a JSON object of remote values from the source named by
 * the setting "remoteconfig.source" (system property, else environment variable
 * REMOTE_CONFIG_SOURCE): a file path or an http URL on this machine. A missing or unreadable
 * source fails the fetch and the active values stay as they were. */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    private final long minimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(long minimumFetchIntervalInSeconds) {
        this.minimumFetchIntervalInSeconds = minimumFetchIntervalInSeconds;
    }

    public long getMinimumFetchIntervalInSeconds() {
        return minimumFetchIntervalInSeconds;
    }

    public static class Builder {
        private long minimumFetchIntervalInSeconds = 12 * 3600;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds);
        }
    }
}
