package com.dratero.videobox.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dratero.brow.BrowActivity;
import com.dratero.videobox.AppTestBase;
import com.dratero.videobox.MainActivity;
import com.dratero.videobox.R;
import com.dratero.videobox.VideoSelectListener;
import com.dratero.videobox.model.YouTubeVideo;
import com.dratero.videobox.ui.discover.DiscoverActivity;
import com.dratero.videobox.ui.me.favorite.FavoriteActivity;
import com.dratero.videobox.ui.me.history.HistoryActivity;
import com.dratero.videobox.ui.videoboxplayer.VideoBoxPlayerActivity;
import com.dratero.videobox.utils.PreferenceUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class AdsTest extends AppTestBase {

    /**
     * Without a loaded ad the video plays at once; with one, the ad shows and the video plays
     * when it closes.
     */
    private static <T extends Activity & VideoSelectListener> void checkVideoAd(T screen) {
        YouTubeVideo first = video("first", "funny");
        screen.onVideoSelected(first);
        assertEquals(BrowActivity.class.getName(), nextStarted(screen).getComponent().getClassName());

        AdListener sdk = sdkListener(AdManager.getInterstitialAd(screen));
        sdk.onAdLoaded();
        screen.onVideoSelected(video("second", "funny"));
        idle(10);
        assertNull(shadowOf(screen).getNextStartedActivity());
        sdk.onAdClosed();
        Intent played = nextStarted(screen);
        assertEquals("second", ((YouTubeVideo) played.getSerializableExtra("YouTubePlayer.yt_video_obj")).getVideoId());
    }

    private static void installedTenMinutesAgo() {
        PreferenceUtils.putLong2(RuntimeEnvironment.getApplication(), "app_install_time",
                System.currentTimeMillis() - 11 * 60 * 1000L);
    }

    @Test
    public void mainHoldsAVideoUntilItsAdCloses() {
        checkVideoAd(startApp().get());
    }

    @Test
    public void discoverHoldsAVideoUntilItsAdCloses() {
        installedTenMinutesAgo();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscoverActivity.class)
                .putExtra("categoryCode", "funny").putExtra("title", "Funny").putExtra("region", "ALL");
        checkVideoAd(Robolectric.buildActivity(DiscoverActivity.class, intent).setup().get());
    }

    @Test
    public void favoritesHoldAVideoUntilItsAdCloses() {
        installedTenMinutesAgo();
        checkVideoAd(Robolectric.buildActivity(FavoriteActivity.class).setup().get());
    }

    @Test
    public void historyHoldsAVideoUntilItsAdCloses() {
        checkVideoAd(Robolectric.buildActivity(HistoryActivity.class).setup().get());
    }

    @Test
    public void feedsAndThePlayerCarryNativeAdCells() {
        MainActivity main = startApp().get();
        waitFor("the feed", () -> findAll(main.getWindow().getDecorView(), R.id.title_text_view).size() > 0);
        RecyclerView list = (RecyclerView) findAll(main.getWindow().getDecorView(), R.id.recycler_view).get(0);
        list.scrollToPosition(6);
        waitFor("an ad cell in the feed", () -> !findAll(main.getWindow().getDecorView(), R.id.ad_container).isEmpty());
        ViewGroup cell = (ViewGroup) findAll(main.getWindow().getDecorView(), R.id.ad_container).get(0);
        assertTrue(cell.getChildAt(0) instanceof NativeExpressAdView);

        Intent intent = new Intent(main, VideoBoxPlayerActivity.class).putExtra("YouTubePlayer.yt_video_obj", video("p", "funny"));
        VideoBoxPlayerActivity player = Robolectric.buildActivity(VideoBoxPlayerActivity.class, intent).setup().get();
        ViewGroup playerAd = ReflectionHelpers.getField(player, "adContainer");
        assertTrue(playerAd.getChildAt(0) instanceof NativeExpressAdView);
    }

    @Test
    public void theVideoAdRuleKeepsItsGapAndDailyCap() {
        MainActivity context = Robolectric.buildActivity(MainActivity.class).get();
        assertTrue(AdConfig.shouldShowVideoAd(context));
        AdConfig.saveVideoAdTime(context);
        assertFalse(AdConfig.shouldShowVideoAd(context));
        PreferenceUtils.putLong2(context, "ad_video_time", System.currentTimeMillis() - 61 * 1000L);
        assertTrue(AdConfig.shouldShowVideoAd(context));

        for (int i = 0; i < 20; i++) {
            assertTrue(AdConfig.isAdEnabled(context));
            AdConfig.increaseShowCount(context);
        }
        assertFalse(AdConfig.isAdEnabled(context));
        assertFalse(AdConfig.shouldShowVideoAd(context));
    }

    @Test
    public void theSplashAdComesOnceADayAndTheBackAdAfterThreeCounts() {
        MainActivity context = Robolectric.buildActivity(MainActivity.class).get();
        assertTrue(AdConfig.shouldShowSplashAd(context));
        AdConfig.onSplashAdShown(context);
        assertFalse(AdConfig.shouldShowSplashAd(context));

        for (int i = 0; i < 3; i++) {
            assertFalse(AdConfig.isBackAdEnabled(context));
            AdConfig.increaseCounter(context);
        }
        assertTrue(AdConfig.isBackAdEnabled(context));
        AdConfig.resetClickCounter(context);
        assertFalse(AdConfig.isBackAdEnabled(context));
    }
}
