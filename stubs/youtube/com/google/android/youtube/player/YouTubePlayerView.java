// Stand-in for the YouTube Android Player API's player view; not the real library. It plays
// nothing: initialization always succeeds and the player only reports state changes.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * The developer key is ignored and wasRestored is always false. The player calls onLoading and
 * onLoaded at once from cueVideo, and onVideoStarted only after a cue. It never reports ads, an
 * end or errors.
 */
public class YouTubePlayerView extends View implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        final YouTubePlayer player = new FakePlayer();
        // A main-looper Handler rather than View.post, so the result arrives even before the
        // view is attached to a window.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }

    private static class FakePlayer implements YouTubePlayer {
        private String videoId;
        private OnFullscreenListener fullscreenListener;
        private PlayerStateChangeListener stateListener;

        @Override
        public void cueVideo(String videoId) {
            this.videoId = videoId;
            if (stateListener != null) {
                stateListener.onLoading();
                stateListener.onLoaded(videoId);
            }
        }

        @Override
        public void play() {
            if (videoId != null && stateListener != null) {
                stateListener.onVideoStarted();
            }
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            if (fullscreenListener != null) {
                fullscreenListener.onFullscreen(fullscreen);
            }
        }

        @Override
        public void release() {
            fullscreenListener = null;
            stateListener = null;
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener l) {
            fullscreenListener = l;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener l) {
            stateListener = l;
        }
    }
}
