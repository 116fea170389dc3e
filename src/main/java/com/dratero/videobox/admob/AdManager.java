package com.dratero.videobox.admob;

import android.content.Context;

import com.dratero.videobox.R;

/**
 * Hands out the interstitial that the screens share before a video. A load that failed is tried
 * again when the ad is next handed out.
 */
public class AdManager {

    private static AdWrapper interstitialAd;
    private static boolean loadFailed = false;

    public static AdWrapper getInterstitialAd(Context context) {
        if (interstitialAd == null) {
            interstitialAd = new AdWrapper(context, context.getString(R.string.interstitial_unit_id_video));
        } else if (loadFailed) {
            loadFailed = false;
            interstitialAd.reload();
        }
        return interstitialAd;
    }

    public static void setLoadFailed(boolean failed) {
        loadFailed = failed;
    }

    public static boolean isLoadFailed() {
        return loadFailed;
    }

    public static void release() {
        interstitialAd = null;
        loadFailed = false;
    }
}
