/*
 * Exercises the ad rules around video playback. It checks that each list screen holds a chosen
 * video behind a loaded interstitial and plays it when the ad closes, that feeds and the player
 * carry native express ad cells, and how the recycler wrapper places ad cells between data rows.
 * It also covers the AdConfig gates for the video ad gap, the daily cap, the once-a-day splash and
 * the back-press ad. The tests drive ad events by calling listener callbacks directly instead of
 * waiting for real ads, and they reach private ad fields by name through ReflectionHelpers.
 */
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
import com.dratero.videobox.admob.adapter.AdmobExpressRecyclerAdapterWrapper;
import com.dratero.videobox.admob.adapter.ExpressAdPreset;
import com.dratero.videobox.config.ConnectionChecker;
import com.dratero.videobox.model.YouTubeVideo;
import com.dratero.videobox.ui.discover.DiscoverActivity;
import com.dratero.videobox.ui.me.favorite.FavoriteActivity;
import com.dratero.videobox.ui.me.history.HistoryActivity;
import com.dratero.videobox.ui.videoboxplayer.VideoBoxPlayerActivity;
import com.dratero.videobox.utils.PreferenceUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

public class AdsTest extends AppTestBase {

    /**
     * Without a loaded ad the video plays at once; with one, the ad shows and the video plays
     * when it closes.
     */
    private static <T extends Activity & VideoSelectListener> void checkVideoAd(T screen, String adField) {
        // With no ad loaded yet, the first selection must start the player at once, and that
        // started intent is consumed here.
        YouTubeVideo first = video("first", "funny");
        screen.onVideoSelected(first);
        assertEquals(BrowActivity.class.getName(), nextStarted(screen).getComponent().getClassName());

        // The field name must match the screen's private field exactly, or the reflective read
        // fails. Calling the listener's callbacks by hand plays out load and close without any
        // network.
        AdListener sdk = sdkListener(ReflectionHelpers.getField(screen, adField));
        sdk.onAdLoaded();
        // The count is read before the selection, so the assertion stays relative to whatever
        // earlier starts have already counted today.
        int shown = ConnectionChecker.getCount(screen, "ad_show_count");
        screen.onVideoSelected(video("second", "funny"));
        // Lets queued main-thread work run, so the ad show and its count happen before they are
        // checked.
        idle(10);
        assertEquals("the ad counts toward the daily cap", shown + 1, ConnectionChecker.getCount(screen, "ad_show_count"));
        // Null means the video was held and did not start behind the ad.
        assertNull(shadowOf(screen).getNextStartedActivity());
        sdk.onAdClosed();
        // Only after onAdClosed does the held "second" video start. "first" was already taken from
        // the queue, so this is the next intent.
        Intent played = nextStarted(screen);
        assertEquals("second", ((YouTubeVideo) played.getSerializableExtra("YouTubePlayer.yt_video_obj")).getVideoId());
    }

    /**
     * Backdates the install time by 11 minutes, past the ten-minute window that
     * ConnectionCheckerTest shows isInstallExpired using. The discover and favorites tests call
     * this first; the main and history tests do not.
     */
    private static void installedTenMinutesAgo() {
        PreferenceUtils.putLong(RuntimeEnvironment.getApplication(), "app_install_time",
                System.currentTimeMillis() - 11 * 60 * 1000L);
    }

    @Test
    public void mainHoldsAVideoUntilItsAdCloses() {
        // Main, discover and the player keep their ad in "interstitialAd", favorites in
        // "adInterstitial" and history in "adWrapper".
        checkVideoAd(startApp().get(), "interstitialAd");
    }

    @Test
    public void discoverHoldsAVideoUntilItsAdCloses() {
        installedTenMinutesAgo();
        // DiscoverActivity reads these three extras to pick its category, title and region.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscoverActivity.class)
                .putExtra("categoryCode", "funny").putExtra("title", "Funny").putExtra("region", "ALL");
        checkVideoAd(Robolectric.buildActivity(DiscoverActivity.class, intent).setup().get(), "interstitialAd");
    }

