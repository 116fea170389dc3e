/*
 * Checks the launch screen. With the day's ad already used, it writes default settings, ignores
 * back and opens the main screen after exactly 2 s. With an ad, a load failure or the ad closing
 * opens the main screen at once, and a loaded ad keeps the splash open.
 */
package com.dratero.videobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dratero.videobox.admob.AdConfig;
import com.google.android.gms.ads.AdListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTestBase {

    @Test
    public void splashWritesDefaultsAndOpensMainAfterItsDelay() {
        // the splash ad has had its turn today, so the splash waits its plain 2 s
        AdConfig.onSplashAdShown(RuntimeEnvironment.getApplication());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Default settings must already be in the default preferences after setup.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(splash)
                .contains(splash.getString(R.string.recommend_notification_key)));
        assertNotNull(splash.findViewById(R.id.splash));
        // Back is ignored while the splash shows, so it stays unfinished.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());

        // 1900 ms is just short of the 2 s delay, so nothing may start yet; the next 100 ms
        // reaches it.
        idle(1900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashAdThatFailsOrClosesOpensMainAtOnce() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Acts as the SDK: a load failure must hand over to MainActivity without waiting out the
        // delay.
        sdkListener(splash.interstitialAd).onAdFailedToLoad(3);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AdListener sdk = sdkListener(second.interstitialAd);
        sdk.onAdLoaded();
        // 5 s is well past the plain 2 s delay, so only the ad closing can end this splash.
        idle(5000);
        // the loaded ad is shown and main waits for it to close
        assertFalse(second.isFinishing());
        sdk.onAdClosed();
        assertEquals(MainActivity.class.getName(), nextStarted(second).getComponent().getClassName());
    }
}
