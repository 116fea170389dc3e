/*
 * Screen that lists favorite videos from FavoriteVideosDb and plays a selected one, sometimes
 * after an interstitial ad. onCreate registers the activity as the database's change listener,
 * builds the toolbar and list, and prepares the ad; onDestroy unregisters the listener. Favorites
 * load on a background task when the window attaches and again whenever onRefresh is called. An
 * edit mode toggled from the toolbar shows per-row delete buttons and a clear item that wipes the
 * database after confirmation. Selecting a video either plays it at once or stores it, shows the
 * ad, and plays it when the ad closes.
 */
package com.dratero.videobox.ui.me.favorite;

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
import com.dratero.videobox.model.YouTubeVideo;
import com.dratero.videobox.ui.me.settings.SettingsPreferences;
import com.dratero.videobox.ui.task.AsyncLoadTask;
import com.dratero.videobox.ui.videoboxplayer.VideoPlayerLauncher;
import com.dratero.videobox.ui.widget.LoadMoreRecyclerView;
import com.dratero.videobox.ui.widget.RecyclerViewNoBugLinearLayoutManager;
import com.dratero.videobox.utils.Logger;
import com.dratero.videobox.utils.NetworkUtils;
import com.dratero.videobox.utils.ResourceUtils;

import java.util.List;

/**
 * Activity that displays favorite videos
 */

public class FavoriteActivity extends AppCompatActivity implements VideoSelectListener, FavoriteVideosDb.ChangeListener {

    private Context context;
    private LoadMoreRecyclerView recyclerView;
    private Toolbar toolbar;
    private FavoriteVideosRecycleAdapter adapter;
    /**
     * Mirrors the adapter's edit mode; each place that changes it also calls adapter.setEditMode
     * and updates the toolbar items so all three stay in step.
     */
    private boolean editMode = false;
    private AdWrapper adInterstitial;
    /**
     * Video waiting for the interstitial to close; null when none is pending.
     */
    private YouTubeVideo selectedVideo;

