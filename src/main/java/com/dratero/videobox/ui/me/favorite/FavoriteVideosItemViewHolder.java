/*
 * Binds one favorite video into a row: title, duration, channel, view count and a Glide thumbnail.
 * A row click goes to the VideoSelectListener, and the delete button removes the video from
 * FavoriteVideosDb. The adapter passes a flag through updateInfo: 1 shows the delete button and
 * any other value hides it. Both click handlers capture the video of the current bind and are
 * replaced on each bind, so a recycled row acts on its current item.
 */
package com.dratero.videobox.ui.me.favorite;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dratero.videobox.R;
import com.dratero.videobox.VideoSelectListener;
import com.dratero.videobox.db.FavoriteVideosDb;
import com.dratero.videobox.model.YouTubeVideo;
import com.dratero.videobox.ui.home.adapter.BaseViewHolder;
import com.dratero.videobox.utils.GlideOptions;

public class FavoriteVideosItemViewHolder extends BaseViewHolder{

    private static final String TAG = FavoriteVideosItemViewHolder.class.getSimpleName();

    private final TextView titleView;
    private final TextView durationView;
    private final TextView uploaderView;
    private final TextView additionalDetailsView;
    private final ImageView thumbnailView;
    private final View itemRoot;
    private final ImageView deleteButton;
    private VideoSelectListener listener;

    public FavoriteVideosItemViewHolder(View v, VideoSelectListener l) {
        super(v);
        itemRoot = v.findViewById(R.id.itemRoot);
        deleteButton = v.findViewById(R.id.item_delete);
        thumbnailView = v.findViewById(R.id.itemThumbnailView);
        titleView = v.findViewById(R.id.itemVideoTitleView);
        durationView = v.findViewById(R.id.itemDurationView);
        uploaderView = v.findViewById(R.id.itemUploaderView);
        additionalDetailsView = v.findViewById(R.id.itemAdditionalDetails);
        listener = l;
    }

    /**
     * Does nothing when the holder was built with a null listener.
     */
    class ItemClickListener implements View.OnClickListener {

        private YouTubeVideo video;

        public ItemClickListener(YouTubeVideo video) {
            this.video = video;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onVideoSelected(video);
            }
        }

    }

    class DeleteClickListener implements View.OnClickListener {

        private YouTubeVideo video;

        public DeleteClickListener(YouTubeVideo video) {
            this.video = video;
        }

        @Override
        public void onClick(View v) {
            // Only removes from the database; nothing here updates the adapter or this row.
            FavoriteVideosDb.getInstance()
                    .remove(video);
        }

    }


    public void bindVideo(YouTubeVideo video, int flag) {
        // The flag reaches the base hook as its position argument, and the base hook does nothing
        // with it.
        super.updateInfo(video, flag);
        titleView.setText(video.getVideoTitle());
        durationView.setText(video.getDuration());
        uploaderView.setText(video.getChannelName());
        additionalDetailsView.setText(video.getViewsCount() + " views");
        // In edit mode the adapter passes 1 and the delete button shows. Otherwise it passes 0 and
        // the button is GONE, taking no layout space.
        if (flag == 1) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        String url = video.getRecommendThumbnailUrl();
        Glide.with(getContext())
                .load(url)
                .apply(GlideOptions.getThumbnailOptions())
                .into(thumbnailView);
        itemRoot.setOnClickListener(new ItemClickListener(video));
        deleteButton.setOnClickListener(new DeleteClickListener(video));
    }

    @Override
    public void updateInfo(Object data, int flag) {
        // Unchecked cast: an item that is not a YouTubeVideo throws ClassCastException.
        bindVideo((YouTubeVideo) data, flag);
    }
}
