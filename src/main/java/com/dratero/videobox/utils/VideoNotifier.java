/*
 * Creates the channel, then the target intent, then its PendingIntent, and posts the notification;
 * on Android O and later the channel must exist before notify.
 */
package com.dratero.videobox.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dratero.brow.BrowActivity;
import com.dratero.videobox.R;
import com.dratero.videobox.model.YouTubeVideo;
import com.dratero.videobox.ui.videoboxplayer.VideoBoxPlayerActivity;
import com.dratero.videobox.ui.videoboxplayer.VideoPlayerLauncher;

/**
 * Recommends a stored video in a notification. A tap opens it on the route VideoPlayerLauncher
 * takes: the player with the YouTube app installed, the in-app browser without it.
 */
public class VideoNotifier {

    private static final String CHANNEL_ID = "recommend";
    /**
     * A fixed id, so a new recommendation replaces the one still showing instead of adding a
     * second.
     */
    private static final int NOTIFICATION_ID = 1;

    public void showVideoNotification(Context context, YouTubeVideo video) {
        // A null video posts nothing.
        if (video == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists leaves that channel in place, so this is
            // safe to run on every call.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Class<?> target = VideoPlayerLauncher.isYouTubeInstalled(context) ? VideoBoxPlayerActivity.class : BrowActivity.class;
        Intent intent = new Intent(context, target);
        // The URL goes in as the intent's data, and the video object and the auto-play flag go in
        // as extras.
        intent.setData(Uri.parse(video.getVideoUrl()));
        intent.putExtra("YouTubePlayer.yt_video_obj", video);
        intent.putExtra("YouTubePlayer.auto_paly", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras are
        // replaced by the latest video's.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(video.getVideoTitle())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }
}
