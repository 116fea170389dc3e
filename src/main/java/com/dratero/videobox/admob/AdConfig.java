/*
 * Decides from counts and times kept in preferences whether each kind of ad may show, and records
 * what was shown. Every check but the splash one also needs isAdEnabled, so the shared count of
 * shown ads caps them all. A check keeps its answer until the matching record method moves its
 * count or time.
 */
package com.dratero.videobox.admob;

import android.content.Context;

import com.dratero.videobox.config.ConnectionChecker;
import com.dratero.videobox.utils.PreferenceUtils;

/**
 * When ads are shown, kept in preferences: at most MAX_ADS_PER_DAY interstitials a day, the splash
 * ad once a day, a video ad at most once per VIDEO_AD_GAP_MS, and the player's back ad only after
 * BACK_AD_MIN_COUNT counted events (app starts and ads) since the counter was last reset.
 */
public class AdConfig {

    private static final int MAX_ADS_PER_DAY = 20;
    /**
     * A video ad saved at time t allows the next from t + 60000 ms.
     */
    private static final long VIDEO_AD_GAP_MS = 60 * 1000L;
    private static final long BACK_AD_MIN_COUNT = 3;

    private static final String KEY_ADS_SHOWN = "ad_show_count";
    private static final String KEY_SPLASH_AD = "ad_splash_count";
    private static final String KEY_VIDEO_AD_TIME = "ad_video_time";
    private static final String KEY_COUNTER = "ad_counter";

    public static boolean isAdEnabled(Context context) {
        return ConnectionChecker.getCount(context, KEY_ADS_SHOWN) < MAX_ADS_PER_DAY;
    }

    public static boolean isNativeAdEnabled(Context context) {
        return isAdEnabled(context);
    }

    public static boolean shouldShowSplashAd(Context context) {
        return ConnectionChecker.isFirstToday(context, KEY_SPLASH_AD);
    }

    public static void onSplashAdShown(Context context) {
        ConnectionChecker.recordCount(context, KEY_SPLASH_AD);
    }

    /**
     * Whether an interstitial goes before the chosen video.
     */
    public static boolean shouldShowVideoAd(Context context) {
        // With no stored time the default 0 leaves the gap long past, so the first video ad passes
        // as soon as the cap allows.
        return isAdEnabled(context)
                && System.currentTimeMillis() >= PreferenceUtils.getLong(context, KEY_VIDEO_AD_TIME, 0L) + VIDEO_AD_GAP_MS;
    }

    public static void saveVideoAdTime(Context context) {
        PreferenceUtils.putLong(context, KEY_VIDEO_AD_TIME, System.currentTimeMillis());
    }

    public static void increaseShowCount(Context context) {
        ConnectionChecker.recordCount(context, KEY_ADS_SHOWN);
    }

    public static boolean isBackAdEnabled(Context context) {
        return isAdEnabled(context) && PreferenceUtils.getLong(context, KEY_COUNTER, 0L) >= BACK_AD_MIN_COUNT;
    }

    public static void increaseCounter(Context context) {
        // One per call: after three calls from a reset, isBackAdEnabled can turn true.
        PreferenceUtils.putLong(context, KEY_COUNTER, PreferenceUtils.getLong(context, KEY_COUNTER, 0L) + 1);
    }

    public static void resetClickCounter(Context context) {
        // Back at 0, the back ad waits for three more increases.
        PreferenceUtils.putLong(context, KEY_COUNTER, 0L);
    }
}
