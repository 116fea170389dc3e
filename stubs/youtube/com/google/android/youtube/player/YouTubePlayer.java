// Stand-in for the YouTube Android Player API's player interface; not the real library.
package com.google.android.youtube.player;

/**
 * Declares only a small part of the real player interface, so calls to its other methods won't
 * compile here.
 */
public interface YouTubePlayer {

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    enum ErrorReason {
        UNKNOWN,
        NOT_PLAYABLE,
        NETWORK_ERROR
    }

    void cueVideo(String videoId);

    void play();

    void setFullscreen(boolean fullscreen);

    void release();

    void setOnFullscreenListener(OnFullscreenListener l);

    void setPlayerStateChangeListener(PlayerStateChangeListener l);
}
