/* Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: it never serves an ad,
 * so the app's no-ad paths run. */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int width;

    /** Width and height in dp. */
    public AdSize(int width, int height) {
        this.width = width;
    }

    public int getWidthInPixels(Context context) {
        return (int) (width * context.getResources().getDisplayMetrics().density);
    }
}
