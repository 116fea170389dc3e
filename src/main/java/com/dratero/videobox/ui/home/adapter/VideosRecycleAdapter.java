/*
 * Adapter for YouTubeVideo rows that inflates the home video item layout for each new holder and
 * hands it the current VideoSelectListener. Binding is left to the base adapter.
 */
package com.dratero.videobox.ui.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratero.videobox.R;
import com.dratero.videobox.VideoSelectListener;
import com.dratero.videobox.model.YouTubeVideo;

public class VideosRecycleAdapter extends BaseRecyclerAdapter<YouTubeVideo> {

    protected VideoSelectListener videoListener;
    private Context context;

    public VideosRecycleAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.videobox_home_fragment_video_item, parent, false);
        // The listener is captured when the holder is created. setVideoListener must therefore run
        // before holders are made; holders created earlier keep the old listener.
        return new VideosItemViewHolder(context, v, videoListener);
    }

    public void setVideoListener(VideoSelectListener l) {
        videoListener = l;
    }

    @Override
    public void bindItemView(BaseViewHolder holder, int position) {
        super.bindItemView(holder, position);
    }
}
