/*
 * View holder for one video row in the discover list. Binding fills the title, duration and a
 * Glide-loaded thumbnail, and a tap passes the row's video to the VideoSelectListener given at
 * construction.
 */
package com.dratero.videobox.ui.discover;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dratero.videobox.R;
import com.dratero.videobox.VideoSelectListener;
import com.dratero.videobox.model.DiscoverItem;
import com.dratero.videobox.model.YouTubeVideo;
import com.dratero.videobox.ui.home.adapter.BaseViewHolder;
import com.dratero.videobox.utils.GlideOptions;

public class DiscoverVideosItemViewHolder extends BaseViewHolder{

    private TextView titleView;
    private TextView durationView;
    private ImageView thumbnailView;

    private Context context;
    private VideoSelectListener clickListener;
    private View itemView;
    private static final String TAG = DiscoverVideosItemViewHolder.class.getSimpleName();

    public DiscoverVideosItemViewHolder(Context context, View itemView, VideoSelectListener clickListener) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
        this.clickListener = clickListener;

        titleView = itemView.findViewById(R.id.title_text_view);
        durationView = itemView.findViewById(R.id.video_duration_text_view);
        thumbnailView = itemView.findViewById(R.id.thumbnail_image_view);

    }

    /**
     * Thumbnails load through Glide with the shared thumbnail options; a new click listener is
     * attached each bind so a recycled row reports its current video.
     */
    private void bindVideo(DiscoverItem item ,boolean isGridStyle) {
        titleView.setText(item.video.getVideoTitle());
        durationView.setText(item.video.getDuration());
        Glide.with(getContext())
                .load(item.video.getRecommendThumbnailUrl())
                .apply(GlideOptions.getThumbnailOptions())
                .into(thumbnailView);
        itemView.setOnClickListener(new VideoClickListener(getContext(), item.video));
    }


    /**
     * Records the item and position in the base holder before binding the video fields.
     */
    public void bind(DiscoverItem item, int position) {
        super.updateInfo(item, position);
        bindVideo(item,true);
    }

    @Override
    public void updateInfo(Object item, int position) {
        bind((DiscoverItem) item, position);
    }


    /**
     * listener of clicking item
     */
    class VideoClickListener implements View.OnClickListener {
        private Context context;
        private YouTubeVideo video;
        public VideoClickListener(Context context, YouTubeVideo video) {
            this.context = context;
            this.video = video;
        }

        @Override
        public void onClick(View v) {

            // With a null listener the tap is ignored.
            if (clickListener != null) {
                clickListener.onVideoSelected(video);
            }

        }

    }
}
