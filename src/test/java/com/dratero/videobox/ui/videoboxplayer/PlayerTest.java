/*
 * Checks what happens when MainActivity.onVideoSelected plays a video. With the YouTube app
 * installed it starts VideoBoxPlayerActivity, which records history, shows the details, related
 * videos of the same category and the favorite and share actions. Without it, BrowActivity loads
 * the video URL in a WebView. Seed data goes into the databases before the activities are built,
 * and each started intent is then used to build the next activity.
 */
package com.dratero.videobox.ui.videoboxplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dratero.brow.BrowActivity;
import com.dratero.videobox.AppTestBase;
import com.dratero.videobox.MainActivity;
import com.dratero.videobox.R;
import com.dratero.videobox.db.FavoriteVideosDb;
import com.dratero.videobox.db.HistoryVideosDb;
import com.dratero.videobox.db.TubeVideosDb;
import com.dratero.videobox.model.YouTubeVideo;
import com.dratero.videobox.ui.widget.FavoriteButton;
import com.google.android.youtube.player.YouTubePlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class PlayerTest extends AppTestBase {

    private static boolean watched(String videoId) {
        // Reads the watch_history column straight from tube_videos; the test expects a row for the
        // id, and a value of 1 means watched.
        Cursor cursor = TubeVideosDb.database.rawQuery("select watch_history from tube_videos where video_id=?", new String[]{videoId});
        cursor.moveToFirst();
        boolean watched = cursor.getInt(0) == 1;
        cursor.close();
        return watched;
    }

    private static String text(VideoBoxPlayerActivity player, int id) {
        return ((TextView) findAll(player.getWindow().getDecorView(), id).get(0)).getText().toString();
    }

    @Test
    public void withTheYouTubeAppThePlayerShowsPlaysAndRelatesTheVideo() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Installing a package with the YouTube app's name in the shadow package manager is what
        // sends the selection to the in-app player.
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        shadowOf(app.getPackageManager()).installPackage(youtube);

        // Nine funny videos: the current one plus the eight expected as related.
        List<YouTubeVideo> funny = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            funny.add(video("v" + i, "funny"));
        }
        TubeVideosDb.getInstance().insertVideos(funny, "funny");
        YouTubeVideo current = funny.get(0);
        // v0 goes into history before "older", so "older" is the newest entry until the player
        // runs; the short sleeps keep the three times apart.
        HistoryVideosDb.getInstance().add(current);
        Thread.sleep(5);
        HistoryVideosDb.getInstance().add(video("older", "music"));
        Thread.sleep(5);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onVideoSelected(current);
        Intent intent = nextStarted(main);
        assertEquals(VideoBoxPlayerActivity.class.getName(), intent.getComponent().getClassName());
        VideoBoxPlayerActivity player = Robolectric.buildActivity(VideoBoxPlayerActivity.class, intent).setup().get();

        // Starting the player puts v0 back on top of history and marks it watched in tube_videos.
        assertEquals("v0", HistoryVideosDb.getInstance().getRecent(1).get(0).getVideoId());
        assertTrue(watched("v0"));
        assertEquals("Title v0", text(player, R.id.detail_video_title_view));
        // The texts come from the seeded video: 10 views, 2 likes and 1 dislike.
        assertEquals("10 views", text(player, R.id.detail_view_count_view));
        assertEquals("2", text(player, R.id.detail_like_count_view));
        assertEquals("1", text(player, R.id.detail_dislike_count_view));

        TextView title = (TextView) findAll(player.getWindow().getDecorView(), R.id.detail_video_title_view).get(0);
        // Each tap on the title area toggles the title between ten lines and one.
        findAll(player.getWindow().getDecorView(), R.id.detail_title_root_layout).get(0).performClick();
        assertEquals(10, title.getMaxLines());
        findAll(player.getWindow().getDecorView(), R.id.detail_title_root_layout).get(0).performClick();
        assertEquals(1, title.getMaxLines());

        FavoriteButton heart = (FavoriteButton) findAll(player.getWindow().getDecorView(), R.id.btn_favorite).get(0);
        // The favorite layout stores v0, and the heart shows selected once that is done.
        findAll(player.getWindow().getDecorView(), R.id.detail_favorite_layout).get(0).performClick();
        waitFor("the favorite", heart::isSelected);
        assertTrue(FavoriteVideosDb.getInstance().existsById("v0"));

        findAll(player.getWindow().getDecorView(), R.id.detail_share_layout).get(0).performClick();
        Intent share = nextStarted(player).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("Title v0\n\n" + current.getVideoUrl(), share.getStringExtra(Intent.EXTRA_TEXT));

        RecyclerView related = player.findViewById(R.id.recycler_view);
        // Related lists the eight other funny videos; tapping the first related row shows that
        // video in the same player.
        waitFor("the related videos", () -> player.adapter.getItemCount() == 8);
        for (YouTubeVideo video : player.adapter.getItems()) {
            assertEquals("funny", video.category);
        }
        idle(100);
        String relatedTitle = ((TextView) findAll(related, R.id.itemVideoTitleView).get(0)).getText().toString();
        findAll(related, R.id.itemRoot).get(0).performClick();
        assertEquals(relatedTitle, text(player, R.id.detail_video_title_view));

        // The YouTubePlayer is read from the private field player; in fullscreen the first back
        // only leaves fullscreen, and the second finishes the activity.
        YouTubePlayer youTubePlayer = ReflectionHelpers.getField(player, "player");
        youTubePlayer.setFullscreen(true);
        player.onBackPressed();
        assertFalse(player.isFinishing());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void withoutTheYouTubeAppTheBrowserOpensTheVideoUrl() {
        // No YouTube package is installed here, so the selection starts BrowActivity with the
        // video's URL.
        YouTubeVideo video = video("abc", "funny");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onVideoSelected(video);
        Intent intent = nextStarted(main);
        assertEquals(BrowActivity.class.getName(), intent.getComponent().getClassName());
        BrowActivity browser = Robolectric.buildActivity(BrowActivity.class, intent).setup().get();
        // The WebView is the first child of the content view, and its last loaded URL must be the
        // video URL.
        WebView page = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(video.getVideoUrl(), shadowOf(page).getLastLoadedUrl());
    }
}
