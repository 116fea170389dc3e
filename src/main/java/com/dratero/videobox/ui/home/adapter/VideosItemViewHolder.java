/*
 * Binds one video into a list row: title, channel name, duration, view count and a thumbnail
 * loaded by Glide, plus handlers for selecting, favoriting and sharing. The adapter calls
 * updateInfo, which casts the item and goes through setVideo. setVideo stores the video in a field
 * before bindVideoViews runs. A row click hands the video captured at bind time to the
 * VideoSelectListener given to the constructor. The favorite and share handlers read the field at
 * click time, so they act on the video bound last.
 */
package com.dratero.videobox.ui.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dratero.videobox.R;
import com.dratero.videobox.VideoSelectListener;
import com.dratero.videobox.db.FavoriteVideosDb;
import com.dratero.videobox.model.YouTubeVideo;
import com.dratero.videobox.ui.task.ToggleFavoriteTask;
import com.dratero.videobox.ui.widget.FavoriteButton;
import com.dratero.videobox.utils.GlideOptions;
import com.dratero.videobox.utils.ResourceUtils;

public class VideosItemViewHolder extends BaseViewHolder {

    private static final String TAG = VideosItemViewHolder.class.getSimpleName();

    private TextView titleView;
    private TextView channelTitleView;
    private TextView durationView;
    private TextView viewsView;
    private ImageView thumbnailView;
    private View rootView;
    private FavoriteButton favoriteButton;
    private View shareButton;
    private VideoSelectListener listener;
    private Context context;
    private YouTubeVideo video = null;

    public VideosItemViewHolder(Context context, View v, VideoSelectListener listener) {
        super(v);
        this.rootView = v;
        this.titleView = v.findViewById(R.id.title_text_view);
        this.channelTitleView = v.findViewById(R.id.channel_title_text_view);
        this.durationView = v.findViewById(R.id.video_duration_text_view);
        this.viewsView = v.findViewById(R.id.views_text_view);
        this.thumbnailView = v.findViewById(R.id.thumbnail_image_view);
        this.favoriteButton = v.findViewById(R.id.btn_favorite);
        this.shareButton = v.findViewById(R.id.btn_share);

        this.context = context;
        this.listener = listener;

    }

    /**
     * Holds the video captured when the row was bound; onClick forwards it to the holder's
     * listener and does nothing when the holder got no listener.
     */
    class VideoItemClickListener implements View.OnClickListener {

        private Context context;
        private YouTubeVideo video;

        public VideoItemClickListener(Context context, YouTubeVideo video) {
            this.context = context;
            this.video = video;
        }

        @Override
        public void onClick(View v) {

            if (listener != null) {

                listener.onVideoSelected(video);
            }

        }
    }

    private void bindVideoViews(YouTubeVideo v, boolean includeChannel) {
        titleView.setText(v.getVideoTitle());
        // With includeChannel false the channel text is set to empty rather than left alone, so a
        // recycled row never shows a previous video's channel.
        channelTitleView.setText(includeChannel ? v.getChannelName() : "");
        durationView.setText(v.getDuration());
        // Whatever getViewsCount returns is appended as-is, so 1234 gives "1234 views" with no
        // number formatting.
        viewsView.setText(v.getViewsCount() + " views");
        String url = v.getRecommendThumbnailUrl();
        Glide.with(getContext())
                .load(url)
                .apply(GlideOptions.getThumbnailOptions())
                .into(thumbnailView);
        // A new listener is made on every bind, so a recycled row always selects the video it now
        // shows, not an earlier one.
        rootView.setOnClickListener(new VideoItemClickListener(getContext(), v));
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside this onClick the name v is the clicked View, which shadows the bound
                // video, so the task gets the video field instead.
                new ToggleFavoriteTask(favoriteButton, video).execute();
            }
        });

        // The favorite mark is set one way or the other on every bind, so a recycled button never
        // keeps another video's state.
        if (FavoriteVideosDb.getInstance().contains(v)) {
            favoriteButton.markFavorite();
        } else {
            favoriteButton.clearFavorite();
        }

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a title "Cats" the text is "Cats", a blank line, then the video URL.
                final String shareText = video.getVideoTitle() + "\n\n" + video.getVideoUrl();
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(Intent.createChooser(intent,
                        ResourceUtils.getStringResource(getContext(), R.string.share)));
            }
        });
    }

    /**
     * The position only reaches the base method, which ignores it. The video field must be assigned
     * before binding, since the favorite and share listeners read it.
     */
    public void setVideo(YouTubeVideo v, int position) {
        super.updateInfo(v, position);
        video = v;
        bindVideoViews(video, true);
    }

    @Override
    public void updateInfo(Object data, int position) {
        // Unchecked cast: an item that is not a YouTubeVideo throws ClassCastException here.
        setVideo((YouTubeVideo) data, position);
    }

}
