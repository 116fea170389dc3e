/*
 * Shows a paged video list for the category from getCategory (CategoryNames.entertainment) and
 * keeps it in step with network loads, pull gestures and the region setting. Every load goes
 * through loadVideos, which fills a shared VideoListRequest and TubeVideoPager and hands them to a
 * TubeVideoLoader. The loader's callback edits the adapter, updates the recycler view and passes
 * the new item count to onItemCountChanged, which switches between the list and the network error
 * panel. A region change only sets pendingReload, and the reload itself runs on the next refresh
 * call. Retry, region reload and destroy drop the request and pager, so the next load starts a new
 * session.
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

public class EntertainmentVideosFragment extends VideosFragmentBase implements RegionChangeListener {
    private static final String TAG = EntertainmentVideosFragment.class.getSimpleName();
    /**
     * Built lazily by loadVideos together with videoSession, and every reset nulls both, so in
     * this class the pair is either both null or both set.
     */
    private VideoListRequest videoRequest;
    private TubeVideoPager videoSession;
    /**
     * Set by onRegionChanged and consumed by the next refresh call, which clears it and reloads;
     * onRetry and onDestroy also clear it.
     */
    private boolean pendingReload = false;


    /**
     * Pull type 0 marks a pull refresh and 1 a load-more. startTime is an edge item's create time
     * from getEdgeCreateTime, or "" for a first load. A null or empty category returns before any
     * session is created.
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
        // The region is read again on every call, so after a settings change even a plain
        // load-more already asks for the new region.
        this.videoRequest.setRegion(SettingsPreferences.getPreferredRegion(getContext()));
        this.videoRequest.setCategory(category);
        this.videoRequest.setPullType(isRefresh ? 0 : 1);
        this.videoRequest.setStartTime(startTime);
        this.videoRequest.setPageSize(20);
        this.videoSession.setCategory(category);
        TubeVideoLoader loader = new TubeVideoLoader(this.videoRequest, this.videoSession, isRefresh, new Callback<List<YouTubeVideo>>() {
            @Override
            public void onSuccess(List<YouTubeVideo> videos) {
                // Refresh results go in at index 0 and load-more results at the end; a null or
                // empty list leaves the adapter as it is, but the view is still notified.
                if (videos != null && videos.size() > 0) {
                    if (isRefresh) {
                        EntertainmentVideosFragment.this.adapter.insertAll(videos, 0);
                    } else {
                        EntertainmentVideosFragment.this.adapter.addAll(videos);
                    }
                }
                EntertainmentVideosFragment.this.recyclerView.notifyData();
                // A refresh always ends with refreshComplete(10), even when nothing came back. A
                // load-more that returns null or 0 items sets no-more, while one that returns
                // items ends with refreshComplete(20).
                if (isRefresh) {
                    EntertainmentVideosFragment.this.recyclerView.refreshComplete(10);
                } else if (videos == null || videos.size() <= 0) {
                    EntertainmentVideosFragment.this.recyclerView.setNoMore(true);
                } else {
                    EntertainmentVideosFragment.this.recyclerView.refreshComplete(20);
                }
                EntertainmentVideosFragment.this.onItemCountChanged(EntertainmentVideosFragment.this.adapter.getItemCount());
            }

            @Override
            public void onFailure() {
                // A failed refresh only closes the indicator and keeps the current items; a failed
                // load-more puts the list into its error state. The count check that follows shows
                // the network error only when the adapter is empty.
                if (isRefresh) {
                    EntertainmentVideosFragment.this.recyclerView.refreshComplete(10);
                } else {
                    EntertainmentVideosFragment.this.recyclerView.setError();
                }
                EntertainmentVideosFragment.this.onItemCountChanged(EntertainmentVideosFragment.this.adapter.getItemCount());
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
     * Gives the paging anchor: with items [A, B, C], isTop true returns A's create time and false
     * returns C's. A null or empty list gives "", the same start time a first load uses.
     */
    String getEdgeCreateTime(boolean isTop) {
        List<YouTubeVideo> items = this.adapter.getItems();
        if (items == null || items.size() <= 0) {
            return "";
        }
        return isTop ? items.get(0).getCreateTime() : items.get(items.size() - 1).getCreateTime();
    }

    /**
     * Cases are checked in order. A pending region reload wins and rebuilds the session.
     * Otherwise, if data has not loaded, a first load starts. Otherwise, when the view exists,
     * data is loaded and isFirstToday holds for this category, a forced pull refresh runs and is
     * recorded, but only when ResourceUtils.randomInt(0, 3) returns 1.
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
                // Nulling both makes loadVideos build and reset a new request and pager. The
                // adapter is cleared before loading, so the first page is appended to an empty
                // list.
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
     * Receives the adapter's total count after every load, success or failure. dataLoaded flips
     * once, so showList runs only on the first positive count. A total of 0 shows the network
     * error even when the request succeeded but returned nothing.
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
        return CategoryNames.entertainment;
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
                    EntertainmentVideosFragment.this.recyclerView.refreshComplete(10);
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
                    EntertainmentVideosFragment.this.recyclerView.refreshComplete(20);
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
