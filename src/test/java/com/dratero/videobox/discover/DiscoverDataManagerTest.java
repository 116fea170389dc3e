/*
 * Drives loadDiscover through its cache cases and records each callback in order: freshData as
 * true or false for a result, and null for an error. A valid-flag entry with a lifetime marks the
 * cached body as fresh. In that case only the cache is served and no request is made. Without the
 * flag, the cached body is returned at once and then replaced by the API answer, which also
 * refreshes the cache. An empty answer is reported as an error and leaves the stored body
 * unchanged.
 */
package com.dratero.videobox.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.app.cache.disk.DiskCache;
import com.dratero.videobox.AppTestBase;
import com.dratero.videobox.model.DiscoverItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class DiscoverDataManagerTest extends AppTestBase {

    private static final String DISCOVER_PATH = "/youtube/v2/getDiscoverVideoList";
    /**
     * One travel category with one video, which parses to a header at index 0 and the video at
     * index 1.
     */
    private static final String CACHED = "{\"travel\":[{\"videoId\":\"cached\",\"duration\":\"PT1M\"}]}";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each entry is the freshData flag of a result, or null for onError, in the order the
     * callbacks arrived.
     */
    private final List<Boolean> results = new ArrayList<>();
    private final List<List<DiscoverItem>> lists = new ArrayList<>();

    private void load() {
        DiscoverDataManager.loadDiscover(app, new DiscoverCallback<List<DiscoverItem>>() {
            @Override
            public void onResult(List<DiscoverItem> result, boolean freshData) {
                results.add(freshData);
                lists.add(result);
            }

            @Override
            public void onError() {
                results.add(null);
            }
        });
    }

    @Test
    public void aFreshCacheIsServedWithoutARequest() {
        // The flag is stored with a lifetime of 60, so it is still present when load runs.
        DiskCache.get(app).put("discover_data_cache_valid_flag", "1", 60);
        DiskCache.get(app).put("discover_data_cache", CACHED);
        load();
        idle(1000);
        assertEquals(1, results.size());
        assertFalse(results.get(0));
        // Index 1 is read because index 0 is the travel header row.
        assertEquals("cached", lists.get(0).get(1).video.getVideoId());
        // No parameters reached the discover path, so the server was never asked.
        assertTrue(server.lastParams(DISCOVER_PATH).isEmpty());
    }

    @Test
    public void aStaleCacheIsShownThenReplacedByTheApisAnswer() {
        DiskCache.get(app).put("discover_data_cache", CACHED);
        load();
        // The cached result is delivered before load returns, with no idle needed; the network
        // answer follows as the second result.
        assertEquals(1, results.size());
        assertFalse(results.get(0));
        waitFor("the fresh answer", () -> results.size() == 2);
        assertTrue(results.get(1));
        // The stub's answer yields ten category headers. Afterwards the valid flag is set and the
        // stored body now contains "featured".
        assertEquals(10, lists.get(1).stream().filter(item -> item.viewType == 0).count());
        assertNotNull(DiskCache.get(app).getAsString("discover_data_cache_valid_flag"));
        assertTrue(DiskCache.get(app).getAsString("discover_data_cache").contains("featured"));
    }

    @Test
    public void anEmptyAnswerLeavesTheCacheAlone() throws Exception {
        DiskCache.get(app).put("discover_data_cache", CACHED);
        // The stub server answers from dataFile, so writing an empty JSON array makes the next
        // answer empty.
        Files.write(dataFile, "[]".getBytes(StandardCharsets.UTF_8));
        load();
        waitFor("the error", () -> results.size() == 2);
        assertEquals(null, results.get(1));
        // The stored body is still exactly the cached string, so a failed refresh never overwrites
        // good data.
        assertEquals(CACHED, DiskCache.get(app).getAsString("discover_data_cache"));
    }
}
