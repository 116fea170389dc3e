/*
 * MainActivity implements this to receive the video a user picked.
 */
package com.dratero.videobox;

import com.dratero.videobox.model.YouTubeVideo;

public interface VideoSelectListener {
	void onVideoSelected(YouTubeVideo video);
}
