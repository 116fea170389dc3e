/*
 * Shows the stored watch history as a list and lets the user play, delete or clear entries.
 * `HistoryVideosDb` is the data source. `LoadHistoryTask` reads all of its entries and replaces
 * the adapter's contents; this runs when the window attaches and on each `onRefresh` callback. The
 * activity registers with the database in `onCreate` and unregisters in `onDestroy`. An edit mode,
 * toggled from the toolbar menu, shows per-row delete buttons and the clear-all item. Choosing a
 * video may first show an interstitial ad, and the video is then opened when that ad closes.
 */
package com.dratero.videobox.ui.me.history;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.dratero.videobox.R;
import com.dratero.videobox.VideoSelectListener;
import com.dratero.videobox.admob.AdConfig;
import com.dratero.videobox.admob.AdManager;
import com.dratero.videobox.admob.AdWrapper;
import com.dratero.videobox.config.ConnectionChecker;
import com.dratero.videobox.db.FavoriteVideosDb;
import com.dratero.videobox.db.HistoryVideosDb;
import com.dratero.videobox.model.YouTubeVideo;
import com.dratero.videobox.ui.task.AsyncLoadTask;
import com.dratero.videobox.ui.me.settings.SettingsPreferences;
import com.dratero.videobox.ui.videoboxplayer.VideoPlayerLauncher;
import com.dratero.videobox.ui.widget.LoadMoreRecyclerView;
import com.dratero.videobox.ui.widget.RecyclerViewNoBugLinearLayoutManager;
import com.dratero.videobox.utils.Logger;
import com.dratero.videobox.utils.NetworkUtils;
import com.dratero.videobox.utils.ResourceUtils;

import java.util.List;

public class HistoryActivity extends AppCompatActivity implements VideoSelectListener , FavoriteVideosDb.ChangeListener {

    private Context context;

    protected LoadMoreRecyclerView recyclerView;
    protected HistoryVideosRecycleAdapter adapter;

    private Toolbar toolbar;
    /**
     * Mirrors the adapter's edit flag and decides what the edit menu item does next; every place
     * that changes it also calls `adapter.setEditMode` to keep the two in step.
     */
    private boolean editMode = false;
    /**
     * Stays null unless ads were enabled and a connection existed during `onCreate`;
     * `onVideoSelected` then opens videos directly.
     */
    private AdWrapper adWrapper;

    /**
     * Video chosen while an ad is showing, opened later from `onAdClosed`; it is null when no ad
     * was shown for the last selection.
     */
    private YouTubeVideo pendingVideo;

