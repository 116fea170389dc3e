/*
 * Runs the app under chosen locale qualifiers to check the preferred region, then drives the tab
 * switching and the back-to-exit sequence.
 */
package com.dratero.videobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentManager;

import com.dratero.videobox.ui.fragment.DiscoverFragment;
import com.dratero.videobox.ui.fragment.HomeFragment;
import com.dratero.videobox.ui.fragment.MeFragment;
import com.dratero.videobox.ui.me.settings.SettingsPreferences;
import com.dratero.videobox.ui.widget.MMTabHost;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class MainTabsTest extends AppTestBase {

    @Test
    @Config(qualifiers = "ja-rJP")
    public void tabsSwitchFragmentsRegionComesFromLocaleAndBackTwiceExits() throws InterruptedException {
        MainActivity main = startApp().get();
        // The ja-rJP qualifier sets the locale country to JP, which becomes the preferred region.
        assertEquals("JP", SettingsPreferences.getPreferredRegion(main));

        FragmentManager fragments = main.getSupportFragmentManager();
        // Fragments are tagged with their tab index as a string; switching hides the previous
        // fragment instead of removing it.
        assertTrue(fragments.findFragmentByTag("0") instanceof HomeFragment);
        assertFalse(fragments.findFragmentByTag("0").isHidden());

        MMTabHost tabs = main.findViewById(R.id.tab_host);
        // Child 1 of the tab host is the second tab; idle runs any pending looper work before the
        // checks.
        tabs.getChildAt(1).performClick();
        idle(10);
        assertTrue(fragments.findFragmentByTag("1") instanceof DiscoverFragment);
        assertFalse(fragments.findFragmentByTag("1").isHidden());
        assertTrue(fragments.findFragmentByTag("0").isHidden());
        assertTrue(tabs.getChildAt(1).isSelected());

        tabs.getChildAt(2).performClick();
        idle(10);
        assertTrue(fragments.findFragmentByTag("2") instanceof MeFragment);
        assertFalse(fragments.findFragmentByTag("2").isHidden());
        assertTrue(fragments.findFragmentByTag("1").isHidden());

        // The first press only shows a hint toast.
        main.onBackPressed();
        assertEquals(main.getString(R.string.quit_hints), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Each window closes two seconds after its first press, so a later press only hints again.
        Thread.sleep(2100);
        // Real sleeps let each window run out: the second and third presses each open a new window
        // and only hint, while the fourth falls inside the third's window and exits.
        main.onBackPressed();
        Thread.sleep(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    @Config(qualifiers = "en-rZZ")
    public void aCountryOutsideTheListLeavesTheDefaultRegion() {
        MainActivity main = startApp().get();
        // ZZ is not among the known countries, so the region falls back to US.
        assertEquals("US", SettingsPreferences.getPreferredRegion(main));
    }
}
