/*
 * Binds one history video to a list row and wires its two click targets. Tapping the row forwards
 * the video to the `VideoSelectListener` given at construction. Tapping the delete button removes
 * the video from `HistoryVideosDb`. The flag passed on binding decides whether the delete button
 * is visible.
 */
package com.dratero.videobox.ui.me.history;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dratero.videobox.R;
import com.dratero.videobox.VideoSelectListener;
import com.dratero.videobox.db.HistoryVideosDb;
import com.dratero.videobox.model.YouTubeVideo;
import com.dratero.videobox.ui.home.adapter.BaseViewHolder;
import com.dratero.videobox.utils.GlideOptions;

public class HistoryVideosItemViewHolder extends BaseViewHolder {

    private static final String TAG = HistoryVideosItemViewHolder.class.getSimpleName();
    private final ImageView thumbnailView;
    private final View itemRoot;
    private final ImageView deleteButton;
    private final TextView titleView;
    private final TextView durationView;
    private final TextView uploaderView;
    private final TextView additionalDetailsView;
    /**
     * May be null, in which case row taps are ignored.
     */
    private VideoSelectListener listener;

    public HistoryVideosItemViewHolder(View view, VideoSelectListener listener) {
        super(view);
        itemRoot = view.findViewById(R.id.itemRoot);
        deleteButton =  view.findViewById(R.id.item_delete);
        thumbnailView = view.findViewById(R.id.itemThumbnailView);
        titleView = view.findViewById(R.id.itemVideoTitleView);
        durationView = view.findViewById(R.id.itemDurationView);
        uploaderView = view.findViewById(R.id.itemUploaderView);
        additionalDetailsView = view.findViewById(R.id.itemAdditionalDetails);
        this.listener = listener;
    }

    /**
     * Called on every rebind of a recycled row, so each view, including the click listeners, is
     * reset for the new video.
     */
    public void bindVideo(YouTubeVideo video, int flag){
        // Calls the base implementation explicitly; calling `updateInfo` here would re-enter the
        // override below and loop.
        super.updateInfo(video, flag);
        titleView.setText(video.getVideoTitle());
        durationView.setText(video.getDuration());
        uploaderView.setText(video.getChannelName());
        // The count is shown with a literal " views" suffix, for example 1200 becomes "1200
        // views".
        additionalDetailsView.setText(video.getViewsCount() + " views");

        // 1 means edit mode: show the delete button
        if (flag == 1){
            deleteButton.setVisibility(View.VISIBLE);
        }else{
            deleteButton.setVisibility(View.GONE);
        }

        String url = video.getRecommendThumbnailUrl();

        Glide.with(getContext())
                .load(url).apply(GlideOptions.getThumbnailOptions())
                .into(thumbnailView);

        // New listeners are created per bind so a recycled row acts on its current video, not the
        // one it first showed.
        itemRoot.setOnClickListener(new ItemClickListener(video));
        deleteButton.setOnClickListener(new DeleteClickListener(video));

    }

    /**
     * Entry point used by the adapter; it assumes the item is a `YouTubeVideo` and fails on a cast
     * otherwise.
     */
    @Override
    public void updateInfo(Object item, int flag) {
        bindVideo((YouTubeVideo) item, flag);
    }

    class ItemClickListener implements View.OnClickListener {

        private YouTubeVideo video = null;
        public ItemClickListener(YouTubeVideo video) {
            this.video = video;
        }

        @Override
        public void onClick(View v) {
            if (listener != null){
                listener.onVideoSelected(video);
            }
        }
    }
    class DeleteClickListener implements View.OnClickListener {

        private YouTubeVideo video = null;
        public DeleteClickListener(YouTubeVideo video) {
            this.video = video;
        }

        @Override
        public void onClick(View v) {

            // Only the database is changed here; the list row is not removed directly by this
            // holder.
            HistoryVideosDb.getInstance().remove(video);
        }
    }
}
