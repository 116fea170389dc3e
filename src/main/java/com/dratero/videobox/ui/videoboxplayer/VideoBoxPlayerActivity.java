/*
 * Plays one video in the embedded YouTube player and builds a detail page under it. The page has a
 * header with title, counts, favorite and share controls and a native ad slot, followed by related
 * videos taken from the local video tables. onCreate reads the video from the launch intent,
 * builds the views, starts player initialization, records the video in history and fetches an
 * interstitial ad. onResume then requests the related videos and adds the native ad, once each. A
 * related pick arrives in onVideoSelected, which refreshes the header and cues the new id.
 */
package com.dratero.videobox.ui.videoboxplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.dratero.videobox.R;
import com.dratero.videobox.admob.AdConfig;
import com.dratero.videobox.admob.AdManager;
import com.dratero.videobox.admob.AdReleaser;
import com.dratero.videobox.admob.AdWrapper;
import com.dratero.videobox.config.AppConfig;
import com.dratero.videobox.db.DiscoverTubeVideosDb;
import com.dratero.videobox.db.FavoriteVideosDb;
import com.dratero.videobox.db.HistoryVideosDb;
import com.dratero.videobox.db.TubeVideosDb;
import com.dratero.videobox.model.YouTubeVideo;
import com.dratero.videobox.config.ConnectionChecker;
import com.dratero.videobox.ui.task.AsyncLoadTask;
import com.dratero.videobox.ui.task.ToggleFavoriteTask;
import com.dratero.videobox.ui.videoboxplayer.rec.RecommendVideosRecycleAdapter;
import com.dratero.videobox.ui.widget.FavoriteButton;
import com.dratero.videobox.ui.widget.LoadMoreRecyclerView;
import com.dratero.videobox.ui.widget.RecyclerViewNoBugLinearLayoutManager;
import com.dratero.videobox.utils.Logger;
import com.dratero.videobox.utils.ResourceUtils;

import java.util.List;

public class VideoBoxPlayerActivity extends YouTubeFailureRecoveryActivity implements VideoSelectionListener {
    private final String tag = VideoBoxPlayerActivity.class.getSimpleName();

    private Context context;

    /**
     * Null until onInitializationSuccess and again after a failure. onBackPressed uses it
     * unchecked only while fullscreen is true, and only the player's own callback sets that.
     */
    private YouTubePlayer player;
    /**
     * Id of the video last asked for. playVideo skips a request for the same id, and
     * onInitializationSuccess cues it if the player comes up after the id was set.
     */
    private String videoId;
    private String channelId;
    protected LoadMoreRecyclerView recyclerView;
    protected RecommendVideosRecycleAdapter adapter;

    private LinearLayout loadingLayout;

    private View headerView;
    private View titleRootLayout;
    private TextView titleView;
    private ImageView toggleDescriptionView;
    private TextView viewCountView;
    private TextView likeCountView;
    private TextView dislikeCountView;
    private View favoriteLayout;
    private FavoriteButton favoriteButton;
    private View shareLayout;

    private LinearLayout adContainer;

    /**
     * Set from the launch extras. "discover" makes related videos come from the discover table,
     * and any other value uses the main video table.
     */
    private String callModule = "";

    private YouTubeVideo currentVideo = null;

    /**
     * Guards onResume so related videos are fetched at most once per screen instance.
     */
    private boolean relatedRequested = false;

    /**
     * Mirrors the player's fullscreen callback so that back can leave fullscreen instead of
     * closing the screen.
     */
    private boolean fullscreen = false;

    /**
     * Read in onLoaded. When true, the cued video starts playing; cueing alone only loads it.
     */
    private boolean autoPlay = false;

    /**
     * Keeps onResume from adding another native ad view each time the screen comes back.
     */
    private boolean nativeAdAdded = false;

    // Message 1 hides the loading indicator once related videos are shown
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                loadingLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Counts are shown as the model returns them, and only the view count gets a " views" suffix.
     */
    private void showVideoInfo(YouTubeVideo video) {
        titleView.setText(video.getVideoTitle());
        viewCountView.setText(video.getViewsCount() + " views");
        likeCountView.setText(video.getLikeCount());
        dislikeCountView.setText(video.getDislikeCount());
    }

