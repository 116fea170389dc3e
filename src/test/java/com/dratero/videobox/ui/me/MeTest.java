/*
 * Checks the Me tab and the favorites and history screens it opens. Each test seeds
 * HistoryVideosDb and FavoriteVideosDb before an activity starts, then reads the next started
 * intent after each tap. The shared editAndClear takes either list screen through play, edit,
 * delete and a confirmed clear. Each list test then destroys its screen and expects the database's
 * listener field to be null.
 */
package com.dratero.videobox.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dratero.brow.BrowActivity;
import com.dratero.videobox.AppTestBase;
import com.dratero.videobox.MainActivity;
import com.dratero.videobox.R;
import com.dratero.videobox.db.FavoriteVideosDb;
import com.dratero.videobox.db.HistoryVideosDb;
import com.dratero.videobox.ui.me.favorite.FavoriteActivity;
import com.dratero.videobox.ui.me.history.HistoryActivity;
import com.dratero.videobox.ui.me.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class MeTest extends AppTestBase {

    /**
     * Class name of the activity the last tap asked to start, taken from the next started intent.
     */
    private static String startedClass(Activity activity) {
        return nextStarted(activity).getComponent().getClassName();
    }

    @Test
    public void meTabShowsRecentRowsAndItsEntries() {
        for (int i = 1; i <= 6; i++) {
            HistoryVideosDb.getInstance().add(video("h" + i, "funny"));
        }
        FavoriteVideosDb.getInstance().add(video("f1", "music"));
        MainActivity main = startApp().get();
        ((ViewGroup) main.findViewById(R.id.tab_host)).getChildAt(2).performClick();
        idle(10);
        // Child 2 of the tab host, tapped above, is the Me tab; its fragment sits under tag "2".
        View me = main.getSupportFragmentManager().findFragmentByTag("2").getView();

        GridView history = me.findViewById(R.id.watch_video_grid);
        GridView favorites = me.findViewById(R.id.favorites_video_grid);
        // With six history entries the history grid has six cells, while the single favorite gives
        // a grid of two cells.
        assertEquals(6, history.getAdapter().getCount());
        assertEquals(2, favorites.getAdapter().getCount());

        // The last cell of each grid opens the full history or favorites screen, while favorite
        // cell 0 plays its video, which starts BrowActivity here.
        history.getAdapter().getView(5, null, history).performClick();
        assertEquals(HistoryActivity.class.getName(), startedClass(main));
        favorites.getAdapter().getView(1, null, favorites).performClick();
        assertEquals(FavoriteActivity.class.getName(), startedClass(main));
        favorites.getAdapter().getView(0, null, favorites).performClick();
        assertEquals(BrowActivity.class.getName(), startedClass(main));

        // Share app sends plain text ending in the app's details link, rate us opens the market
        // URI for the same package, and setting opens SettingsActivity.
        me.findViewById(R.id.share_app).performClick();
        Intent share = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.dratero.videobox"));
        me.findViewById(R.id.rate_us).performClick();
        assertEquals("market://details?id=com.dratero.videobox", nextStarted(main).getDataString());
        me.findViewById(R.id.setting).performClick();
        assertEquals(SettingsActivity.class.getName(), startedClass(main));
    }

    private static RecyclerView.Adapter listOf(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        return list.getAdapter();
    }

    private static void select(Activity activity, int itemId) {
        // Calls onOptionsItemSelected directly with the toolbar's menu item, then idles briefly so
        // the screen's changes show.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(itemId));
        idle(10);
    }

    /**
     * Edit shows the rows' delete buttons and Clear; a delete removes its row; Clear asks, then
     * empties the list; a tapped row plays.
     */
    private void editAndClear(Activity screen, Runnable checkEmptyStore) {
        // Both screens start with the three entries each test adds; outside edit mode, Clear is
        // hidden and rows have no delete buttons.
        waitFor("the list", () -> listOf(screen).getItemCount() == 3);
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.menu_item_clear).isVisible());
        assertTrue(findAll(screen.getWindow().getDecorView(), R.id.item_delete).isEmpty());

        // Tapping a row plays its video, which starts BrowActivity.
        findAll(screen.getWindow().getDecorView(), R.id.itemRoot).get(0).performClick();
        assertEquals(BrowActivity.class.getName(), startedClass(screen));

        // Edit mode shows Clear and one delete button per row; deleting the first row leaves two.
        select(screen, R.id.menu_item_edit);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_item_clear).isVisible());
        assertEquals(3, findAll(screen.getWindow().getDecorView(), R.id.item_delete).size());
        findAll(screen.getWindow().getDecorView(), R.id.item_delete).get(0).performClick();
        waitFor("the deleted row to go", () -> listOf(screen).getItemCount() == 2);

        select(screen, R.id.menu_item_clear);
        // Clear asks first; only the dialog's positive button empties the list and the store,
        // after which Clear is hidden again.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the cleared list", () -> listOf(screen).getItemCount() == 0);
        checkEmptyStore.run();
        assertFalse(toolbar.getMenu().findItem(R.id.menu_item_clear).isVisible());
    }

    @Test
    public void favoritesScreenListsEditsAndClears() {
        for (String id : new String[]{"a", "b", "c"}) {
            FavoriteVideosDb.getInstance().add(video(id, "funny"));
        }
        ActivityController<FavoriteActivity> favorites = Robolectric.buildActivity(FavoriteActivity.class).setup();
        // The store check passed in runs only after the list shows no rows.
        editAndClear(favorites.get(), () -> assertEquals(0, FavoriteVideosDb.getInstance().count()));
        favorites.destroy();
        // Destroying the screen must leave the database's private listener field null, read here
        // by reflection.
        assertNull(ReflectionHelpers.getField(FavoriteVideosDb.getInstance(), "listener"));
    }

    @Test
    public void historyScreenListsEditsAndClears() {
        for (String id : new String[]{"a", "b", "c"}) {
            HistoryVideosDb.getInstance().add(video(id, "funny"));
        }
        ActivityController<HistoryActivity> history = Robolectric.buildActivity(HistoryActivity.class).setup();
        editAndClear(history.get(), () -> assertEquals(0, HistoryVideosDb.getInstance().count()));
        history.destroy();
        assertNull(ReflectionHelpers.getField(HistoryVideosDb.getInstance(), "listener"));
    }
}
