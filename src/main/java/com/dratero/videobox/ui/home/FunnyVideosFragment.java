/*
 * Shows a paged video list for the category from getCategory (CategoryNames.funny), driven by
 * refresh, pull gestures and the region setting. loadVideos fills a shared VideoListRequest and
 * TubeVideoPager and starts a TubeVideoLoader. Its callback changes the adapter, updates the
 * recycler view and reports the item count to onItemCountChanged, which picks between the list and
 * the network error. A region change only sets pendingReload, which the next refresh call turns
 * into a full reload. Retry, region reload and destroy discard the request and pager so the next
 * load starts a new session.
 */
package com.dratero.videobox.ui.home;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.dratero.videobox.R;
import com.dratero.videobox.VideoBoxApp;
import com.dratero.videobox.config.ConnectionChecker;
import com.dratero.videobox.loader.TubeVideoLoader;
import com.dratero.videobox.loader.TubeVideoPager;
import com.dratero.videobox.loader.VideoListRequest;
import com.dratero.videobox.loader.VideoListRequest.Callback;
import com.dratero.videobox.model.YouTubeVideo;
import com.dratero.videobox.ui.fragment.CategoryNames;
import com.dratero.videobox.ui.me.settings.RegionChangeListener;
import com.dratero.videobox.ui.me.settings.SettingsPreferences;
import com.dratero.videobox.utils.AnimationUtils;
import com.dratero.videobox.utils.NetworkUtils;
import com.dratero.videobox.utils.ResourceUtils;

import java.util.List;

public class FunnyVideosFragment extends VideosFragmentBase implements RegionChangeListener {
    private static final String TAG = FunnyVideosFragment.class.getSimpleName();
    /**
     * Made lazily by loadVideos together with videoSession; every reset here nulls both, so the
     * two are always null or set together.
     */
    private VideoListRequest videoRequest;
    private TubeVideoPager videoSession;
    /**
     * Raised by onRegionChanged; refresh clears it and reloads, and onRetry and onDestroy also
     * clear it.
     */
    private boolean pendingReload = false;


    /**
     * Pull type 0 marks a pull refresh and 1 a load-more. startTime is an edge item's create time,
     * or "" for a first load. An empty or null category returns before anything is created.
     */
    private void loadVideos(final String category, String startTime, final boolean isRefresh) {
        if (TextUtils.isEmpty(category)) {
            return;
        }
        if (this.videoRequest == null) {
            this.videoRequest = new VideoListRequest();
            this.videoRequest.reset();
            this.videoSession = new TubeVideoPager();
            this.videoSession.reset();
        }
        // The region is taken fresh on every call, so a load-more after a settings change already
        // requests the new region.
        this.videoRequest.setRegion(SettingsPreferences.getPreferredRegion(getContext()));
        this.videoRequest.setCategory(category);
        this.videoRequest.setPullType(isRefresh ? 0 : 1);
        this.videoRequest.setStartTime(startTime);
        this.videoRequest.setPageSize(20);
        this.videoSession.setCategory(category);
        TubeVideoLoader loader = new TubeVideoLoader(this.videoRequest, this.videoSession, isRefresh, new Callback<List<YouTubeVideo>>() {
            @Override
            public void onSuccess(List<YouTubeVideo> videos) {
                // New refresh items go in at index 0 and load-more items at the end; a null or
                // empty list leaves the adapter alone, but notifyData still runs.
                if (videos != null && videos.size() > 0) {
                    if (isRefresh) {
                        FunnyVideosFragment.this.adapter.insertAll(videos, 0);
                    } else {
                        FunnyVideosFragment.this.adapter.addAll(videos);
                    }
                }
                FunnyVideosFragment.this.recyclerView.notifyData();
                // A refresh always closes with refreshComplete(10), even with no new items. A
                // load-more returning null or 0 items sets no-more; one returning items closes
                // with refreshComplete(20).
                if (isRefresh) {
                    FunnyVideosFragment.this.recyclerView.refreshComplete(10);
                } else if (videos == null || videos.size() <= 0) {
                    FunnyVideosFragment.this.recyclerView.setNoMore(true);
                } else {
                    FunnyVideosFragment.this.recyclerView.refreshComplete(20);
                }
                FunnyVideosFragment.this.onItemCountChanged(FunnyVideosFragment.this.adapter.getItemCount());
            }

            @Override
            public void onFailure() {
                // Failure keeps current items. A load-more failure puts the list into its error
                // state, and the network error shows only if the adapter holds 0 items.
                if (isRefresh) {
                    FunnyVideosFragment.this.recyclerView.refreshComplete(10);
                } else {
                    FunnyVideosFragment.this.recyclerView.setError();
                }
                FunnyVideosFragment.this.onItemCountChanged(FunnyVideosFragment.this.adapter.getItemCount());
            }
        });
        loader.load();
    }