    private void toggleDescription() {
        // The tag records the state, and "up" means expanded to ten lines. Any other tag,
        // including none at the start, expands, so the first tap on the title shows up to ten
        // lines and the second collapses it to one.
        if ("up".equals(toggleDescriptionView.getTag())) {
            titleView.setMaxLines(1);
            toggleDescriptionView.setImageResource(R.drawable.arrow_down);
            toggleDescriptionView.setTag("down");
        } else {
            titleView.setMaxLines(10);
            toggleDescriptionView.setImageResource(R.drawable.arrow_up);
            toggleDescriptionView.setTag("up");
        }
    }

    private void requestRelatedVideos() {
        // Marked before the null check, so a missing video still counts as requested and onResume
        // does not retry.
        relatedRequested = true;
        if (currentVideo != null) {
            new RelatedVideosTask().execute();
        }
    }

    /**
     * doInBackground forwards to loadRelatedVideos, and onPostExecute casts the result back to a
     * video list for showRelatedVideos.
     */
    private class RelatedVideosTask extends AsyncLoadTask {
        protected List<YouTubeVideo> loadRelatedVideos(Void... params) {
            List<YouTubeVideo> videos = null;

            // Each branch first queries with the current video's category, a count of 10 and its
            // id. If that returns null or 5 or fewer videos, the result is replaced, not merged,
            // by a query without the category. For example, 4 category matches are dropped for the
            // general list, while 6 matches are kept.
            if ("discover".equals(callModule)) {
                videos = DiscoverTubeVideosDb.getInstance().getRandomVideos(currentVideo.category, 10, currentVideo.videoId);
                if (videos == null || videos.size() <= 5) {
                    videos = DiscoverTubeVideosDb.getInstance().getRandomVideosExcluding(10, currentVideo.videoId);
                }
            } else {
                videos = TubeVideosDb.getInstance().getRandomCategoryVideos(currentVideo.category, 10, currentVideo.videoId);
                if (videos == null || videos.size() <= 5) {
                    videos = TubeVideosDb.getInstance().getRandomVideos(10, currentVideo.videoId);
                }
            }

            return videos;
        }