    /**
     * Asks for confirmation before clearing; only the positive button acts, and it leaves edit
     * mode and hides the clear item before emptying the database.
     */
    private void showClearHistoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(ResourceUtils.getStringResource(context,R.string.clear_history_records));
        builder.setPositiveButton(ResourceUtils.getStringResource(context,R.string.dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                editMode = false;
                adapter.setEditMode(editMode);
                toolbar.getMenu().findItem(R.id.menu_item_clear).setVisible(false);
                toolbar.getMenu().findItem(R.id.menu_item_edit).setTitle(ResourceUtils.getStringResource(context,R.string.menu_edit));
                HistoryVideosDb.getInstance().clear();
            }
        });
        builder.setNegativeButton(ResourceUtils.getStringResource(context,R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
            }
        });
        builder.show();
    }

    /**
     * Null input does nothing; this lets `onAdClosed` call it with a null `pendingVideo`.
     */
    private void openVideo(YouTubeVideo video) {
        if (video != null) {
            // The third argument is false only when the device is on mobile data alone and the
            // auto-playback setting is off; in every other case it is true.
            if (NetworkUtils.isMobileDataOnly(context) && !SettingsPreferences.isAutoPlaybackEnabled(context)) {
                VideoPlayerLauncher.play(context, video, false, "");
            } else {
                VideoPlayerLauncher.play(context, video, true, "");
            }
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        findViewById(R.id.toolbar_shadow).setVisibility(View.VISIBLE);

        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(ResourceUtils.getStringResource(context,R.string.history_title));
        }

        recyclerView = findViewById(R.id.recycler_view);
        // Loading more is disabled because the whole history is loaded in one query.
        recyclerView.setLoadMoreEnable(false);
        recyclerView.setFooterResource(R.layout.footer_item_style1);

        recyclerView.setOnLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

            }
        });

        adapter = new HistoryVideosRecycleAdapter(context);
        adapter.setItemListener(this);


        final RecyclerViewNoBugLinearLayoutManager layoutManager =
                new RecyclerViewNoBugLinearLayoutManager(context,LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The list always starts outside edit mode, matching the hidden clear item set in
        // `onCreateOptionsMenu`.
        editMode = false;
        adapter.setEditMode(editMode);
        recyclerView.onLoadFinished();
    }

    private void loadHistory() {
        new LoadHistoryTask().execute();

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videobox_fragment_me_history_laylout);
        context = this;
        initViews();
        // The activity registers as a listener before notifyChanged, so it is already the
        // listener when that call runs.
        HistoryVideosDb.getInstance().setListener(this);
        HistoryVideosDb.getInstance().notifyChanged();
        initAds();
    }

    /**
     * The ad listener chains playback to the ad: closing the ad opens the pending video and
     * reloads the ad for the next selection.
     */
    private void initAds() {
        if (AdConfig.isAdEnabled(context)&&ConnectionChecker.isConnected(context)) {
            adWrapper = AdManager.getInterstitialAd(context);
            if (adWrapper != null) {
                adWrapper.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        openVideo(pendingVideo);
                        adWrapper.reload();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Logger.logInfo("", "====:his_e" + errorCode);
                        // Records the failure in `AdManager`'s shared state rather than in this
                        // activity.
                        AdManager.setLoadFailed(true);

                    }

                    @Override
                    public void onAdLoaded() {
                        Logger.logInfo("", "====:his_ok");
                    }
                });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        // The clear item is only reachable in edit mode, so it starts hidden.
        toolbar.getMenu().findItem(R.id.menu_item_clear).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean ret = true;
        final int id = item.getItemId();

        // With no records there is nothing to confirm, so it just leaves edit mode as the dialog's
        // positive button would.
        if (id == R.id.menu_item_clear){
            if (HistoryVideosDb.getInstance().count() > 0) {
                showClearHistoryDialog();
            } else {
                toolbar.getMenu().findItem(R.id.menu_item_clear).setVisible(false);
                toolbar.getMenu().findItem(R.id.menu_item_edit).setTitle(ResourceUtils.getStringResource(context,R.string.menu_edit));
                editMode = false;
                adapter.setEditMode(editMode);
                recyclerView.onLoadFinished();
            }
        } else if (id == R.id.menu_item_edit) {
            // Toggles between edit and normal mode: the clear item is shown and the edit item
            // relabelled as complete only while editing.
            if (!editMode) {
                toolbar.getMenu().findItem(R.id.menu_item_clear).setVisible(true);
                toolbar.getMenu().findItem(R.id.menu_item_edit).setTitle(ResourceUtils.getStringResource(context,R.string.menu_edit_complete));

                editMode = true;
                adapter.setEditMode(editMode);
                recyclerView.onLoadFinished();
            } else {
                toolbar.getMenu().findItem(R.id.menu_item_clear).setVisible(false);
                toolbar.getMenu().findItem(R.id.menu_item_edit).setTitle(ResourceUtils.getStringResource(context,R.string.menu_edit));
                editMode = false;
                adapter.setEditMode(editMode);
                recyclerView.onLoadFinished();
            }
        } else if (id == android.R.id.home) {
            // Up navigation simply closes this screen.
            this.finish();
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach to the window reloads the history from the database.
        loadHistory();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the listener registration made in `onCreate`.
        HistoryVideosDb.getInstance().setListener(null);
    }

    @Override
    public void onRefresh() {
        // Change notifications are handled by reloading the whole list rather than patching single
        // rows.
        loadHistory();
    }

    @Override
    public void onVideoSelected(YouTubeVideo video) {
        // Reset first so a later `onAdClosed` opens only a video chosen in this call.
        pendingVideo = null;
        if (AdConfig.shouldShowVideoAd(context)) {
            // Falls back to opening immediately when there is no video, no ad object or no loaded
            // ad, so the user is never left waiting for an ad.
            if (video != null && adWrapper != null && adWrapper.isLoaded()) {
                // the video is opened from onAdClosed
                pendingVideo = video;
                adWrapper.show();
                // Ad bookkeeping in `AdConfig` (time, show count, counter) is updated only when an
                // ad is actually shown.
                AdConfig.saveVideoAdTime(context);
                AdConfig.increaseShowCount(context);
                AdConfig.increaseCounter(context);
            } else {
                openVideo(video);
            }
        } else {
            openVideo(video);
        }
    }

    /**
     * Bridges the untyped `doInBackground` and `onPostExecute` overrides to typed methods; the
     * list returned by the first is the `result` cast back in the second.
     */
    private class LoadHistoryTask extends AsyncLoadTask {


        protected List<YouTubeVideo> loadVideosInBackground(final Void... params) {
            return HistoryVideosDb.getInstance().getAll();
        }

        protected void onVideosLoaded(final List<YouTubeVideo> videoList) {
            // Clearing before adding replaces the list, so repeated reloads do not duplicate rows.
            adapter.clear();
            adapter.addAll(videoList);
            recyclerView.onLoadFinished();
        }



        @Override
        protected Object doInBackground(final Object[] params) {
            return loadVideosInBackground((Void[]) params);
        }

        @Override
        protected void onPostExecute(final Object result) {
            onVideosLoaded((List<YouTubeVideo>) result);
        }
    }
}
