/*
 * Covers the helpers that keep per-day counters in preferences as "date|count" strings, the
 * ten-minute window after install, and the gap between recommendation notifications together with
 * the setting that turns them off. Each counter key is independent. A stored value dated before
 * today counts as zero and is cleared when read. The install time is recorded on the first check
 * and compared against the current clock afterwards.
 */
package com.dratero.videobox.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.dratero.videobox.AppTestBase;
import com.dratero.videobox.R;
import com.dratero.videobox.utils.DateFormatUtils;
import com.dratero.videobox.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ConnectionCheckerTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void countsAreKeptPerDay() {
        // A counter counts as first today until it is incremented: the first increment returns 1,
        // the second returns 2, and the stored string becomes today's date followed by "|2".
        assertTrue(ConnectionChecker.isFirstToday(app, "featured"));
        assertEquals(1, ConnectionChecker.incrementCount(app, "featured"));
        assertEquals(2, ConnectionChecker.incrementCount(app, "featured"));
        assertEquals(DateFormatUtils.getCurrentDate() + "|2", PreferenceUtils.getString(app, "featured", ""));
        assertFalse(ConnectionChecker.isFirstToday(app, "featured"));
        // An empty key is not counted and returns 0.
        assertEquals(0, ConnectionChecker.incrementCount(app, ""));

        // A value from a past date reads as 0, and getCount also clears the stored string to
        // empty.
        PreferenceUtils.putString(app, "music", "2000-01-01|7");
        assertEquals(0, ConnectionChecker.getCount(app, "music"));
        assertEquals("", PreferenceUtils.getString(app, "music", ""));
        PreferenceUtils.putString(app, "music", "2000-01-01|7");
        // Incrementing a stale value starts again at 1 instead of 8.
        assertEquals(1, ConnectionChecker.incrementCount(app, "music"));
    }

    @Test
    public void theInstallWindowIsTenMinutesFromTheFirstCheck() {
        // The first check records the install time as now, so the window has not expired yet.
        assertFalse(ConnectionChecker.isInstallExpired(app));
        long installed = ConnectionChecker.getInstallTime(app);
        // One second inside ten minutes is still not expired, while exactly ten minutes is
        // expired, so the boundary is inclusive.
        PreferenceUtils.putLong(app, "app_install_time", installed - 10 * 60 * 1000L + 1000);
        assertFalse(ConnectionChecker.isInstallExpired(app));
        PreferenceUtils.putLong(app, "app_install_time", installed - 10 * 60 * 1000L);
        assertTrue(ConnectionChecker.isInstallExpired(app));
    }

    @Test
    public void recommendNotificationsKeepTwoMinutesApartAndFollowTheSetting() {
        assertTrue(ConnectionChecker.shouldShowRecommendNotification(app));
        // Recording a notification blocks the next one; moving the record exactly two minutes back
        // allows one again.
        ConnectionChecker.recordRecommendNotificationShown(app);
        assertFalse(ConnectionChecker.shouldShowRecommendNotification(app));
        PreferenceUtils.putLong(app, "recommend_notification_show_time", System.currentTimeMillis() - 2 * 60 * 1000L);
        assertTrue(ConnectionChecker.shouldShowRecommendNotification(app));

        // commit writes synchronously, so the following check sees the setting. With the setting
        // off the answer is false even though the gap has passed.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.recommend_notification_key), false).commit();
        assertFalse(ConnectionChecker.shouldShowRecommendNotification(app));
    }
}