        protected void showRelatedVideos(List<YouTubeVideo> videos) {
            // The list is replaced, not appended to, so a repeat load shows only the new set.
            adapter.clear();
            adapter.addAll(videos);
            adapter.notifyDataSetChanged();
            // With no videos the message is never sent and the loading indicator stays up.
            // Otherwise it hides 1000 ms later.
            if (videos != null && videos.size() > 0) {
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadRelatedVideos((Void[]) params);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(Object result) {
            showRelatedVideos((List<YouTubeVideo>) result);
        }
    }

    /**
     * Interstitial kept for onBackPressed. It stays null when ads are off, the device is offline
     * or no ad comes back.
     */
    private AdWrapper interstitialAd;
    private void loadInterstitialAd() {
        if (!AdConfig.isAdEnabled(context)){
            return;
        }

        if (!ConnectionChecker.isConnected(context)) {
            return;
        }

        interstitialAd = AdManager.getInterstitialAd(context);
        if (interstitialAd != null) {
            interstitialAd.setAdListener(new AdListener() {
                                             @Override
                                             public void onAdClosed() {
                                                 super.onAdClosed();
                                                 interstitialAd.show();
                                                 finish();
                                             }

                                             @Override
                                             public void onAdFailedToLoad(int errorCode) {
                                                 Logger.logInfo("", "====:p_e" + errorCode);
                                                 // A failed load sets the shared failed-load flag. The
                                                 // next call to this method clears it.
                                                 AdManager.setLoadFailed(true);
                                             }

                                             @Override
                                             public void onAdLoaded() {
                                                 Logger.logInfo("", "====:p_ok");
                                             }
                                         });


            // If an earlier interstitial failed to load, this newly fetched one is shown straight
            // away instead of waiting for back.
            if (AdManager.isLoadFailed()){
                AdManager.setLoadFailed(false);
                interstitialAd.show();
            }
        }
    }

    private void loadNativeAd(){
        // Any earlier ad view is removed first, so the container holds only the one created here.
        adContainer.removeAllViews();
        // The container's visibility follows the outcome: gone on failure and visible on success.
        NativeExpressAdView  adView = AdReleaser.createNativeAd(context, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adContainer.setVisibility(View.GONE);
                AdReleaser.resetNativeAd();
                Logger.logInfo("","====:p_na_e" + errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                // Recorded in AdReleaser, which loadNativeAd checks below to preload another ad.
                AdReleaser.setLeftApplication(true);
            }

            @Override
            public void onAdLoaded() {
                adContainer.setVisibility(View.VISIBLE);
                Logger.logInfo("","====:p_na_ok");
            }

            @Override
            public void onAdOpened() {

            }
        });

        if (AdReleaser.isLeftApplication()){
            AdReleaser.preloadNativeAd(context);
        }

        if (AdConfig.isNativeAdEnabled(context)){
            AdReleaser.preloadNativeAd(context);
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        adContainer.addView(adView, layoutParams);
    }

    @Override
    public void onVideoSelected(YouTubeVideo video) {
        if (video != null) {
            currentVideo = video;
            showVideoInfo(currentVideo);
            playVideo(video.getVideoId());
        }
    }

    public void playVideo(String videoId) {
        // A null id, or the one already loaded, is ignored. Without a player the id is only stored
        // and onInitializationSuccess cues it later. With a player, autoPlay is set so that
        // onLoaded starts playback.
        if (videoId != null && !videoId.equals(this.videoId)) {
            this.videoId = videoId;
            if (player != null) {
                autoPlay = true;
                player.cueVideo(videoId);
            }
        }
    }

    @Override
    protected YouTubePlayer.Provider getPlayerProvider() {
        // Used by the base class to initialize the player again after the recovery dialog.
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }

    void initViews() {
        YouTubePlayerView playerView = findViewById(R.id.youtube_view);

        // Initialization is asynchronous, and its result arrives in onInitializationSuccess or
        // onInitializationFailure.
        playerView.initialize(AppConfig.getInstance().getYouTubeApiKey(), this);

        loadingLayout = findViewById(R.id.loading_progress_layout);
        loadingLayout.setVisibility(View.VISIBLE);
        recyclerView = findViewById(R.id.recycler_view);

        adapter = new RecommendVideosRecycleAdapter(this);
        adapter.setPlayerCallback(this);

        RecyclerViewNoBugLinearLayoutManager layoutManager = new RecyclerViewNoBugLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        headerView = getLayoutInflater().inflate(R.layout.videobox_player_detail_header, recyclerView, false);
        recyclerView.setHeader(headerView);

        // Load-more is off because related videos are fetched once, as a single batch.
        recyclerView.setLoadMoreEnable(false);

        titleRootLayout = headerView.findViewById(R.id.detail_title_root_layout);
        titleView = headerView.findViewById(R.id.detail_video_title_view);
        toggleDescriptionView = headerView.findViewById(R.id.detail_toggle_description_view);
        viewCountView = headerView.findViewById(R.id.detail_view_count_view);
        likeCountView = headerView.findViewById(R.id.detail_like_count_view);
        dislikeCountView = headerView.findViewById(R.id.detail_dislike_count_view);
        favoriteLayout = headerView.findViewById(R.id.detail_favorite_layout);
        favoriteButton = headerView.findViewById(R.id.btn_favorite);
        shareLayout = headerView.findViewById(R.id.detail_share_layout);

        titleRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDescription();
            }
        });

