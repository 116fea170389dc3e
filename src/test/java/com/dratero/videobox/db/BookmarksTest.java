/*
 * Checks the ordering and change reporting of the favorites and history stores, both of which are
 * singletons shared through getInstance. Favorites list the most recently added first and keep
 * that order after a removal. History lists the most recent visit first, re-adding a video moves
 * it to the top, and every change that alters rows is reported to the single listener.
 */
package com.dratero.videobox.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dratero.videobox.AppTestBase;
import com.dratero.videobox.model.YouTubeVideo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BookmarksTest extends AppTestBase {

    /**
     * Reduces a list to its ids so that order can be compared as plain strings.
     */
    private static List<String> ids(List<YouTubeVideo> videos) {
        List<String> ids = new ArrayList<>();
        for (YouTubeVideo video : videos) {
            ids.add(video.getVideoId());
        }
        return ids;
    }

    @Test
    public void favoritesListNewestFirstAndStayInOrderAfterARemove() {
        FavoriteVideosDb favorites = FavoriteVideosDb.getInstance();
        for (String id : new String[]{"a", "b", "c"}) {
            favorites.add(video(id, "funny"));
        }
        // Adding a, b and c lists them as c, b, a. After removing b and adding d the order is d,
        // c, a, and getLatest(2) takes the first two of that order.
        assertEquals(Arrays.asList("c", "b", "a"), ids(favorites.getAll()));
        assertTrue(favorites.remove(video("b", "funny")));
        favorites.add(video("d", "funny"));
        assertEquals(Arrays.asList("d", "c", "a"), ids(favorites.getAll()));
        assertEquals(Arrays.asList("d", "c"), ids(favorites.getLatest(2)));
        assertTrue(favorites.existsById("c"));
        assertFalse(favorites.existsById("b"));
    }

    @Test
    public void historyListsLastVisitFirstAndTellsItsListener() throws InterruptedException {
        HistoryVideosDb history = HistoryVideosDb.getInstance();
        int[] changes = {0};
        // The listener counts every notification the store sends.
        history.setListener(() -> changes[0]++);
        // Clearing an empty history returns 0 rows and does not notify.
        assertEquals(0, history.clear());
        assertEquals(0, changes[0]);

        history.add(video("a", "funny"));
        // The short sleeps keep the visit times of successive adds apart, so their order is
        // decided by time.
        Thread.sleep(5);
        history.add(video("b", "funny"));
        Thread.sleep(5);
        history.remove(video("a", "funny"));
        history.add(video("a", "funny"));
        // Removing a and adding it again puts a above b. The four notifications come from add a,
        // add b, remove a and add a; the clear of two rows adds the fifth.
        assertEquals(Arrays.asList("a", "b"), ids(history.getAll()));
        assertEquals(4, changes[0]);
        assertEquals(2, history.clear());
        assertEquals(5, changes[0]);
    }
}
