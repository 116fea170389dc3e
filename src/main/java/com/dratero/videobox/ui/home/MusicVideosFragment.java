/*
 * Loads pages of music-category videos into the shared recycler list and switches between the
 * loading bar, the list and the error panel. loadVideos fills a reused request and pager with
 * region, category, direction, boundary create time and a page size of 20, then runs a
 * TubeVideoLoader whose callback inserts or appends results and reports the adapter count to
 * onVideoCountChanged. That method reveals the list on the first non-empty count and shows the
 * error state when the adapter is empty. The fields videoRequest, videoSession, dataLoaded and
 * pendingReload are shared across loads. Nulling the first two forces a fresh pair, which refresh,
 * onRetry and onDestroy each do as part of a reset.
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
import com.dratero.videobox.model.YouTubeVideo;
import com.dratero.videobox.ui.fragment.CategoryNames;
import com.dratero.videobox.ui.me.settings.RegionChangeListener;
import com.dratero.videobox.ui.me.settings.SettingsPreferences;
import com.dratero.videobox.utils.AnimationUtils;
import com.dratero.videobox.utils.NetworkUtils;
import com.dratero.videobox.utils.ResourceUtils;

import java.util.List;

public class MusicVideosFragment extends VideosFragmentBase implements RegionChangeListener {
    private static final String TAG = MusicVideosFragment.class.getSimpleName();

    /**
     * Both objects are created lazily by loadVideos and reused for every later page until a reset
     * nulls them.
     */
    private VideoListRequest videoRequest;
    private TubeVideoPager videoSession;
    /**
     * Set by onRegionChanged and consumed by the next refresh, so a region change reloads the list
     * only when the fragment is next refreshed.
     */
    private boolean pendingReload = false;
    /**
     * boundaryCreateTime is the create time of the edge item to page from, and "" starts with no
     * boundary; an empty category makes the call do nothing.
     */
    private void loadVideos(String category, String boundaryCreateTime, boolean pullToRefresh) {
        if (TextUtils.isEmpty(category)) return;

        // The request and pager are created together, so videoSession is non-null whenever
        // videoRequest is.
        if (videoRequest == null) {
            videoRequest = new VideoListRequest();
            videoRequest.reset();
            videoSession = new TubeVideoPager();
            videoSession.reset();
        }

        // The region is read on every call, so a changed preference also applies to a reused
        // request.
        videoRequest.setRegion(SettingsPreferences.getPreferredRegion(getContext()));
        videoRequest.setCategory(category);
        // Pull type 0 is used for pull-to-refresh from the top item and 1 for loading more after
        // the bottom item.
        videoRequest.setPullType(pullToRefresh ? 0 : 1);
        videoRequest.setStartTime(boundaryCreateTime);
        videoRequest.setPageSize(20);

        videoSession.setCategory(category);

        final boolean pulltoRefreshFinal = pullToRefresh;
        VideoListRequest.Callback<List<YouTubeVideo>> callback = new VideoListRequest.Callback<List<YouTubeVideo>>() {
            @Override
            public void onFailure() {
                // A failed pull-refresh only closes the refresh header, while a failed load-more
                // marks the footer as an error; the count is still reported so an empty adapter
                // shows the error panel.
                if (pulltoRefreshFinal) {
                    recyclerView.refreshComplete(10);
                } else {
                    recyclerView.setError();
                }
                onVideoCountChanged(adapter.getItemCount());
            }

            @Override
            public void onSuccess(List<YouTubeVideo> videos) {
                // Pull-refresh results go in at index 0 so they appear above what is shown, and
                // load-more results are appended.
                if (videos != null && videos.size() > 0) {
                    if (pulltoRefreshFinal) {
                        adapter.insertAll(videos, 0);
                    } else {
                        adapter.addAll(videos);
                    }
                }
                recyclerView.notifyData();
                if (pulltoRefreshFinal) {
                    recyclerView.refreshComplete(10);
                } else {
                    // An empty or null load-more page sets no-more so the footer stops asking for
                    // pages; a non-empty page completes with 20, the same number as the page size.
                    if (videos != null && videos.size() > 0) {
                        recyclerView.refreshComplete(20);
                    } else {
                        recyclerView.setNoMore(true);
                    }
                }
                onVideoCountChanged(adapter.getItemCount());
            }
        };

        // A new loader is built for each call but shares the fragment's request and pager.
        TubeVideoLoader videoLoader = new TubeVideoLoader(videoRequest, videoSession, pullToRefresh, callback);
        videoLoader.load();
    }

    private void showList() {
        AnimationUtils.animateViewAlpha(recyclerView, true, 400);
        AnimationUtils.animateViewAlpha(loadingProgressBar, false, 200);
        AnimationUtils.animateViewAlpha(errorPanel, false, 200);
    }

    private void showErrorState() {
        String errorMessage = ResourceUtils.getStringResource(VideoBoxApp.getAppContext(), R.string.network_error);
        showError(errorMessage, true);
        AnimationUtils.animateViewAlpha(recyclerView, false, 400);
    }

    /**
     * Returns the create time of the first adapter item when top is true, else of the last, or ""
     * when the list is empty; for items created at A, B, C, top gives A and bottom gives C.
     */
    String getBoundaryCreateTime(boolean top) {
        List<YouTubeVideo> items = adapter.getItems();
        String boundaryCreateTime = "";
        if (items != null && items.size() > 0) {
            if (top) {
                boundaryCreateTime = items.get(0).getCreateTime();
            } else {
                boundaryCreateTime = items.get(items.size() - 1).getCreateTime();
            }
        }
        return boundaryCreateTime;
    }

    @Override
    public void refresh() {
        super.refresh();
        // A pending region change forces a full reload: state is cleared and the adapter emptied
        // before loading from an empty boundary.
        if (pendingReload) {
            pendingReload = false;
            String category = getCategory();
            if (!TextUtils.isEmpty(category)) {
                AnimationUtils.animateViewAlpha(recyclerView, false, 50);
                AnimationUtils.animateViewAlpha(loadingProgressBar, true, 200);
                AnimationUtils.animateViewAlpha(errorPanel, false, 200);

                // Nulling these makes loadVideos build a new request and pager for the new region.
                videoRequest = null;
                videoSession = null;
                dataLoaded = false;
                adapter.clear();
                loadVideos(category, "", false);
            }
        } else {
            // This auto-refresh needs data already loaded and isFirstToday to hold for the
            // category. It fires only when randomInt returns 1, and the count is recorded only
            // when it fires.
            if (recyclerView != null && dataLoaded && ConnectionChecker.isFirstToday(getContext(), getCategory())) {
                if (ResourceUtils.randomInt(0, 3) == 1) {
                    recyclerView.forceToRefresh();
                    ConnectionChecker.recordCount(getContext(), getCategory());
                }
            } else {
                // Before the first successful load, each refresh shows the spinner and requests
                // the first page again.
                if (!dataLoaded) {
                    AnimationUtils.animateViewAlpha(recyclerView, false, 50);
                    AnimationUtils.animateViewAlpha(loadingProgressBar, true, 200);
                    AnimationUtils.animateViewAlpha(errorPanel, false, 200);
                    String category = getCategory();
                    if (!TextUtils.isEmpty(category)) {
                        adapter.clear();
                        loadVideos(category, "", false);
                    }
                }
            }
        }
    }

    /**
     * The first non-zero count flips dataLoaded and fades in the list once; any zero count shows
     * the network error with a retry button.
     */
    public void onVideoCountChanged(int count) {
        if (count > 0) {
            if (!dataLoaded) {
                dataLoaded = true;
                showList();
            }
        } else {
            showErrorState();
        }
    }

    @Override
    public void onRegionChanged(String prevRegion, String curRegion) {
        // Only flags the reload; the list is rebuilt on the next refresh.
        pendingReload = true;
    }

    @Override
    protected String getCategory() {
        return CategoryNames.music;
    }

    @Override
    protected void onPullRefresh() {
        // The count is recorded on every manual pull, before the network check.
        ConnectionChecker.recordCount(getContext(), getCategory());
        // check network connection
        boolean isNetworkConnected = NetworkUtils.isNetworkConnected(VideoBoxApp.getAppContext());
        if (!isNetworkConnected) {
            // no network: end the refresh indicator after a short delay
            new Handler(VideoBoxApp.getAppContext().getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.refreshComplete(10);
                }
            }, 500);
        } else {
            // The top item's create time is used so the request is made relative to the newest
            // item shown.
            String boundaryCreateTime = getBoundaryCreateTime(true);
            loadVideos(getCategory(), boundaryCreateTime, true);
        }
    }

    @Override
    protected void onLoadMoreData() {
        boolean isNetworkConnected = NetworkUtils.isNetworkConnected(VideoBoxApp.getAppContext());
        if (!isNetworkConnected) {
            // no network: end the load-more indicator after a short delay
            new Handler(VideoBoxApp.getAppContext().getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.refreshComplete(20);
                }
            }, 500);
        } else {
            // The bottom item's create time is used so the next page continues after the oldest
            // item shown.
            String boundaryCreateTime = getBoundaryCreateTime(false);
            loadVideos(getCategory(), boundaryCreateTime, false);
        }
    }

    @Override
    protected void onRetry() {
        AnimationUtils.animateViewAlpha(recyclerView, false, 50);
        AnimationUtils.animateViewAlpha(loadingProgressBar, true, 200);
        AnimationUtils.animateViewAlpha(errorPanel, false, 200);
        String category = getCategory();

        // All load state is reset so loadVideos starts over with a new request; pendingReload is
        // cleared because this reload already covers it.
        videoRequest = null;
        videoSession = null;
        dataLoaded = false;
        pendingReload = false;

        if (!TextUtils.isEmpty(category)) {
            adapter.clear();
            loadVideos(category, "", false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering here and removing in onDestroy keeps region-change callbacks limited to the
        // fragment's lifetime.
        SettingsPreferences.addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SettingsPreferences.removeListener(this);

        // Dropping the request and pager means a later load starts a fresh session.
        videoRequest = null;
        videoSession = null;
        dataLoaded = false;
        pendingReload = false;
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
