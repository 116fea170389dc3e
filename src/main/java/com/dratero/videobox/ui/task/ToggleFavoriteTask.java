/*
 * Flips one video's favorite state in FavoriteVideosDb off the main thread, then updates the
 * button on the main thread from the returned flag.
 */
package com.dratero.videobox.ui.task;

import com.dratero.videobox.db.FavoriteVideosDb;
import com.dratero.videobox.model.YouTubeVideo;
import com.dratero.videobox.ui.widget.FavoriteButton;

/**
 * Adds the video to the favorites when it is not one and removes it when it is, then shows the new
 * state on the button.
 */
public class ToggleFavoriteTask extends AsyncLoadTask {

    private final FavoriteButton button;
    private final YouTubeVideo video;

    public ToggleFavoriteTask(FavoriteButton button, YouTubeVideo video) {
        this.button = button;
        this.video = video;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        FavoriteVideosDb favorites = FavoriteVideosDb.getInstance();
        // Presence is checked by video id; the result is true when the video was added and false
        // when it was removed.
        if (favorites.existsById(video.getVideoId())) {
            favorites.remove(video);
            return false;
        }
        favorites.add(video);
        return true;
    }

    @Override
    protected void onPostExecute(Object favorite) {
        // The boxed Boolean from doInBackground arrives as an Object and is cast back.
        if ((Boolean) favorite) {
            button.markFavorite();
        } else {
            button.clearFavorite();
        }
    }
}
