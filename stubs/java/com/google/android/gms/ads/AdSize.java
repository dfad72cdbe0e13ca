/* Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: it never serves an ad,
 * so the app's no-ad paths run. */
package com.google.android.gms.ads;

public class AdSize {
    public AdSize(int width, int height) {
    }
}
