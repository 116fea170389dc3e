/*
 * Builds a fresh AdWrapper on every call, so loading starts at once in its constructor. It also
 * keeps one static load-failure flag that every screen shares until release clears it.
 */
package com.dratero.videobox.admob;

import android.content.Context;

import com.dratero.videobox.R;

/**
 * Hands out the interstitial a screen shows before a video, loading as it is made. Each screen
 * gets its own, so the listener a screen sets is the one its ad calls.
 */
public class AdManager {

    /**
     * Static, so a failure one screen records is seen by the next.
     */
    private static boolean loadFailed = false;

    public static AdWrapper getInterstitialAd(Context context) {
        return new AdWrapper(context, context.getString(R.string.interstitial_unit_id_video));
    }

    /**
     * Records whether the last interstitial failed to load.
     */
    public static void setLoadFailed(boolean failed) {
        loadFailed = failed;
    }

    public static boolean isLoadFailed() {
        return loadFailed;
    }

    public static void release() {
        loadFailed = false;
    }
}
