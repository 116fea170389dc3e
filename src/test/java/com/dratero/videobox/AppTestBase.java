/*
 * Before each test, clears static state left over from earlier tests, serves a private copy of the
 * API data from a local server and points ApiRequest at it. After each test, stops the server and
 * closes the databases. The helpers advance the main looper, wait for conditions, follow the
 * splash into the main screen, reach the ad SDK's listener, find views and build test data.
 */
package com.dratero.videobox;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dratero.videobox.admob.AdManager;
import com.dratero.videobox.admob.AdReleaser;
import com.dratero.videobox.admob.AdWrapper;
import com.dratero.videobox.config.ApiRequest;
import com.dratero.videobox.config.AppInfo;
import com.dratero.videobox.config.RequestHeader;
import com.dratero.videobox.db.DiscoverTubeVideosDb;
import com.dratero.videobox.db.FavoriteVideosDb;
import com.dratero.videobox.db.HistoryVideosDb;
import com.dratero.videobox.db.TubeVideosDb;
import com.dratero.videobox.model.YouTubeVideo;
import com.dratero.videobox.ui.fragment.FragmentSwitcher;
import com.dratero.videobox.ui.me.settings.SettingsPreferences;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.api.VideoApiServer;

/**
 * Starts the API replacement on 127.0.0.1 with a copy of its data for each test, points the app at
 * it as the start does, and gives every test a fresh process state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Gives each test its own directory, deleted afterwards, so rewrites of the data file never
     * touch the shared copy.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected VideoApiServer server;
    protected Path dataFile;

    @Before
    public void startApi() throws Exception {
        // The database classes keep singletons in static fields that outlive one test in the same
        // JVM; nulling them forces a fresh open.
        for (Class<?> db : new Class<?>[]{TubeVideosDb.class, DiscoverTubeVideosDb.class, FavoriteVideosDb.class, HistoryVideosDb.class}) {
            ReflectionHelpers.setStaticField(db, "instance", null);
        }
        // Static exit flags and cached header and app-info strings are cleared, so every test
        // starts from their initial values.
        ReflectionHelpers.setStaticField(MainActivity.class, "exitPending", false);
        ReflectionHelpers.setStaticField(MainActivity.class, "exiting", false);
        ReflectionHelpers.setStaticField(RequestHeader.class, "cachedHeader", "");
        for (String cache : new String[]{"cachedChannel", "cachedMd5", "cachedSimCountry"}) {
            ReflectionHelpers.setStaticField(AppInfo.class, cache, "");
        }
        // These classes reset their static state through their own methods instead of through
        // reflection.
        FragmentSwitcher.reset();
        SettingsPreferences.clearListeners();
        AdManager.release();
        AdReleaser.release();

        dataFile = folder.getRoot().toPath().resolve("videos.json");
        Files.copy(Paths.get("stubs/api/videos.json"), dataFile);
        server = new VideoApiServer(dataFile, 0);
        server.start();
        // Set after start so that it holds the running server's address; DesUtils passes it
        // through, so a plain URL works.
        ApiRequest.encodedBaseUrl = server.getBaseUrl();
    }

    @After
    public void stopApi() {
        // Stops the server first, then closes any database a test opened; the static instances
        // themselves are dropped in the next startApi.
        server.stop();
        for (Class<?> db : new Class<?>[]{TubeVideosDb.class, DiscoverTubeVideosDb.class, FavoriteVideosDb.class, HistoryVideosDb.class}) {
            SQLiteDatabase database = ReflectionHelpers.getStaticField(db, "database");
            if (database != null) {
                database.close();
            }
        }
    }

    protected static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Live Volley dispatcher threads; each request queue starts five. */
    protected static long volleyThreads() {
        // Matches on the package of the thread's class, so tests can compare the count before and
        // after a queue is stopped.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getName().startsWith("com.android.volley")).count();
    }

    /**
     * Runs the main looper, with time passing, until the condition holds or 30 s of it have gone.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // 1500 rounds of 20 ms looper time make the 30 s; the real 10 ms sleep in each round also
        // lets background threads, such as network responses, progress.
        for (int i = 0; i < 1500; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            idle(20);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Launches the app from its launcher activity and follows the splash to the screen it opens.
     */
    protected ActivityController<MainActivity> startApp() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A one-element array, because the lambda cannot assign to a local variable; it keeps the
        // intent the splash started.
        Intent[] next = new Intent[1];
        waitFor("the splash to hand over", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // MainActivity is built from that intent, so it receives the same extras the splash sent.
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup();
    }

    /**
     * The intent the activity started last, after running the looper.
     */
    protected static Intent nextStarted(Activity activity) {
        // Runs 10 ms of looper time first, so an activity start posted to the main thread has
        // already happened.
        idle(10);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return intent;
    }

    /**
     * The listener AdWrapper gave the Mobile Ads SDK: calling it plays the SDK's part.
     */
    protected static AdListener sdkListener(AdWrapper ad) {
        // Reads AdWrapper's private interstitialAd field by name, so renaming that field breaks
        // this helper.
        InterstitialAd interstitial = ReflectionHelpers.getField(ad, "interstitialAd");
        return interstitial.getAdListener();
    }

    protected static List<View> findAll(View root, int id) {
        List<View> found = new ArrayList<>();
        // A depth-first search; isShown needs the view and all its ancestors to be visible, so
        // views inside hidden tabs are skipped.
        if (root.getId() == id && root.isShown()) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    /**
     * Appends videos newer than any in the data file, as the backend would on new uploads.
     */
    protected void addNewerVideos(String category, int count) throws Exception {
        // Reads the whole array, appends to it and writes it back, so the file must hold a JSON
        // array.
        JsonArray videos = new JsonParser().parse(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonArray();
        for (int i = 1; i <= count; i++) {
            JsonObject video = new JsonObject();
            // Ids and titles combine the category and the index: category "music" with count 2
            // adds newmusic1 and newmusic2.
            video.addProperty("videoId", "new" + category + i);
            video.addProperty("videoTitle", "New " + category + " " + i);
            video.addProperty("channelId", "chnew");
            video.addProperty("channelName", "New channel");
            video.addProperty("category", category);
            // The minute follows the index, so each new video gets a distinct time, in order.
            video.addProperty("createTime", String.format("2019-01-01 10:%02d:00", i));
            video.addProperty("duration", "PT1M5S");
            videos.add(video);
        }
        Files.write(dataFile, videos.toString().getBytes(StandardCharsets.UTF_8));
    }

    protected static YouTubeVideo video(String id, String category) {
        // Every value is fixed except the id, the category and a title built from the id:
        // video("a1", "music") gets the title "Title a1".
        YouTubeVideo video = new YouTubeVideo();
        video.videoId = id;
        video.videoTitle = "Title " + id;
        video.channelId = "channel";
        video.channelName = "Channel";
        video.viewsCount = "10";
        video.likeCount = "2";
        video.dislikeCount = "1";
        video.category = category;
        video.createTime = "2018-03-01 10:00:00";
        video.setDuration("PT2M");
        video.setIsLiveStream();
        return video;
    }
}
