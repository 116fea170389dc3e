/*
 * Wraps one InterstitialAd behind a loaded flag and a listener a screen can swap at any time. The
 * SDK listener is set once in the constructor and forwards every callback to whatever listener is
 * current, so replacing it needs no SDK call.
 */
package com.dratero.videobox.admob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * One interstitial. It starts loading when made, and knows it is loaded from the SDK's callbacks,
 * which it passes on to the screen's listener.
 */
public class AdWrapper {

    private final InterstitialAd interstitialAd;
    private AdListener listener;
    private boolean loaded = false;

    public AdWrapper(Context context, String adUnitId) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        // Loading starts in the constructor, so callbacks can arrive before setAdListener; they
        // then still update loaded but reach no screen.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failure leaves loaded false; nothing retries here, only a reload call asks
                // again.
                loaded = false;
                if (listener != null) {
                    listener.onAdFailedToLoad(errorCode);
                }
            }

            @Override
            public void onAdOpened() {
                if (listener != null) {
                    listener.onAdOpened();
                }
            }

            @Override
            public void onAdLeftApplication() {
                if (listener != null) {
                    listener.onAdLeftApplication();
                }
            }

            @Override
            public void onAdClosed() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        reload();
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows the ad when one is loaded; an ad is shown once, so it counts as not loaded after.
     */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        // Cleared before showing, so a second call returns false until reload brings a new
        // onAdLoaded.
        loaded = false;
        interstitialAd.show();
        return true;
    }

    public void reload() {
        // Cleared first, so isLoaded stays false while the new request is in flight.
        loaded = false;
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