    private void showList() {
        AnimationUtils.animateViewAlpha(this.recyclerView, true, 400);
        AnimationUtils.animateViewAlpha(this.loadingProgressBar, false, 200);
        AnimationUtils.animateViewAlpha(this.errorPanel, false, 200);
    }

    private void showNetworkError() {
        showError(ResourceUtils.getStringResource(VideoBoxApp.getAppContext(), R.string.network_error), true);
        AnimationUtils.animateViewAlpha(this.recyclerView, false, 400);
    }

    /**
     * Paging anchor: for items [A, B, C], isTop true gives A's create time and false gives C's. A
     * null or empty list gives "", matching a first load.
     */
    String getEdgeCreateTime(boolean isTop) {
        List<YouTubeVideo> items = this.adapter.getItems();
        if (items == null || items.size() <= 0) {
            return "";
        }
        return isTop ? items.get(0).getCreateTime() : items.get(items.size() - 1).getCreateTime();
    }

    /**
     * Checked in order: a pending region reload rebuilds the session; else, without loaded data, a
     * first load starts; else, with the view present, data loaded and isFirstToday true for this
     * category, a forced pull refresh runs and is recorded only when ResourceUtils.randomInt(0, 3)
     * returns 1.
     */
    @Override
    public void refresh() {
        super.refresh();
        String category;
        if (this.pendingReload) {
            this.pendingReload = false;
            category = getCategory();
            if (!TextUtils.isEmpty(category)) {
                AnimationUtils.animateViewAlpha(this.recyclerView, false, 50);
                AnimationUtils.animateViewAlpha(this.loadingProgressBar, true, 200);
                AnimationUtils.animateViewAlpha(this.errorPanel, false, 200);
                // With both nulled, loadVideos creates and resets a new pair; clearing the adapter
                // first means the reload is appended to an empty list.
                this.videoRequest = null;
                this.videoSession = null;
                this.dataLoaded = false;
                this.adapter.clear();
                loadVideos(category, "", false);
                return;
            }
            return;
        } else if (this.recyclerView == null || !this.dataLoaded || !ConnectionChecker.isFirstToday(getContext(), getCategory())) {
            if (!this.dataLoaded) {
                AnimationUtils.animateViewAlpha(this.recyclerView, false, 50);
                AnimationUtils.animateViewAlpha(this.loadingProgressBar, true, 200);
                AnimationUtils.animateViewAlpha(this.errorPanel, false, 200);
                category = getCategory();
                if (!TextUtils.isEmpty(category)) {
                    this.adapter.clear();
                    loadVideos(category, "", false);
                    return;
                }
                return;
            }
            return;
        } else if (ResourceUtils.randomInt(0, 3) == 1) {
            this.recyclerView.forceToRefresh();
            ConnectionChecker.recordCount(getContext(), getCategory());
        }
    }

    /**
     * Gets the adapter's total count after each load, success or failure. showList runs once, on
     * the first positive count. A total of 0 shows the network error even after a successful but
     * empty response.
     */
    public void onItemCountChanged(int itemCount) {
        if (itemCount > 0) {
            if (!this.dataLoaded) {
                this.dataLoaded = true;
                showList();
            }
        } else {
            showNetworkError();
        }
    }

    @Override
    public void onRegionChanged(String oldRegion, String newRegion) {
        this.pendingReload = true;
    }

    @Override
    protected String getCategory() {
        return CategoryNames.funny;
    }

    @Override
    protected void onPullRefresh() {
        ConnectionChecker.recordCount(getContext(), getCategory());
        if (NetworkUtils.isNetworkConnected(VideoBoxApp.getAppContext())) {
            loadVideos(getCategory(), getEdgeCreateTime(true), true);
        } else {
            new Handler(VideoBoxApp.getAppContext().getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    FunnyVideosFragment.this.recyclerView.refreshComplete(10);
                }
            }, 500);
        }
    }

    @Override
    protected void onLoadMoreData() {
        if (NetworkUtils.isNetworkConnected(VideoBoxApp.getAppContext())) {
            loadVideos(getCategory(), getEdgeCreateTime(false), false);
        } else {
            new Handler(VideoBoxApp.getAppContext().getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    FunnyVideosFragment.this.recyclerView.refreshComplete(20);
                }
            }, 500);
        }
    }

    @Override
    protected void onRetry() {
        AnimationUtils.animateViewAlpha(this.recyclerView, false, 50);
        AnimationUtils.animateViewAlpha(this.loadingProgressBar, true, 200);
        AnimationUtils.animateViewAlpha(this.errorPanel, false, 200);
        String category = getCategory();
        this.videoRequest = null;
        this.videoSession = null;
        this.dataLoaded = false;
        this.pendingReload = false;
        if (!TextUtils.isEmpty(category)) {
            this.adapter.clear();
            loadVideos(category, "", false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SettingsPreferences.addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SettingsPreferences.removeListener(this);
        this.videoRequest = null;
        this.videoSession = null;
        this.dataLoaded = false;
        this.pendingReload = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