    @Test
    public void favoritesHoldAVideoUntilItsAdCloses() {
        installedTenMinutesAgo();
        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        // a player opened from the list and closed again leaves the list's ad to the list
        Intent play = new Intent(favorites, VideoBoxPlayerActivity.class).putExtra("YouTubePlayer.yt_video_obj", video("p", "funny"));
        // The player is taken through pause, stop and destroy in lifecycle order before the check.
        // The check then confirms that the player's teardown left the favorites screen's own ad
        // working.
        Robolectric.buildActivity(VideoBoxPlayerActivity.class, play).setup().pause().stop().destroy();
        checkVideoAd(favorites, "adInterstitial");
    }

    @Test
    public void historyHoldsAVideoUntilItsAdCloses() {
        checkVideoAd(Robolectric.buildActivity(HistoryActivity.class).setup().get(), "adWrapper");
    }

    @Test
    public void feedsAndThePlayerCarryNativeAdCells() {
        MainActivity main = startApp().get();
        // waitFor polls until rows with a title view exist, meaning the feed request has answered.
        waitFor("the feed", () -> findAll(main.getWindow().getDecorView(), R.id.title_text_view).size() > 0);
        RecyclerView list = (RecyclerView) findAll(main.getWindow().getDecorView(), R.id.recycler_view).get(0);
        // Scrolling to position 6 makes the list bind further rows, where the first ad cell sits.
        list.scrollToPosition(6);
        waitFor("an ad cell in the feed", () -> !findAll(main.getWindow().getDecorView(), R.id.ad_container).isEmpty());
        ViewGroup cell = (ViewGroup) findAll(main.getWindow().getDecorView(), R.id.ad_container).get(0);
        assertTrue(cell.getChildAt(0) instanceof NativeExpressAdView);
        // An ad that has not loaded yet must have a height of 0, so an empty slot never shows in
        // the feed.
        assertEquals("an ad that has not loaded takes no room", 0, cell.getHeight());
        ((NativeExpressAdView) cell.getChildAt(0)).getAdListener().onAdLoaded();
        waitFor("the loaded ad to show in its cell", () -> cell.getHeight() > 0);

        Intent intent = new Intent(main, VideoBoxPlayerActivity.class).putExtra("YouTubePlayer.yt_video_obj", video("p", "funny"));
        VideoBoxPlayerActivity player = Robolectric.buildActivity(VideoBoxPlayerActivity.class, intent).setup().get();
        // The player keeps a native express ad as the first child of its private adContainer.
        ViewGroup playerAd = ReflectionHelpers.getField(player, "adContainer");
        assertTrue(playerAd.getChildAt(0) instanceof NativeExpressAdView);
    }

