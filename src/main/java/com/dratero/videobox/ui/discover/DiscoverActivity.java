/*
 * Shows a paged list of videos for one discover category and opens the one the user picks,
 * sometimes after an interstitial ad. onCreate reads the title, category code and region from the
 * launching intent, builds the toolbar and the list (a video adapter wrapped by an ad-inserting
 * adapter), and prepares the interstitial. The first page loads in onAttachedToWindow.
 * Pull-to-refresh and load-more both go through loadVideos, which reuses one
 * VideoListRequest/DiscoverPager pair until retryLoad discards them. Every load callback ends in
 * onItemCountChanged, which switches between the list, the progress bar and the error panel.
 */
package com.dratero.videobox.ui.discover;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.dratero.videobox.R;
import com.dratero.videobox.VideoBoxApp;
import com.dratero.videobox.VideoSelectListener;
import com.dratero.videobox.admob.AdConfig;
import com.dratero.videobox.admob.AdManager;
import com.dratero.videobox.admob.AdWrapper;
import com.dratero.videobox.admob.adapter.AdmobExpressRecyclerAdapterWrapper;
import com.dratero.videobox.admob.adapter.ExpressAdPreset;
import com.dratero.videobox.config.ConnectionChecker;
import com.dratero.videobox.loader.DiscoverLoader;
import com.dratero.videobox.loader.DiscoverPager;
import com.dratero.videobox.loader.VideoListRequest;
import com.dratero.videobox.model.YouTubeVideo;
import com.dratero.videobox.ui.home.RecyclerViewDivider;
import com.dratero.videobox.ui.home.adapter.VideosRecycleAdapter;
import com.dratero.videobox.ui.me.settings.SettingsPreferences;
import com.dratero.videobox.ui.videoboxplayer.VideoPlayerLauncher;
import com.dratero.videobox.ui.widget.RecyclerViewNoBugLinearLayoutManager;
import com.dratero.videobox.ui.widget.lrecyclerview.LRecyclerView;
import com.dratero.videobox.ui.widget.lrecyclerview.interfaces.OnLoadMoreListener;
import com.dratero.videobox.ui.widget.lrecyclerview.interfaces.OnRefreshListener;
import com.dratero.videobox.utils.AnimationUtils;
import com.dratero.videobox.utils.DensityUtils;
import com.dratero.videobox.utils.Logger;
import com.dratero.videobox.utils.NetworkUtils;
import com.dratero.videobox.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class DiscoverActivity extends AppCompatActivity implements VideoSelectListener {


    /**
     * Set to this activity in onCreate; initViews, the ad setup and openVideo all rely on it being
     * set first.
     */
    private Context context;
    private LRecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView errorMessageView;
    private Button retryButton;
    private View errorPanel;
    private boolean contentShown = false;
    private AdmobExpressRecyclerAdapterWrapper adWrapperAdapter;
    private VideosRecycleAdapter videosAdapter;
    private VideoListRequest videoRequest;
    private DiscoverPager videoPager;
    private String title = "";
    /**
     * Stays null when the intent carries no category code, and loadVideos then never sends a
     * request.
     */
    private String categoryCode = null;
    private AdWrapper interstitialAd;
    /**
     * Video chosen while an interstitial is on screen; the ad listener opens it when the ad
     * closes.
     */
    private YouTubeVideo pendingVideo;
    private View toolbarShadow;
    private String region = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videobox_discover_video_layout);

        context = this;

        Bundle bundle = getIntent().getExtras();
        // The extras are read only when a non-empty category code is present, so title and region
        // keep their empty defaults otherwise.
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("categoryCode"))) {
            this.title = bundle.getString("title");
            categoryCode = bundle.getString("categoryCode");
            region = bundle.getString("region");
        }
        initViews();
        initInterstitialAd();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in initViews, just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears Glide's in-memory image cache when the screen is destroyed, dropping the
        // thumbnails this list loaded.
        Glide.get(context).clearMemory();
    }

    private void initViews() {

        Toolbar toolbar = findViewById(R.id.toolbar);

        TextView titleView = findViewById(R.id.toolbar_title);
        toolbarShadow = findViewById(R.id.toolbar_shadow);
        toolbarShadow.setVisibility(View.VISIBLE);

        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        progressBar = findViewById(R.id.loading_progress_bar);
        errorPanel = findViewById(R.id.error_panel);
        retryButton = findViewById(R.id.error_button_retry);
        errorMessageView = findViewById(R.id.error_message_view);


        recyclerView = findViewById(R.id.recycler_view);


        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryLoad();
            }
        });

        recyclerView.addItemDecoration(new RecyclerViewDivider(context, LinearLayoutManager.HORIZONTAL,
                DensityUtils.dpToPx(10.0F), context.getResources().getColor(R.color.divider_line_light_gray3)));

        // The adapter survives a second initViews call; only its context is rebound.
        if (videosAdapter == null) {
            videosAdapter = new VideosRecycleAdapter(context);
        } else {
            videosAdapter.setContext(context);
        }

        videosAdapter.setVideoListener(this);
        // This direct adapter is replaced further down by the ad wrapper, which wraps
        // videosAdapter instead.
        recyclerView.setAdapter(videosAdapter);
        RecyclerViewNoBugLinearLayoutManager layoutManager = new RecyclerViewNoBugLinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        recyclerView.setLoadingMoreProgressStyle(22);

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshVideos();
            }
        });

        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more stops at 500 videos: with 480 items another page is requested, and
                // with 500 the list is marked as having no more.
                if (videosAdapter.getItems().size() < 500) {
                    loadMoreVideos();
                } else {
                    recyclerView.setNoMore(true);
                }
            }
        });

        {
            String adUnitId1 = ResourceUtils.getStringResource(context, R.string.native_ad_unit_id_home_l31);
            String adUnitId2 = ResourceUtils.getStringResource(context, R.string.native_ad_unit_id_home_l32);

            List<ExpressAdPreset> expressAdPresetList = new ArrayList<>();
            AdSize adSize = new AdSize(AdSize.FULL_WIDTH, 280);
            ExpressAdPreset expressAdPreset = new ExpressAdPreset(adUnitId1, adSize);
            ExpressAdPreset expressAdPreset2 = new ExpressAdPreset(adUnitId2, adSize);
            expressAdPresetList.add(expressAdPreset);
            expressAdPresetList.add(expressAdPreset2);
            // The wrapper is built from the two ad presets, which share a full-width size 280
            // high; the three overrides supply the container layout, insert ads into it and take
            // them out again.
            adWrapperAdapter = new AdmobExpressRecyclerAdapterWrapper(context,
                    expressAdPresetList, VideoBoxApp.testDeviceIds) {
                @Override
                protected void addAdViewToWrapper(ViewGroup parent, NativeExpressAdView adView) {
                    ((ViewGroup) parent.findViewById(R.id.ad_container)).addView(adView);
                }

                @NonNull
                @Override
                protected ViewGroup getAdViewWrapper(ViewGroup viewGroup) {
                    return (ViewGroup) LayoutInflater.from(DiscoverActivity.this.context)
                            .inflate(R.layout.native_express_ad_container, viewGroup, false);
                }

                @Override
                protected void recycleAdViewWrapper(ViewGroup viewGroup, NativeExpressAdView adView) {
                    // Finds and removes the first NativeExpressAdView under ad_container so the
                    // recycled container can take another ad; -1 means none was found and nothing
                    // is removed.
                    ViewGroup adContainer = viewGroup.findViewById(R.id.ad_container);
                    int childCount = adContainer.getChildCount();
                    int removeIndex = -1;
                    for (int i = 0; i < childCount; i++) {
                        if (adContainer.getChildAt(i) instanceof NativeExpressAdView) {
                            removeIndex = i;
                            break;
                        }
                    }
                    if (removeIndex != -1) {
                        adContainer.removeViewAt(removeIndex);
                    }
                }
            };

            // Ad placement settings are applied before the wrapper becomes the list's adapter, and
            // only the wrapped videosAdapter holds the video items.
            adWrapperAdapter.setAdapter(videosAdapter);

            adWrapperAdapter.setLimitOfAds(3);
            adWrapperAdapter.setNoOfDataBetweenAds(8);
            adWrapperAdapter.setFirstAdIndex(3);

            recyclerView.setAdapter(adWrapperAdapter);
        }

    }

    private void showContent() {
        AnimationUtils.animateViewAlpha(recyclerView, true, 400);
        AnimationUtils.animateViewAlpha(progressBar, false, 200);
        AnimationUtils.animateViewAlpha(errorPanel, false, 200);
    }

    /**
     * Used when the list ends up empty after a load; it shows the error panel with a retry button
     * and fades the list out.
     */
    private void showNetworkError() {
        String message = ResourceUtils.getStringResource(VideoBoxApp.getAppContext(),
                R.string.network_error);
        showErrorMessage(message, true);
        AnimationUtils.animateViewAlpha(recyclerView, false, 400);
    }

    private void initInterstitialAd() {
        // The interstitial exists only when ads are enabled and the install-age check passes;
        // otherwise interstitialAd stays null and every selection opens the video directly.
        if (AdConfig.isAdEnabled(context) && ConnectionChecker.isInstallExpired(context)) {
            interstitialAd = AdManager.getInterstitialAd(context);

            if (interstitialAd != null) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                        // Opens the video held back in onVideoSelected, then starts loading the
                        // next ad so it is ready for a later selection.
                        openVideo(pendingVideo);
                        interstitialAd.reload();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Logger.logInfo("", "====:d_e" + errorCode);

                        // The failure is recorded in AdManager, and no ad will report as loaded
                        // until a reload succeeds.
                        AdManager.setLoadFailed(true);
                    }

                    @Override
                    public void onAdLoaded() {
                        Logger.logInfo("", "====:d_ok");
                    }
                });
            }
        }
    }

    /**
     * @param isFirst whether to take the first video instead of the last one
     * @return create time of the first or the last video in the list, or an empty string
     */
    String getLastCreateTime(boolean isFirst) {
        List<YouTubeVideo> videoList = videosAdapter.getItems();
        if (videoList != null && videoList.size() > 0) {
            return isFirst ? videoList.get(0).getCreateTime() : videoList.get(videoList.size() - 1).getCreateTime();
        } else {
            return "";
        }
    }

    /**
     * Pull-to-refresh requests videos relative to the first item's create time. When offline, no
     * request is made; the refresh indicator is just completed after 500 ms on the main looper so
     * it does not spin forever.
     */
    protected void refreshVideos() {
        if (!NetworkUtils.isNetworkConnected(VideoBoxApp.getAppContext())) {
            new Handler(VideoBoxApp.getAppContext().getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.refreshComplete(10);
                }
            }, 500);

        } else {
            loadVideos(categoryCode, getLastCreateTime(true), true);
        }
    }

    /**
     * count is the number of videos in videosAdapter, so ads never count. The first non-empty
     * result fades the list in once, guarded by contentShown, and any empty result shows the
     * network error panel.
     */
    public void onItemCountChanged(int count) {
        if (count > 0) {
            if (!contentShown) {
                contentShown = true;
                showContent();
            }
            return;
        }
        showNetworkError();

    }

    @Override
    public void onVideoSelected(YouTubeVideo video) {
        // Cleared on every selection so that closing an ad never opens a video from an earlier
        // tap.
        pendingVideo = null;
        {
            if (AdConfig.shouldShowVideoAd(context)) {
                // The ad is shown only when the ad policy allows it, the video is non-null and an
                // interstitial has loaded. The show count, ad time and click counter are then
                // updated, and the method returns so the video opens from onAdClosed instead.
                if (video != null && interstitialAd != null && interstitialAd.isLoaded()) {
                    pendingVideo = video;
                    interstitialAd.show();
                    AdConfig.increaseShowCount(context);
                    AdConfig.saveVideoAdTime(context);
                    AdConfig.resetClickCounter(context);
                    return;
                }

            }
        }
        openVideo(video);

    }

    /**
     * Does nothing before the views and context are set. The retry button fades in over 300 ms or
     * is hidden at once, and the progress bar is always faded out.
     */
    void showErrorMessage(String message, boolean showRetryButton) {
        if (errorMessageView != null && context != null) {
            errorMessageView.setText(message);
            if (showRetryButton) {
                AnimationUtils.animateViewAlpha(retryButton, true, 300);
            } else {
                AnimationUtils.animateViewAlpha(retryButton, false, 0);
            }
            AnimationUtils.animateViewAlpha(errorPanel, true, 300);
            AnimationUtils.animateViewAlpha(progressBar, false, 200);
        }
    }

    /**
     * Load-more requests videos relative to the last item's create time. When offline it completes
     * the indicator after 500 ms, as refreshVideos does.
     */
    protected void loadMoreVideos() {
        if (!NetworkUtils.isNetworkConnected(VideoBoxApp.getAppContext())) {
            new Handler(VideoBoxApp.getAppContext().getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.refreshComplete(20);
                }
            }, 500);

        } else {
            loadVideos(categoryCode, getLastCreateTime(false), false);
        }
    }

    /**
     * Does nothing for an empty category. The request and pager are created and reset only when no
     * request exists yet, so consecutive loads share them until retryLoad clears them.
     */
    private void loadVideos(String categoryCode, String createTime, boolean isRefresh) {
        if (!TextUtils.isEmpty(categoryCode)) {

            if (videoRequest == null) {
                videoRequest = new VideoListRequest();
                videoRequest.reset();
                videoPager = new DiscoverPager();
                videoPager.reset();
            }

            // A missing region is sent as an empty string. pullType is 0 for a refresh and 1 for
            // load-more, and each page asks for 20 videos.
            videoRequest.setRegion(TextUtils.isEmpty(region) ? "" : region);
            videoRequest.setCategory(categoryCode);

            videoRequest.setPullType(isRefresh ? 0 : 1);
            videoRequest.setStartTime(createTime);

            videoRequest.setPageSize(20);
            videoPager.setCategory(categoryCode);

            final boolean refresh = isRefresh;
            VideoListRequest.Callback loadVideosCallback = new VideoListRequest.Callback<List<YouTubeVideo>>() {
                @Override
                public void onFailure() {
                    // A failed refresh only ends the pull indicator, while a failed load-more puts
                    // the footer into its error state. Both then re-check the item count so an
                    // empty list shows the error panel.
                    if (refresh) {
                        recyclerView.refreshComplete(10);
                    } else {
                        recyclerView.setError();
                    }

                    onItemCountChanged(videosAdapter.getItemCount());
                }

                @Override
                public void onSuccess(List<YouTubeVideo> videos) {

                    // Refresh results are inserted at position 0, ahead of the existing items;
                    // load-more results are appended. An empty or null page changes nothing.
                    if (videos != null && videos.size() > 0) {
                        if (refresh) {
                            videosAdapter.insertAll(videos, 0);
                        } else {
                            videosAdapter.addAll(videos);
                        }

                    }

                    recyclerView.notifyData();

                    if (refresh) {
                        recyclerView.refreshComplete(10);
                    } else {
                        // An empty load-more page marks the list as having no more, which stops
                        // later load-more calls.
                        if (videos != null && videos.size() > 0) {
                            recyclerView.refreshComplete(20);
                        } else {
                            recyclerView.setNoMore(true);
                        }
                    }

                    onItemCountChanged(videosAdapter.getItemCount());
                }
            };

            DiscoverLoader discoverLoader = new DiscoverLoader(videoRequest, videoPager, refresh,loadVideosCallback);
            discoverLoader.load();
        }
    }

    /**
     * Discards the request and pager so the next load builds fresh ones, and clears contentShown
     * so the list fades in again. It then reloads from an empty start time, as the first load
     * does.
     */
    protected void retryLoad() {

        AnimationUtils.animateViewAlpha(recyclerView, false, 50);
        AnimationUtils.animateViewAlpha(progressBar, true, 200);
        AnimationUtils.animateViewAlpha(errorPanel, false, 200);
        videoRequest = null;
        videoPager = null;
        contentShown = false;
        if (!TextUtils.isEmpty(categoryCode)) {
            videosAdapter.clear();
            loadVideos(categoryCode, "", false);
        }
    }

    /**
     * Null is ignored. When the device is on mobile data only and auto playback is off, the player
     * is started with false in place of true.
     */
    private void openVideo(YouTubeVideo video) {
        if (video != null) {
            if (NetworkUtils.isMobileDataOnly(context) && !SettingsPreferences.isAutoPlaybackEnabled(context)) {
                VideoPlayerLauncher.play(context, video, false, "discover");
            } else {
                VideoPlayerLauncher.play(context, video, true, "discover");
            }
        }
    }

    /**
     * The first page is loaded here, once the views from onCreate exist. The progress bar is
     * shown, the list is hidden and the adapter is cleared before loading from an empty start
     * time.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        AnimationUtils.animateViewAlpha(recyclerView, false, 50);
        AnimationUtils.animateViewAlpha(progressBar, true, 200);
        AnimationUtils.animateViewAlpha(errorPanel, false, 200);

        if (!TextUtils.isEmpty(categoryCode)) {
            videosAdapter.clear();
            loadVideos(categoryCode, "", false);
        }
    }
}
