package com.prironia.app.dtfix.VideoUp;

/** Floating-player settings read from the link options sheet's preferences. */
public final class Constants {
    /** VIDEO_QUALITY preference. */
    public static int playbackQuality = 3;
    /** FINISH_ON_END preference: close the floating player when the video ends. */
    public static boolean finishOnEnd = false;
    /** 1 when the shared link names a playlist. */
    public static int linkType = 0;

    private Constants() {}
}