        // Header data and the favorite and share handlers are wired only when a video came with
        // the intent. Without one, the header stays empty and those controls do nothing.
        if (currentVideo != null) {
            showVideoInfo(currentVideo);

            favoriteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentVideo != null) {
                        new ToggleFavoriteTask(favoriteButton, currentVideo).execute();
                    }
                }
            });

            // Relies on onCreate setting videoId before initViews runs.
            if (FavoriteVideosDb.getInstance().existsById(videoId)) {
                favoriteButton.markFavorite();
            } else {
                favoriteButton.clearFavorite();
            }

            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (currentVideo != null) {
                        String shareBody = currentVideo.getVideoTitle() + "\n\n" + currentVideo.getVideoUrl();

                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                        startActivity(Intent.createChooser(sharingIntent, ResourceUtils.getStringResource(context, R.string.share)));
                    }
                }
            });
        }

        // Assigned last, but before onResume calls loadNativeAd, which needs it.
        adContainer = headerView.findViewById(R.id.ad_navive_container);
    }

    @Override
    public void onBackPressed() {
        // While fullscreen, back only leaves fullscreen and the screen stays open.
        if (fullscreen) {
            player.setFullscreen(false);

        } else {
            if (AdConfig.isBackAdEnabled(context)){
                // The ad is shown only if one was fetched and has finished loading. Otherwise back
                // behaves normally.
                if (interstitialAd != null && interstitialAd.isLoaded()){
                    // The screen closes when the ad does (onAdClosed).
                    interstitialAd.show();
                    AdConfig.resetClickCounter(context);
                }else{
                    super.onBackPressed();
                }
            }else{
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.videobox_player_layout);

        context = this;

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launch extras are optional. Without the video object, everything that depends on
        // currentVideo is skipped and nothing is cued.
        if (bundle != null && bundle.getSerializable("YouTubePlayer.yt_video_obj") != null) {
            currentVideo = (YouTubeVideo) bundle.getSerializable("YouTubePlayer.yt_video_obj");
            // Decides whether the first cued video starts on its own.
            autoPlay = bundle.getBoolean("YouTubePlayer.auto_paly", false);

            videoId = currentVideo.getVideoId();
            channelId = currentVideo.getChannelId();

            // May be null if the extra is absent, which the "discover".equals check tolerates.
            callModule = bundle.getString("call_module");
        }

        initViews();

        // Move the video to the top of the history
        if (currentVideo != null && HistoryVideosDb.getInstance().contains(currentVideo)) {
            HistoryVideosDb.getInstance().remove(currentVideo);
            HistoryVideosDb.getInstance().add(currentVideo);

            TubeVideosDb.getInstance().markWatched(currentVideo.getVideoId());
        } else if (currentVideo != null) {
            HistoryVideosDb.getInstance().add(currentVideo);
            TubeVideosDb.getInstance().markWatched(currentVideo.getVideoId());
        }

        if (currentVideo != null) {
            // Fetched now so that it may be ready by the time back is pressed.
            loadInterstitialAd();

        }
    }

    @Override
    public void onDestroy() {
        // The player may be null if initialization failed or has not finished.
        if (player != null) {
            player.release();
        }

        // Only the first native ad view found is removed, and the loop stops there.
        for (int i = 0; i < adContainer.getChildCount(); i++) {
            if (adContainer.getChildAt(i) instanceof NativeExpressAdView){
                adContainer.removeViewAt(i);
                break;
            }
        }

        super.onDestroy();
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        super.onInitializationFailure(provider, result);

        // Cleared so that playVideo only stores ids and back never reaches the missing player.
        this.player = null;
        fullscreen = false;
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        this.player = player;

        this.player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
            @Override
            public void onFullscreen(boolean isFullscreen) {
                // Both entering and leaving fullscreen pass through here, keeping the field
                // current for onBackPressed.
                fullscreen = isFullscreen;
            }
        });

        this.player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
            @Override
            public void onAdStarted() {

            }

            @Override
            public void onError(YouTubePlayer.ErrorReason errorReason) {

            }

            @Override
            public void onLoaded(String loadedVideoId) {
                // onLoaded fires after a cue finishes. Playback starts only when autoPlay was set
                // by the intent or by playVideo.
                if (autoPlay) {
                    VideoBoxPlayerActivity.this.player.play();
                }
            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onVideoEnded() {

            }

            @Override
            public void onVideoStarted() {

            }
        });

        // A restored player resumes its own video, so the stored id is cued only on a fresh start.
        // Cueing loads without playing, and onLoaded decides whether to play.
        if (!wasRestored && !TextUtils.isEmpty(videoId)) {
            this.player.cueVideo(videoId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Needs a video id, and runs on the first resume only, since requestRelatedVideos sets
        // relatedRequested.
        if (!TextUtils.isEmpty(videoId) && !relatedRequested) {
            requestRelatedVideos();
        }

        if (!nativeAdAdded){
            nativeAdAdded = true;
            loadNativeAd();
        }
    }
}