    /**
     * Confirming leaves edit mode, hides the clear item and restores the edit title before
     * clearing the database; this method itself does not reload the list.
     */
    private void showClearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(ResourceUtils.getStringResource(context,R.string.clear_favorite_records));
        builder.setPositiveButton(ResourceUtils.getStringResource(context,R.string.dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                editMode = false;
                adapter.setEditMode(editMode);
                toolbar.getMenu().findItem(R.id.menu_item_clear).setVisible(false);
                toolbar.getMenu().findItem(R.id.menu_item_edit).setTitle(ResourceUtils.getStringResource(context,R.string.menu_edit));
                FavoriteVideosDb.getInstance().clear();
            }
        });
        builder.setNegativeButton(ResourceUtils.getStringResource(context,R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.show();
    }

    private void playVideo(YouTubeVideo video) {

        if (video != null) {

            // The third argument is false only when the connection is mobile data only and the
            // auto playback setting is off. Any other case passes true.
            if (NetworkUtils.isMobileDataOnly(context) && !SettingsPreferences
                    .isAutoPlaybackEnabled(context)) {
                VideoPlayerLauncher.play(context,video, false, "");
            } else {
                VideoPlayerLauncher.play(context,video, true, "");
            }

        }
    }

    /**
     * doInBackground forwards to loadInBackground and onPostExecute to showResult, casting the raw
     * Object values the task type uses.
     */
    private class LoadFavoritesTask extends AsyncLoadTask {

        protected List<YouTubeVideo> loadInBackground(Void... params) {
            return FavoriteVideosDb.getInstance().getAll();
        }

        protected void showResult(List<YouTubeVideo> data) {
            // Clearing first makes each reload replace the list rather than append duplicates of
            // favorites already shown.
            adapter.clear();
            adapter.addAll(data);
            recyclerView.onLoadFinished();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadInBackground((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((List<YouTubeVideo>) result);
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        findViewById(R.id.toolbar_shadow).setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(ResourceUtils.getStringResource(context,R.string.favorite_title));
        }
        recyclerView = findViewById(R.id.recycler_view);
        // All favorites come in one load, so paging is turned off and the load-more callback below
        // is left empty.
        recyclerView.setLoadMoreEnable(false);
        recyclerView.setFooterResource(R.layout.footer_item_style1);

        recyclerView.setOnLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
            }

        });

        adapter = new FavoriteVideosRecycleAdapter(context);
        adapter.setVideoListener(this);

        RecyclerViewNoBugLinearLayoutManager layoutManager = new RecyclerViewNoBugLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        editMode = false;
        adapter.setEditMode(editMode);
        recyclerView.onLoadFinished();

    }

    private void loadFavorites() {
        new LoadFavoritesTask().execute();
    }

    private void loadAd() {
        // The interstitial is prepared only when ads are enabled and isInstallExpired returns
        // true; otherwise adInterstitial stays null and onVideoSelected plays directly.
        if (AdConfig.isAdEnabled(context) && ConnectionChecker.isInstallExpired(context)) {
            adInterstitial = AdManager.getInterstitialAd(context);
            if (adInterstitial != null) {
                adInterstitial.setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {
                        // Plays the pending video, which playVideo skips if it is null, then
                        // reloads the ad so a later selection can show it again.
                        super.onAdClosed();
                        playVideo(selectedVideo);
                        adInterstitial.reload();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Logger.logInfo("","====:fav_e"+errorCode);
                        AdManager.setLoadFailed(true);
                    }

                    @Override
                    public void onAdLoaded() {
                        Logger.logInfo("","====:fav_ok");
                    }

                });
            }
        }
    }

    @Override
    public void onRefresh() {
        loadFavorites();
    }

    @Override
    public void onVideoSelected(YouTubeVideo video) {
        // Reset first so that a video pending from an earlier ad is not played when this selection
        // skips the ad.
        this.selectedVideo = null;
        if(AdConfig.shouldShowVideoAd(context)) {
            // Playback happens at once when the video is null, no ad was prepared, or it hasn't
            // loaded. The show and click counters change only when the ad is actually shown.
            if (video!=null && adInterstitial!=null && adInterstitial.isLoaded()) {
                // the video is played once the interstitial has been closed
                this.selectedVideo = video;

                adInterstitial.show();
                AdConfig.saveVideoAdTime(context);

                AdConfig.increaseShowCount(context);
                AdConfig.resetClickCounter(context);

            }else{
                playVideo(video);
            }
        }else{
            playVideo(video);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadFavorites();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videobox_fragment_me_favorite_laylout);
        context = this;
        // The matching setListener(null) is in onDestroy.
        FavoriteVideosDb.getInstance().setListener(this);
        initViews();
        loadAd();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        // The clear item starts hidden and is shown only while edit mode is on.
        toolbar.getMenu().findItem(R.id.menu_item_clear).setVisible(false);
        return true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FavoriteVideosDb.getInstance().setListener(null);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_item_clear) {
            // With favorites present, edit mode ends only if the user confirms in the dialog. With
            // none, it ends at once with no dialog.
            if (FavoriteVideosDb.getInstance().count() > 0) {
                showClearDialog();
            } else {
                toolbar.getMenu().findItem(R.id.menu_item_clear).setVisible(false);
                toolbar.getMenu().findItem(R.id.menu_item_edit).setTitle(ResourceUtils.getStringResource(context,R.string.menu_edit));
                editMode = false;
                adapter.setEditMode(editMode);
                recyclerView.onLoadFinished();
            }
            return true;
        } else if (id == R.id.menu_item_edit) {
            // Entering edit mode shows the clear item and switches the title to the done text;
            // leaving reverses both. Each branch updates the field, the adapter and the list
            // together.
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
            return true;
        }else if(id == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
