/*
 * Callback that hands a chosen video to its receiver, which the player screen implements.
 */
package com.dratero.videobox.ui.videoboxplayer;

import com.dratero.videobox.model.YouTubeVideo;

public interface VideoSelectionListener {
    public void onVideoSelected(YouTubeVideo video);
}