    /**
     * Every position is its own view type, so the wrapper's getItemViewType reveals which data row
     * sits at a wrapped position. No holder is ever created or bound, so onCreateViewHolder can
     * return null.
     */
    private static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int count;

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }
    }

    @Test
    public void feedAdCellsSitBetweenRowsThatKeepTheirPositions() {
        // The anonymous subclass makes the view hooks do nothing and returns the parent as the
        // wrapper, so only the position arithmetic is tested.
        AdmobExpressRecyclerAdapterWrapper wrapper = new AdmobExpressRecyclerAdapterWrapper(RuntimeEnvironment.getApplication(),
                Collections.singletonList(new ExpressAdPreset("unit", new AdSize(AdSize.FULL_WIDTH, 280))), null) {
            @Override
            protected void addAdViewToWrapper(ViewGroup wrapper, NativeExpressAdView adView) {
            }

            @Override
            protected ViewGroup getAdViewWrapper(ViewGroup parent) {
                return parent;
            }

            @Override
            protected void recycleAdViewWrapper(ViewGroup wrapper, NativeExpressAdView adView) {
            }
        };
        Rows rows = new Rows();
        rows.count = 19;
        wrapper.setAdapter(rows);
        // With 19 rows, first ad at 3, 8 rows between ads and a limit of 3: positions 0-2 are rows
        // 0-2, 3 is an ad, 4-11 are rows 3-10, 12 is an ad, and 13-20 are rows 11-18. That gives
        // 21 items; the third ad is left out because no row follows it.
        wrapper.setLimitOfAds(3);
        wrapper.setNoOfDataBetweenAds(8);
        wrapper.setFirstAdIndex(3);
        int[] changes = {0};
        // Counts onChanged calls, to show how the wrapper passes on the inner adapter's changes.
        wrapper.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });

        assertEquals(21, wrapper.getItemCount());
        assertEquals(2, wrapper.getItemViewType(2));
        assertEquals(3, wrapper.getItemViewType(4));
        assertEquals(11, wrapper.getItemViewType(13));
        assertEquals(18, wrapper.getItemViewType(20));
        // Both ad slots report the same view type, unlike any data row.
        assertEquals(wrapper.getItemViewType(3), wrapper.getItemViewType(12));

        rows.count = 20;
        // A single item insert in the inner adapter reaches the wrapper's observers as exactly one
        // onChanged.
        rows.notifyItemInserted(19);
        assertEquals(1, changes[0]);
        // Row 19 now follows the third ad slot: ads sit at 3, 12 and 21 and row 19 at 22, so there
        // are 20 + 3 = 23 items.
        assertEquals(23, wrapper.getItemCount());
        assertEquals(wrapper.getItemViewType(3), wrapper.getItemViewType(21));
        assertEquals(19, wrapper.getItemViewType(22));
    }

    @Test
    public void theVideoAdRuleKeepsItsGapAndDailyCap() {
        MainActivity context = Robolectric.buildActivity(MainActivity.class).get();
        // A fresh store allows the video ad. Recording a show blocks it, and backdating that
        // record to 61 seconds ago allows it again.
        assertTrue(AdConfig.shouldShowVideoAd(context));
        AdConfig.saveVideoAdTime(context);
        assertFalse(AdConfig.shouldShowVideoAd(context));
        PreferenceUtils.putLong(context, "ad_video_time", System.currentTimeMillis() - 61 * 1000L);
        assertTrue(AdConfig.shouldShowVideoAd(context));

        // isAdEnabled holds for counts 0 to 19 and fails at 20, which is the daily cap; past the
        // cap shouldShowVideoAd is false too, even though the gap has passed.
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
        // After onSplashAdShown the splash ad is refused for the rest of the day.
        assertTrue(AdConfig.shouldShowSplashAd(context));
        AdConfig.onSplashAdShown(context);
        assertFalse(AdConfig.shouldShowSplashAd(context));

        // The back-press ad stays off for counts 0, 1 and 2 and turns on at 3.
        for (int i = 0; i < 3; i++) {
            assertFalse(AdConfig.isBackAdEnabled(context));
            AdConfig.increaseCounter(context);
        }
        assertTrue(AdConfig.isBackAdEnabled(context));
        Intent intent = new Intent(context, VideoBoxPlayerActivity.class).putExtra("YouTubePlayer.yt_video_obj", video("p", "funny"));
        VideoBoxPlayerActivity player = Robolectric.buildActivity(VideoBoxPlayerActivity.class, intent).setup().get();
        AdWrapper backAd = ReflectionHelpers.getField(player, "interstitialAd");
        sdkListener(backAd).onAdLoaded();
        // Back press with a loaded ad shows the ad, so isLoaded turns false, and it keeps the
        // player open.
        player.onBackPressed();
        assertFalse("back shows the ad", backAd.isLoaded());
        assertFalse(player.isFinishing());
        sdkListener(backAd).onAdClosed();
        // Closing the ad finishes the player, and isBackAdEnabled turns false again after this
        // show.
        assertTrue(player.isFinishing());
        assertFalse(AdConfig.isBackAdEnabled(context));
    }
}
