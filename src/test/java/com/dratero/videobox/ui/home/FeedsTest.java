/*
 * Drives the home screen's category feeds against the local video API server. Each test starts the
 * app and finds the HomeFragment by tag and its per-category VideosFragmentBase pages. It then
 * touches views and checks three things: the adapter, the TubeVideosDb and FavoriteVideosDb
 * tables, and the form parameters the server last received. Several tests stop the server and
 * start a new one on the same port, so that requests first fail and then succeed.
 */
package com.dratero.videobox.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dratero.videobox.AppTestBase;
import com.dratero.videobox.MainActivity;
import com.dratero.videobox.R;
import com.dratero.videobox.db.FavoriteVideosDb;
import com.dratero.videobox.db.TubeVideosDb;
import com.dratero.videobox.model.YouTubeVideo;
import com.dratero.videobox.theme.view.colortrackview.ColorTrackTabLayout;
import com.dratero.videobox.ui.fragment.HomeFragment;
import com.dratero.videobox.ui.widget.FavoriteButton;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class FeedsTest extends AppTestBase {

    private static final String LIST_PATH = "/youtube/v2/getYoutubeVideoList";

    /**
     * Looks up the home screen by the fragment tag "0".
     */
    static HomeFragment home(MainActivity main) {
        return (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("0");
    }

    /**
     * Takes the page-th child fragment of the home screen, so it relies on the child fragment
     * manager listing the feed pages in pager order.
     */
    static VideosFragmentBase feed(MainActivity main, int page) {
        return (VideosFragmentBase) home(main).getChildFragmentManager().getFragments().get(page);
    }

    /**
     * Waits until the page's adapter holds at least one video, then calls idle(500) so that later
     * view lookups find bound rows.
     */
    static VideosFragmentBase loadedFeed(MainActivity main, int page) {
        VideosFragmentBase feed = feed(main, page);
        waitFor("feed " + page + " to load", () -> feed.adapter.getItemCount() > 0);
        idle(500);
        return feed;
    }

    static String title(VideosFragmentBase feed, int index) {
        return feed.adapter.getItem(index).getVideoTitle();
    }

    /**
     * Fakes a downward drag on the list: a press at y 50, eleven moves from y 100 to 600 in steps
     * of 50, and a release at 600, all with one timestamp, so the list sees a 550-pixel pull.
     */
    private static void pullDown(View list) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 100; y <= 600; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    private static void scrollToEnd(VideosFragmentBase feed) {
        // Jumps to the last position the RecyclerView's adapter reports, so the end-of-list
        // loading runs when the looper idles.
        feed.recyclerView.scrollToPosition(feed.recyclerView.getAdapter().getItemCount() - 1);
        idle(50);
    }

    @Test
    public void fivePagesEachListTheirCategoryFromTheApi() {
        MainActivity main = startApp().get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        ColorTrackTabLayout tabs = main.findViewById(R.id.title_tab);
        // The pager has five category pages, and tab 3 is the movie category.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(main.getString(R.string.category_movie), tabs.getTabAt(3).getText().toString());

        VideosFragmentBase featured = loadedFeed(main, 0);
        // The first featured page holds 20 videos, newest first, so "Featured video 25" leads, and
        // all 20 are also stored in the local table.
        assertEquals(20, featured.adapter.getItemCount());
        assertEquals("Featured video 25", title(featured, 0));
        assertEquals(20, TubeVideosDb.getInstance().getCategoryCount("featured"));
        TextView firstTitle = (TextView) findAll(featured.getView(), R.id.title_text_view).get(0);
        assertEquals("Featured video 25", firstTitle.getText().toString());
        // The title's grandparent is the row view, which is searched for the channel, duration and
        // view-count texts; a duration such as 3:07 matches the pattern.
        View firstRow = (View) firstTitle.getParent().getParent();
        assertTrue(((TextView) findAll(firstRow, R.id.channel_title_text_view).get(0)).getText().toString().startsWith("Featured channel"));
        assertTrue(((TextView) findAll(firstRow, R.id.video_duration_text_view).get(0)).getText().toString().matches("\\d+:\\d\\d"));
        assertTrue(((TextView) findAll(firstRow, R.id.views_text_view).get(0)).getText().toString().endsWith(" views"));

        // Selecting page 3 makes its feed load, and the server's last list request must name the
        // movie category.
        pager.setCurrentItem(3);
        VideosFragmentBase movies = loadedFeed(main, 3);
        assertEquals("Movie video 25", title(movies, 0));
        assertEquals("movie", server.lastParams(LIST_PATH).get("category"));
    }

    @Test
    public void offlineFeedShowsTheErrorAndRetryReloads() {
        int port = Integer.parseInt(server.getBaseUrl().replaceAll(".*:", ""));
        // Stopping the server before the app starts makes the very first featured load fail.
        server.stop();
        MainActivity main = startApp().get();
        VideosFragmentBase featured = feed(main, 0);
        waitFor("the error panel", () -> featured.errorPanel.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.network_error), featured.errorMessageView.getText().toString());

        // A new server on the same port answers the retry with the full first page of 20.
        server = new stubs.api.VideoApiServer(dataFile, port);
        server.start();
        featured.retryButton.performClick();
        waitFor("the retried load", () -> featured.adapter.getItemCount() == 20);
    }

    @Test
    public void pullToRefreshPutsNewerOnTopAndKeepsTheRestForTheNextRefresh() throws Exception {
        MainActivity main = startApp().get();
        VideosFragmentBase featured = loadedFeed(main, 0);
        // Puts 15 videos newer than the current 20 into the data file and notes the volley thread
        // count, which must be unchanged after both refreshes.
        addNewerVideos("featured", 15);
        long threads = volleyThreads();

        pullDown(featured.recyclerView);
        // The first refresh puts ten of the fifteen new videos above the old 20, giving 30: "New
        // featured 10" on top and the old first row at index 10. The other five wait in the
        // temporary table, and the stored table already lists "New featured 10" first.
        waitFor("the refresh", () -> featured.adapter.getItemCount() == 30);
        assertEquals("New featured 10", title(featured, 0));
        assertEquals("Featured video 25", title(featured, 10));
        assertEquals(5, TubeVideosDb.getInstance().getTempCategoryVideos("featured").size());
        assertEquals("New featured 10", TubeVideosDb.getInstance().getCategoryVideosPage(0, 1, "featured").get(0).getVideoTitle());

        // A second refresh takes the five held back, giving 35, with "New featured 15" down to
        // "New featured 11" in rows 0 to 4, and empties the temporary table.
        featured.recyclerView.forceToRefresh();
        waitFor("the second refresh", () -> featured.adapter.getItemCount() == 35);
        assertEquals("New featured 15", title(featured, 0));
        assertEquals("New featured 11", title(featured, 4));
        assertTrue(TubeVideosDb.getInstance().getTempCategoryVideos("featured").isEmpty());
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void loadMoreReadsTheLocalTableThenTheApiUntilNoMore() {
        ActivityController<MainActivity> first = startApp();
        // A first run stores the 20 featured videos and then shuts down completely.
        loadedFeed(first.get(), 0);
        first.pause().stop().destroy();

        // a new start pages the stored 20 from the table, with the API down
        int port = Integer.parseInt(server.getBaseUrl().replaceAll(".*:", ""));
        server.stop();
        MainActivity main = startApp().get();
        VideosFragmentBase featured = loadedFeed(main, 0);
        assertEquals(20, featured.adapter.getItemCount());
        // The server comes back before the next page is asked for; the createTime of the last
        // shown video becomes the paging cursor.
        server = new stubs.api.VideoApiServer(dataFile, port);
        server.start();
        String lastCreateTime = featured.adapter.getItem(19).getCreateTime();

        scrollToEnd(featured);
        // The load-more request sends pullType 1 and that createTime as startTime, and it gets
        // five older videos, rows 20 to 24, ending with "Featured video 1".
        waitFor("the next page", () -> featured.adapter.getItemCount() == 25);
        assertEquals("1", server.lastParams(LIST_PATH).get("pullType"));
        assertEquals(lastCreateTime, server.lastParams(LIST_PATH).get("startTime"));
        assertEquals("Featured video 1", title(featured, 24));

        // With nothing older left, the footer shows the no-more text and the count stays at 25.
        scrollToEnd(featured);
        waitFor("the end of the list", () -> findAll(featured.getView(), View.NO_ID).stream().anyMatch(
                v -> v instanceof TextView && main.getString(R.string.list_no_more).equals(((TextView) v).getText().toString())));
        assertEquals(25, featured.adapter.getItemCount());
    }

    @Test
    public void rowHeartTogglesTheFavoriteAndShareSendsTitleAndUrl() {
        MainActivity main = startApp().get();
        VideosFragmentBase featured = loadedFeed(main, 0);
        // The row is the title view's grandparent; its heart and share buttons are looked up
        // within it.
        View firstRow = (View) findAll(featured.getView(), R.id.title_text_view).get(0).getParent().getParent();
        FavoriteButton heart = (FavoriteButton) findAll(firstRow, R.id.btn_favorite).get(0);
        YouTubeVideo video = featured.adapter.getItem(0);

        // Each tap flips the heart and the FavoriteVideosDb entry; the test waits for the selected
        // state before checking the table.
        heart.performClick();
        waitFor("the favorite to be stored", heart::isSelected);
        assertTrue(FavoriteVideosDb.getInstance().existsById(video.getVideoId()));
        heart.performClick();
        waitFor("the favorite to be removed", () -> !heart.isSelected());
        assertFalse(FavoriteVideosDb.getInstance().existsById(video.getVideoId()));

        findAll(firstRow, R.id.btn_share).get(0).performClick();
        // Share starts a chooser whose EXTRA_INTENT is a plain-text ACTION_SEND carrying the
        // title, a blank line and the video URL.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(video.getVideoTitle() + "\n\n" + video.getVideoUrl(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aFailedPageShowsOnTheFooterWhichLoadsAgainWhenTapped() {
        MainActivity main = startApp().get();
        VideosFragmentBase featured = loadedFeed(main, 0);
        int port = Integer.parseInt(server.getBaseUrl().replaceAll(".*:", ""));
        // With the first page shown, the server goes down, so the next-page request fails and the
        // footer shows the load-error text.
        server.stop();
        scrollToEnd(featured);
        String failed = main.getString(R.string.list_load_error);
        waitFor("the failed footer", () -> findAll(featured.getView(), View.NO_ID).stream().anyMatch(
                v -> v instanceof TextView && failed.equals(((TextView) v).getText().toString())));

        server = new stubs.api.VideoApiServer(dataFile, port);
        server.start();
        // Tapping the footer's error text retries the same page, which now takes the count from 20
        // to 25.
        findAll(featured.getView(), View.NO_ID).stream().filter(
                v -> v instanceof TextView && failed.equals(((TextView) v).getText().toString())).findFirst().get().performClick();
        waitFor("the next page", () -> featured.adapter.getItemCount() == 25);
    }

    @Test
    public void loadMoreStopsAt500() {
        MainActivity main = startApp().get();
        VideosFragmentBase featured = loadedFeed(main, 0);
        // Pads the adapter's own list to 500 by repeating its first item, then tells the list to
        // redraw that many rows.
        List<YouTubeVideo> items = featured.adapter.getItems();
        while (items.size() < 500) {
            items.add(items.get(0));
        }
        featured.recyclerView.notifyData();
        // Records the startTime of the last list request: another load-more would change this
        // value.
        String before = server.lastParams(LIST_PATH).get("startTime");
        scrollToEnd(featured);
        idle(1000);
        // At 500 rows no request goes out, and the footer shows the no-more text instead.
        assertEquals(before, server.lastParams(LIST_PATH).get("startTime"));
        assertTrue(findAll(featured.getView(), View.NO_ID).stream().anyMatch(
                v -> v instanceof TextView && main.getString(R.string.list_no_more).equals(((TextView) v).getText().toString())));
    }
}
