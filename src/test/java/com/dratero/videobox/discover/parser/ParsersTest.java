/*
 * Checks the two JSON parsers. VideoListParser turns a "lists" array into YouTubeVideo objects: it
 * returns null for missing or broken input and an empty list for an empty array, and it normalises
 * thumbnails and ISO 8601 durations. DiscoverJsonParser turns an object of category arrays into
 * DiscoverItem rows, with a header (viewType 0) before the videos of each non-empty category. The
 * preferred region saved in SettingsPreferences decides which categories appear.
 */
package com.dratero.videobox.discover.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dratero.videobox.AppTestBase;
import com.dratero.videobox.model.DiscoverItem;
import com.dratero.videobox.model.YouTubeVideo;
import com.dratero.videobox.ui.me.settings.SettingsPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class ParsersTest extends AppTestBase {

    /**
     * maxres is null and hq is set, so the thumbnail fallback and the null handling can both be
     * checked.
     */
    private static final String VIDEO = "{\"videoId\":\"v1\",\"videoTitle\":\"One\",\"thumbnailUrl_maxres\":null,"
            + "\"thumbnailUrl_hq\":\"http://127.0.0.1/hq.jpg\",\"duration\":\"PT1H2M3S\",\"createTime\":\"2018-03-01 10:00:00\"}";

    @Test
    public void videoListTellsMissingFromEmptyAndNormalizesThumbnails() {
        // Null is returned for null text, for malformed JSON and for an object without "lists"; an
        // empty array gives an empty list, so callers can tell missing data from none.
        assertNull(VideoListParser.parseVideoList(null));
        assertNull(VideoListParser.parseVideoList("{not json"));
        assertNull(VideoListParser.parseVideoList("{\"other\":[]}"));
        assertTrue(VideoListParser.parseVideoList("{\"lists\":[]}").isEmpty());

        YouTubeVideo video = VideoListParser.parseVideoList("{\"lists\":[" + VIDEO + "]}").get(0);
        // Null and absent thumbnail fields become empty strings, and the recommended thumbnail
        // falls back to hq.
        assertEquals("", video.thumbnailUrl_maxres);
        assertEquals("", video.thumbnailUrl_sq);
        assertEquals("http://127.0.0.1/hq.jpg", video.getRecommendThumbnailUrl());
        // PT1H2M3S becomes "1:02:03" with minutes and seconds padded to two digits. Without hours,
        // PT4M5S becomes "4:05".
        assertEquals("1:02:03", video.getDuration());
        assertEquals("2018-03-01 10:00:00", video.getCreateTime());

        YouTubeVideo live = VideoListParser.parseVideoList("{\"lists\":[{\"videoId\":\"l\",\"duration\":\"PT0S\"}]}").get(0);
        // A zero length, PT0S, is shown as "LIVE".
        assertEquals("LIVE", live.getDuration());
        YouTubeVideo shortOne = VideoListParser.parseVideoList("{\"lists\":[{\"videoId\":\"s\",\"duration\":\"PT4M5S\"}]}").get(0);
        assertEquals("4:05", shortOne.getDuration());
    }

    /**
     * Saves the region first because the parser reads it. Returns the category code of every
     * header row and checks that every other row holds the fixture video.
     */
    private static List<String> headers(String region) {
        SettingsPreferences.setPreferredRegion(RuntimeEnvironment.getApplication(), region);
        // travel is empty, so it must produce no header.
        String body = "{\"featured\":[" + VIDEO + "],\"movie\":[" + VIDEO + "],\"music\":[" + VIDEO + "],\"travel\":[]}";
        List<String> headers = new ArrayList<>();
        for (DiscoverItem item : DiscoverJsonParser.parseDiscover(body)) {
            if (item.viewType == 0) {
                headers.add(item.categoryCode);
            } else {
                assertEquals("v1", item.video.getVideoId());
            }
        }
        return headers;
    }

    @Test
    public void discoverHeadsEachNonEmptyCategoryAndFollowsTheRegionRules() {
        // An empty string and broken JSON give null, while an empty object gives an empty list.
        assertNull(DiscoverJsonParser.parseDiscover(""));
        assertNull(DiscoverJsonParser.parseDiscover("[1,2"));
        assertTrue(DiscoverJsonParser.parseDiscover("{}").isEmpty());

        List<String> us = headers("US");
        // For US the three non-empty categories each get a header, with featured first.
        assertEquals(3, us.size());
        assertEquals("featured", us.get(0));
        assertTrue(us.contains("movie") && us.contains("music"));
        // JP drops the movie category and KR drops music but keeps movie.
        assertFalse(headers("JP").contains("movie"));
        assertFalse(headers("KR").contains("music"));
        assertTrue(headers("KR").contains("movie"));
    }
}
