/*
 * Shows a paged video list for the category from getCategory (CategoryNames.featured), and starts
 * its first page from onActivityCreated instead of from refresh. loadVideos fills a shared
 * VideoListRequest and TubeVideoPager and runs a TubeVideoLoader. The loader's callback edits the
 * adapter and recycler view, then passes the item count to onItemCountChanged, which reveals the
 * list or shows the network error. Here refresh acts only on a pending region change. Retry,
 * region reload and destroy drop the request and pager, so the next load builds a new session.
 */
package com.dratero.videobox.ui.home;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.dratero.videobox.R;
import com.dratero.videobox.VideoBoxApp;
import com.dratero.videobox.config.ConnectionChecker;
import com.dratero.videobox.db.TubeVideosDb;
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

public class FeaturedVideosFragment extends VideosFragmentBase implements RegionChangeListener {
    private static final String TAG = FeaturedVideosFragment.class.getSimpleName();
    /**
     * Created lazily by loadVideos together with videoSession; every reset in this class nulls
     * both, so they are always null or set as a pair.
     */
    private VideoListRequest videoRequest;
    private TubeVideoPager videoSession;
    /**
     * Raised by onRegionChanged and cleared by refresh, which then reloads, as well as by onRetry
     * and onDestroy.
     */
    private boolean pendingReload = false;



    /**
     * Pull type 0 is a pull refresh and 1 a load-more. startTime comes from getEdgeCreateTime, or
     * is "" for a first page. With a null or empty category nothing is created or loaded.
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
        // The preferred region is read on each call, so even a load-more after a settings change
        // asks for the new region.
        this.videoRequest.setRegion(SettingsPreferences.getPreferredRegion(getContext()));
        this.videoRequest.setCategory(category);
        this.videoRequest.setPullType(isRefresh ? 0 : 1);
        this.videoRequest.setStartTime(startTime);
        this.videoRequest.setPageSize(20);
        this.videoSession.setCategory(category);
        new TubeVideoLoader(this.videoRequest, this.videoSession, isRefresh, new Callback<List<YouTubeVideo>>() {
            @Override
            public void onSuccess(List<YouTubeVideo> videos) {
                // A refresh inserts at index 0 and a load-more appends; null or empty results
                // leave the adapter unchanged, though notifyData still runs.
                if (videos != null && videos.size() > 0) {
                    if (isRefresh) {
                        FeaturedVideosFragment.this.adapter.insertAll(videos, 0);
                    } else {
                        FeaturedVideosFragment.this.adapter.addAll(videos);
                    }
                }
                FeaturedVideosFragment.this.recyclerView.notifyData();
                // A refresh always closes with refreshComplete(10). A load-more with null or 0
                // results sets no-more, and one with items closes with refreshComplete(20).
                if (isRefresh) {
                    FeaturedVideosFragment.this.recyclerView.refreshComplete(10);
                } else if (videos == null || videos.size() <= 0) {
                    FeaturedVideosFragment.this.recyclerView.setNoMore(true);
                } else {
                    FeaturedVideosFragment.this.recyclerView.refreshComplete(20);
                }
                FeaturedVideosFragment.this.onItemCountChanged(FeaturedVideosFragment.this.adapter.getItemCount());
            }

            @Override
            public void onFailure() {
                // On failure the items already shown are kept; a load-more failure sets the list's
                // error state, and the count check below shows the network error only if the
                // adapter is empty.
                if (isRefresh) {
                    FeaturedVideosFragment.this.recyclerView.refreshComplete(10);
                } else {
                    FeaturedVideosFragment.this.recyclerView.setError();
                }
                FeaturedVideosFragment.this.onItemCountChanged(FeaturedVideosFragment.this.adapter.getItemCount());
            }
        }).load();
    }

    /**
     * Only onItemCountChanged calls this, on the first positive item count after a reset of
     * dataLoaded.
     */
    private void showList() {
        AnimationUtils.animateViewAlpha(this.recyclerView, true, 400);
        AnimationUtils.animateViewAlpha(this.loadingProgressBar, false, 200);
        AnimationUtils.animateViewAlpha(this.errorPanel, false, 200);
        // On the first non-empty result, if isFirstToday and isInstallExpired both hold, one pull
        // refresh is triggered at once and recorded.
        if (this.recyclerView != null && ConnectionChecker.isFirstToday(getContext(), getCategory()) && ConnectionChecker.isInstallExpired(getContext())) {
            this.recyclerView.forceToRefresh();
            ConnectionChecker.recordCount(getContext(), getCategory());
        }
    }

    private void showNetworkError() {
        showError(ResourceUtils.getStringResource(VideoBoxApp.getAppContext(), R.string.network_error), true);
        AnimationUtils.animateViewAlpha(this.recyclerView, false, 400);
    }

    /**
     * With items [A, B, C], isTop true gives A's create time and false gives C's; a null or empty
     * list gives "", the first-load start time.
     */
    String getEdgeCreateTime(boolean isTop) {
        List<YouTubeVideo> items = this.adapter.getItems();
        return (items == null || items.size() <= 0) ? "" : isTop ? items.get(0).getCreateTime() : items.get(items.size() - 1).getCreateTime();
    }

    /**
     * With no pending region change this does nothing beyond super.refresh: no first load and no
     * forced refresh start here, because onActivityCreated starts the first load. With one
     * pending, it clears the flag, shows the loading state, drops the session and reloads the
     * first page.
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
                // Nulling both makes loadVideos create and reset a new pair, and the adapter is
                // cleared first, so the reload is appended to an empty list.
                this.videoRequest = null;
                this.videoSession = null;
                this.dataLoaded = false;
                this.adapter.clear();
                loadVideos(category, "", false);
            }
        }
    }

    /**
     * A count of 0 shows the network error, even after an empty success. dataLoaded flips only
     * once, so showList runs on the first non-empty result only.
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
        return CategoryNames.featured;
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
                    FeaturedVideosFragment.this.recyclerView.refreshComplete(10);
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
                    FeaturedVideosFragment.this.recyclerView.refreshComplete(20);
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
        TubeVideosDb.getInstance().trimCategory(getCategory());
        String category = getCategory();
        if (!TextUtils.isEmpty(category)) {
            this.adapter.clear();
            loadVideos(category, "", false);
            AnimationUtils.animateViewAlpha(this.recyclerView, false, 50);
            AnimationUtils.animateViewAlpha(this.loadingProgressBar, true, 200);
            AnimationUtils.animateViewAlpha(this.errorPanel, false, 200);
        }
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
