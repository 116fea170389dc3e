/*
 * Adapter for the discover list that picks a header or video view holder from each item's
 * viewType. It passes the activity context and the current click listener to each new holder.
 */
package com.dratero.videobox.ui.discover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratero.videobox.R;
import com.dratero.videobox.VideoSelectListener;
import com.dratero.videobox.model.DiscoverItem;
import com.dratero.videobox.ui.home.adapter.BaseRecyclerAdapter;
import com.dratero.videobox.ui.home.adapter.BaseViewHolder;

public class DiscoverVideosRecycleAdapter extends BaseRecyclerAdapter<DiscoverItem> {

    private Context context;
    protected VideoSelectListener itemClickListener;

    public DiscoverVideosRecycleAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder;
        // View type 0 becomes a section header; every other value becomes a video row.
        if (viewType == 0) {
            View headerView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.videobox_discover_headline, null, false);
            baseViewHolder = new DiscoverHeaderViewHolder(context, headerView);

        } else {
            View videoItemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.videobox_discover_video_grid_item, null, false);
           // The listener is copied into the holder at creation, so setItemClickListener must be
           // called before rows are created for taps to reach it.
           baseViewHolder = new DiscoverVideosItemViewHolder(context, videoItemView, itemClickListener);
        }
        return baseViewHolder;
    }


    public void setItemClickListener(VideoSelectListener listener) {
        this.itemClickListener = listener;
    }


    @Override
    public void bindItemView(BaseViewHolder holder, int position) {
        super.bindItemView(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the item itself, so items decide whether they render as headers
        // (0) or videos.
        DiscoverItem item = getItem(position);
        return item.viewType;
    }
}
