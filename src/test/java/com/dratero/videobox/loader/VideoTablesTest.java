/*
 * Tests paging and storage of the category video tables. The pagers read 20 rows per call and
 * report when a category is used up. The loaders' saveToDb puts each batch on top of what is
 * stored, in its own order, and moves repeated ids up instead of duplicating them. trimCategory
 * keeps the first 500 rows by sort order and renumbers them. TubeVideosDb and DiscoverTubeVideosDb
 * are singletons, and both loaders are expected to order rows the same way.
 */
package com.dratero.videobox.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dratero.videobox.AppTestBase;
import com.dratero.videobox.db.DiscoverTubeVideosDb;
import com.dratero.videobox.db.TubeVideosDb;
import com.dratero.videobox.model.YouTubeVideo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoTablesTest extends AppTestBase {

    /**
     * Builds ids from 1 upward, for example ("t", 3) gives t1, t2, t3, all in category "funny".
     */
    private static List<YouTubeVideo> videos(String prefix, int count) {
        List<YouTubeVideo> videos = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            videos.add(video(prefix + i, "funny"));
        }
        return videos;
    }

    private static List<String> ids(List<YouTubeVideo> videos) {
        List<String> ids = new ArrayList<>();
        for (YouTubeVideo video : videos) {
            ids.add(video.getVideoId());
        }
        return ids;
    }

    /**
     * Both loaders get a request fixed to "funny", the category that the tables are read back
     * from.
     */
    private static VideoListRequest request() {
        VideoListRequest request = new VideoListRequest();
        request.setCategory("funny");
        return request;
    }

    @Test
    public void pagersReadTwentyAtATimeAndProbeForTheNextPage() {
        TubeVideosDb.getInstance().insertVideos(videos("t", 45), "funny");
        TubeVideoPager tube = new TubeVideoPager();
        // reset comes before setCategory, so the pager starts on the first page of that category.
        tube.reset();
        tube.setCategory("funny");
        // 45 rows read as pages of 20, 20 and 5. After each full page the pager is not yet
        // exhausted; the short page ends it, and a further call returns null.
        assertEquals("t1", tube.loadNextPage().get(0).getVideoId());
        assertFalse(tube.isExhausted());
        assertEquals("t21", tube.loadNextPage().get(0).getVideoId());
        assertFalse(tube.isExhausted());
        assertEquals(5, tube.loadNextPage().size());
        assertTrue(tube.isExhausted());
        assertNull(tube.loadNextPage());

        DiscoverTubeVideosDb.getInstance().addVideos(videos("d", 40), "funny");
        DiscoverPager discover = new DiscoverPager();
        discover.reset();
        discover.setCategory("funny");
        // With exactly 40 rows the second full page already reports exhausted, so no empty read is
        // needed to find the end.
        assertEquals("d1", discover.loadNextPage().get(0).getVideoId());
        assertEquals("d21", discover.loadNextPage().get(0).getVideoId());
        assertTrue(discover.isExhausted());
    }

    @Test
    public void aRefreshedBatchGoesOnTopInItsOrderAndRepeatsMoveUp() {
        TubeVideoLoader tube = new TubeVideoLoader(request(), new TubeVideoPager(), false, null);
        tube.saveToDb(videos("a", 3));
        // After a1, a2, a3, the batch n1, a3 gives n1, a3, a1, a2: the batch keeps its order on
        // top, and a3 appears once, moved up.
        tube.saveToDb(Arrays.asList(video("n1", "funny"), video("a3", "funny")));
        assertEquals(Arrays.asList("n1", "a3", "a1", "a2"), ids(TubeVideosDb.getInstance().getCategoryVideos("funny")));

        DiscoverLoader discover = new DiscoverLoader(request(), new DiscoverPager(), false, null);
        discover.saveToDb(videos("a", 3));
        discover.saveToDb(Arrays.asList(video("n1", "funny"), video("a3", "funny")));
        // The discover table has to give the same order as the tube table.
        assertEquals(Arrays.asList("n1", "a3", "a1", "a2"), ids(DiscoverTubeVideosDb.getInstance().getVideos(0, 10, "funny")));
    }

    @Test
    public void trimKeepsTheFirst500BySortAndRenumbersThem() {
        TubeVideoLoader tube = new TubeVideoLoader(request(), new TubeVideoPager(), false, null);
        tube.saveToDb(videos("old", 30));
        // 30 old rows and then 490 new ones make 520 rows, which trim cuts to 500.
        tube.saveToDb(videos("new", 490));
        assertTrue(TubeVideosDb.getInstance().trimCategory("funny"));
        assertEquals(500, TubeVideosDb.getInstance().getCategoryCount("funny"));
        assertEquals("new1", TubeVideosDb.getInstance().getCategoryVideosPage(0, 1, "funny").get(0).getVideoId());
        // All 490 new rows come first, followed by old1 to old10, so old10 is at position 499 and
        // old11 to old30 are removed.
        assertEquals("old10", TubeVideosDb.getInstance().getCategoryVideosPage(499, 1, "funny").get(0).getVideoId());
        // Renumbering leaves sort values 1 to 500, so the largest sort is 500.
        assertEquals(500, TubeVideosDb.getInstance().getMaxSort("funny"));
    }
}
