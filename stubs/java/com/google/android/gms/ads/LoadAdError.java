/* Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: it never serves an ad,
 * so the app's no-ad paths run. */
package com.google.android.gms.ads;

public class LoadAdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "LoadAdError: " + message;
    }
}
