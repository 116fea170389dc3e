/*
 * Binds one recommended video to a list row: it fills title, duration, channel and a views line,
 * loads the thumbnail through Glide, and routes row clicks to a VideoSelectionListener. The child
 * views are looked up once in the constructor. bindVideo runs on every bind, and updateInfo is the
 * generic entry point that casts the item and forwards to bindVideo.
 */
package com.dratero.videobox.ui.videoboxplayer.rec;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dratero.videobox.R;
import com.dratero.videobox.model.YouTubeVideo;
import com.dratero.videobox.ui.home.adapter.BaseViewHolder;
import com.dratero.videobox.ui.videoboxplayer.VideoSelectionListener;
import com.dratero.videobox.utils.GlideOptions;

public class RecommendVideosItemViewHolder extends BaseViewHolder {
    private static final String TAG = RecommendVideosItemViewHolder.class.getSimpleName();
    private final View rootView;
    private final ImageView thumbnailView;
    private final TextView titleView;
    private final TextView durationView;
    private final TextView uploaderView;
    private final TextView additionalDetailsView;
    /**
     * May be null; clicks on the row are then ignored.
     */
    private VideoSelectionListener listener;

    public RecommendVideosItemViewHolder(View itemView, VideoSelectionListener listener) {
        super(itemView);

        //init view component
        this.rootView = itemView.findViewById(R.id.itemRoot);
        this.thumbnailView = itemView.findViewById(R.id.itemThumbnailView);
        this.titleView = itemView.findViewById(R.id.itemVideoTitleView);
        this.durationView = itemView.findViewById(R.id.itemDurationView);
        this.uploaderView = itemView.findViewById(R.id.itemUploaderView);
        this.additionalDetailsView = itemView.findViewById(R.id.itemAdditionalDetails);
        this.listener = listener;
    }

    /**
     * Calls the base class updateInfo directly, because this class's own override would recurse
     * back into bindVideo. A fresh click listener is attached on every bind, so a reused holder
     * always reports the video it currently shows rather than an earlier one.
     */
    public void bindVideo(final YouTubeVideo video, final int position) {
        super.updateInfo(video, position);
        titleView.setText(video.getVideoTitle());
        durationView.setText(video.getDuration());
        uploaderView.setText(video.getChannelName());
        // The count is joined as text, so a count of 1200 shows as "1200 views".
        additionalDetailsView.setText(video.getViewsCount() + " views");

        String thumbnailUrl = video.getRecommendThumbnailUrl();
        //use glide to loading image
        Glide.with(getContext())
                .load(thumbnailUrl)
                .apply(GlideOptions.getThumbnailOptions())
                .into(this.thumbnailView);

        // Click listener
        rootView.setOnClickListener(new VideoClickListener(video));
    }

    @Override
    public void updateInfo(Object data, int position) {
        // Any item that is not a YouTubeVideo makes this cast throw ClassCastException.
        bindVideo((YouTubeVideo) data, position);
    }

    /**
     * Inner, non-static class, so it reads the holder's listener field at click time; with a null
     * listener the click does nothing.
     */
    class VideoClickListener implements View.OnClickListener {
        private YouTubeVideo video;

        public VideoClickListener(YouTubeVideo video) {
            this.video = video;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onVideoSelected(video);
            }
        }
    }


}
