/*
 * Starts playback of a YouTubeVideo by building an explicit Intent and launching an activity from
 * the given Context. play asks ApkUtils whether the package com.google.android.youtube is
 * installed. If it is, play opens VideoBoxPlayerActivity; if not, it opens BrowActivity with the
 * video URL as the Intent data. Both paths put the video object and the autoplay flag under the
 * same extra keys, so either activity reads them the same way. Only the player path adds
 * call_module.
 */
package com.dratero.videobox.ui.videoboxplayer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dratero.brow.BrowActivity;
import com.dratero.videobox.model.YouTubeVideo;
import com.dratero.videobox.utils.ApkUtils;

public class VideoPlayerLauncher {
    private static final String TAG = VideoPlayerLauncher.class.getSimpleName();


    public static void openInBrowser(Context context, YouTubeVideo video, boolean autoPlay) {
        Intent intent = new Intent(context, BrowActivity.class);
        // Only the browser path sets Intent data, taken from Uri.parse of the video URL; the
        // player path relies on the extras alone.
        intent.setData(Uri.parse(video.getVideoUrl()));
        intent.putExtra("YouTubePlayer.yt_video_obj", video);
        intent.putExtra("YouTubePlayer.auto_paly", autoPlay);
        context.startActivity(intent);
    }

    public static void play(Context context, YouTubeVideo video, boolean autoPlay, String callModule) {
        // Use the in-app player when the YouTube app is installed, otherwise the in-app browser.
        if (isYouTubeInstalled(context)) {
            openPlayerActivity(context, video, autoPlay, callModule);
        }else{
            openInBrowser(context, video, autoPlay);
        }
    }

    public static boolean isYouTubeInstalled(Context context){
        return ApkUtils.isPackageInstalled(context,"com.google.android.youtube");
    }


    private static void openPlayerActivity(Context context, YouTubeVideo video, boolean autoPlay, String callModule) {
        Intent intent = new Intent(context, VideoBoxPlayerActivity.class);
        intent.putExtra("YouTubePlayer.yt_video_obj", video);
        intent.putExtra("YouTubePlayer.auto_paly", autoPlay);
        intent.putExtra("call_module", callModule);
        context.startActivity(intent);
    }

}
