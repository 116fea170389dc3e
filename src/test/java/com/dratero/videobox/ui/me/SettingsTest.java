/*
 * Checks the settings screen's preferences, and that picking a new preferred region wipes the
 * stored featured videos, the discover table and the discover disk cache. The home feed must then
 * load again for that region.
 */
package com.dratero.videobox.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.ViewGroup;

import com.app.cache.disk.DiskCache;
import com.dratero.videobox.AppTestBase;
import com.dratero.videobox.MainActivity;
import com.dratero.videobox.R;
import com.dratero.videobox.db.DiscoverTubeVideosDb;
import com.dratero.videobox.db.TubeVideosDb;
import com.dratero.videobox.ui.me.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

public class SettingsTest extends AppTestBase {

    @Test
    public void aNewRegionWipesTheStoredVideosAndReloadsTheFeeds() {
        MainActivity main = startApp().get();
        // Fills every store the region change must clear: 20 featured rows, the discover cache
        // entry after tab 1 is opened, and one music row in the discover table.
        waitFor("the featured feed", () -> TubeVideosDb.getInstance().getCategoryCount("featured") == 20);
        ((ViewGroup) main.findViewById(R.id.tab_host)).getChildAt(1).performClick();
        waitFor("the discover cache", () -> DiskCache.get(main).getAsString("discover_data_cache") != null);
        DiscoverTubeVideosDb.getInstance().addVideos(Collections.singletonList(video("d1", "music")), "music");

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.fragment_holder);
        assertEquals(settings.getString(R.string.VERSION_NAME),
                fragment.findPreference(settings.getString(R.string.pref_key_version)).getSummary());
        // The playback and image preferences must exist, and the notification checkbox starts
        // checked.
        assertNotNull(fragment.findPreference(settings.getString(R.string.default_auto_playback_key)));
        assertNotNull(fragment.findPreference(settings.getString(R.string.default_wifi_show_image_key)));
        CheckBoxPreference notify = (CheckBoxPreference) fragment.findPreference(settings.getString(R.string.recommend_notification_key));
        assertEquals(true, notify.isChecked());

        ListPreference region = (ListPreference) fragment.findPreference(settings.getString(R.string.pref_key_preferred_region));
        // The wipe is asserted right after setValue with no wait in between, so it must be done by
        // the time this call returns.
        region.setValue("JP");

        assertEquals(0, TubeVideosDb.getInstance().getCategoryCount("featured"));
        assertEquals(0, DiscoverTubeVideosDb.getInstance().countByCategory("music"));
        assertNull(DiskCache.get(main).getAsString("discover_data_cache"));

        ((ViewGroup) main.findViewById(R.id.tab_host)).getChildAt(0).performClick();
        // Tapping tab 0 above brings back the home feed, which asks the server again, now with
        // region JP, and stores a fresh 20.
        waitFor("the feed in the new region", () -> "JP".equals(server.lastParams("/youtube/v2/getYoutubeVideoList").get("region")));
        waitFor("the reloaded feed", () -> TubeVideosDb.getInstance().getCategoryCount("featured") == 20);
    }
}
