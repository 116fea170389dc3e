/*
 * Verifies that starting MainActivity posts one notification for a stored video that is not marked
 * watched, and that the notification opens that video in BrowActivity. It also checks that a
 * second start shortly afterwards adds no notification, and that an empty store posts nothing. The
 * state under test lives in the TubeVideosDb singleton and in the system notification service,
 * whose Robolectric shadow records every notification posted.
 */
package com.dratero.videobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dratero.brow.BrowActivity;
import com.dratero.videobox.db.TubeVideosDb;
import com.dratero.videobox.model.YouTubeVideo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class NotificationTest extends AppTestBase {

    /**
     * The service is looked up on each call; the same shadowed instance is returned each time, so
     * counts add up across calls in one test.
     */
    private NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void mainPostsAStoredUnwatchedVideoThatOpensIt() {
        // Two videos are stored under "featured" and one is then marked watched, so "fresh" is the
        // only candidate the notification may show.
        TubeVideosDb.getInstance().insertVideos(Arrays.asList(video("watched", "featured"), video("fresh", "featured")), "featured");
        TubeVideosDb.getInstance().markWatched("watched");

        Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Title fresh", shadowOf(notification).getContentText());
        // getSavedIntent recovers the Intent wrapped inside the notification's PendingIntent, so
        // the target screen and the extras can be checked.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BrowActivity.class.getName(), open.getComponent().getClassName());
        // The video travels as a Serializable extra under this exact key, the same key the player
        // and ad tests use.
        assertEquals("fresh", ((YouTubeVideo) open.getSerializableExtra("YouTubePlayer.yt_video_obj")).getVideoId());

        // within two minutes of that one, no second notification comes
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void nothingIsPostedWithoutAStoredVideo() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // No video was inserted, so there is nothing to recommend even though the notification gap
        // has not been used yet.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }
}
