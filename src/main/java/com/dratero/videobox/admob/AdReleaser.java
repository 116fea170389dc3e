/*
 * Keeps one native ad view in a static field: createNativeAd makes it, preloadNativeAd asks for an
 * ad, and release destroys it. The leftApplication flag, set through setLeftApplication, is
 * cleared whenever a load starts and on release, so it speaks only of the current ad.
 */
package com.dratero.videobox.admob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.dratero.videobox.R;

/**
 * The player's native ad: made for each player screen, loaded on request and destroyed on release.
 */
public class AdReleaser {

    private static NativeExpressAdView nativeAdView;
    private static boolean leftApplication = false;

    public static NativeExpressAdView createNativeAd(Context context, AdListener listener) {
        nativeAdView = new NativeExpressAdView(context);
        nativeAdView.setAdUnitId(context.getString(R.string.native_ad_unit_id_player));
        // FULL_WIDTH spans the container; the height is 280 dp.
        nativeAdView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 280));
        nativeAdView.setAdListener(listener);
        return nativeAdView;
    }

    public static void preloadNativeAd(Context context) {
        // Nothing loads until createNativeAd has run, or after resetNativeAd or release has
        // dropped the view.
        if (nativeAdView != null) {
            leftApplication = false;
            nativeAdView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Forgets an ad that failed, so nothing loads it again.
     */
    public static void resetNativeAd() {
        nativeAdView = null;
    }

    public static void setLeftApplication(boolean left) {
        leftApplication = left;
    }

    public static boolean isLeftApplication() {
        return leftApplication;
    }

    public static void release() {
        if (nativeAdView != null) {
            nativeAdView.destroy();
            nativeAdView = null;
        }
        leftApplication = false;
    }
}
