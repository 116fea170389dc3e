/*
 * UI tests for the discover tab and the category screen it opens, run against the local stub API
 * server. They check the two-column grid of headers and videos and the region sent with the
 * request. They also check that an error panel appears when the server is down and that retry
 * recovers without adding network threads. The last test follows a header into its category screen
 * and checks the first page, a pull-to-refresh with newer videos, and loading the next page.
 */
package com.dratero.videobox.ui.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dratero.videobox.AppTestBase;
import com.dratero.videobox.MainActivity;
import com.dratero.videobox.R;
import com.dratero.videobox.db.DiscoverTubeVideosDb;
import com.dratero.videobox.model.DiscoverItem;
import com.dratero.videobox.model.YouTubeVideo;
import com.dratero.videobox.ui.home.adapter.VideosRecycleAdapter;
import com.dratero.videobox.ui.widget.lrecyclerview.LRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubs.api.VideoApiServer;

public class DiscoverTest extends AppTestBase {

    private static final String LIST_PATH = "/youtube/v2/getYoutubeVideoList";

    /**
     * Child 1 of the tab host is the discover tab, and its fragment is tagged "1". The idle lets
     * the fragment transaction finish before the view is read.
     */
    private RecyclerView openDiscoverTab(MainActivity main) {
        ((android.view.ViewGroup) main.findViewById(R.id.tab_host)).getChildAt(1).performClick();
        idle(10);
        View discover = main.getSupportFragmentManager().findFragmentByTag("1").getView();
        return (RecyclerView) discover.findViewById(R.id.recycler_view);
    }

    @Test
    public void discoverTabShowsCategoryHeadersAndVideosInTwoColumns() {
        MainActivity main = startApp().get();
        RecyclerView grid = openDiscoverTab(main);
        DiscoverVideosRecycleAdapter adapter = (DiscoverVideosRecycleAdapter) grid.getAdapter();
        waitFor("the discover list", () -> adapter.getItemCount() > 0);

        List<DiscoverItem> items = adapter.getItems();
        // Row 0 is a header titled with the popular-category string, and row 1 is a video.
        assertEquals(0, items.get(0).viewType);
        assertEquals(main.getString(R.string.category_popular), items.get(0).title);
        assertEquals(1, items.get(1).viewType);
        assertEquals(10, items.stream().filter(item -> item.viewType == 0).count());
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        assertEquals(2, layout.getSpanCount());
        // Headers span both columns (span 2), and video cells take one.
        assertEquals(2, layout.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, layout.getSpanSizeLookup().getSpanSize(1));
        // The discover tab sends region "US", while the category screen opened from it sends
        // "ALL".
        assertEquals("US", server.lastParams("/youtube/v2/getDiscoverVideoList").get("region"));
    }

    @Test
    public void failedDiscoverShowsTheErrorAndRetryLoads() {
        // Removes everything up to the last colon of the base URL to keep the port, so the
        // replacement server listens where the app already sends requests. The server is stopped
        // before startApp, so the first load fails.
        int port = Integer.parseInt(server.getBaseUrl().replaceAll(".*:", ""));
        server.stop();
        MainActivity main = startApp().get();
        RecyclerView grid = openDiscoverTab(main);
        View discover = main.getSupportFragmentManager().findFragmentByTag("1").getView();
        View errorPanel = discover.findViewById(R.id.error_panel);
        waitFor("the error panel", () -> errorPanel.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.network_error), ((TextView) discover.findViewById(R.id.error_message_view)).getText().toString());

        // Counts the Volley threads before the retry; an equal count afterwards shows that retry
        // did not start another request queue.
        long threads = volleyThreads();

        server = new VideoApiServer(dataFile, port);
        server.start();
        discover.findViewById(R.id.error_button_retry).performClick();
        waitFor("the retried list", () -> grid.getAdapter().getItemCount() > 0);
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void headerOpensItsCategoryWhichRefreshesAndLoadsMore() throws Exception {
        MainActivity main = startApp().get();
        RecyclerView grid = openDiscoverTab(main);
        waitFor("the discover list", () -> grid.getAdapter().getItemCount() > 0);
        // The extra idle lets the grid lay out its children, so child 0, the featured header, can
        // be clicked.
        idle(100);
        grid.getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DiscoverActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("featured", open.getStringExtra("categoryCode"));

        DiscoverActivity category = Robolectric.buildActivity(DiscoverActivity.class, open).setup().get();
        LRecyclerView list = category.findViewById(R.id.recycler_view);
        VideosRecycleAdapter videos = ReflectionHelpers.getField(category, "videosAdapter");
        // The first page holds 20 videos, and all of them are also stored in the discover table
        // for "featured".
        waitFor("the category list", () -> videos.getItemCount() == 20);
        assertEquals("ALL", server.lastParams(LIST_PATH).get("region"));
        assertEquals(20, DiscoverTubeVideosDb.getInstance().countByCategory("featured"));

        // Of 12 newer videos the refresh shows 10 above the first page, giving 20 + 10 = 30 items,
        // and keeps the other 2 in the temp table.
        addNewerVideos("featured", 12);
        list.forceToRefresh();
        waitFor("the refresh", () -> videos.getItemCount() == 30);
        assertEquals("New featured 10", videos.getItem(0).getVideoTitle());
        assertEquals(2, DiscoverTubeVideosDb.getInstance().getTempVideos("featured").size());

        // Scrolling to the last item loads the next page, 30 + 5 = 35 items, which ends with the
        // oldest featured video.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor("the next page", () -> videos.getItemCount() == 35);
        YouTubeVideo last = videos.getItem(34);
        assertEquals("Featured video 1", last.getVideoTitle());
    }
}
