/*
 * Adapter for recommended videos that inflates videobox_player_recommend_video_item rows and gives
 * each new RecommendVideosItemViewHolder the current player callback. Binding is left to
 * BaseRecyclerAdapter.
 */
package com.dratero.videobox.ui.videoboxplayer.rec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratero.videobox.R;
import com.dratero.videobox.model.YouTubeVideo;
import com.dratero.videobox.ui.home.adapter.BaseRecyclerAdapter;
import com.dratero.videobox.ui.home.adapter.BaseViewHolder;
import com.dratero.videobox.ui.videoboxplayer.VideoSelectionListener;

public class RecommendVideosRecycleAdapter extends BaseRecyclerAdapter<YouTubeVideo> {

    protected VideoSelectionListener playerCallback;
    private Context context;

    public RecommendVideosRecycleAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        //Create view item
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.videobox_player_recommend_video_item, parent, false);
        // The callback is captured when the holder is created. setPlayerCallback must therefore
        // run before rows are created, because holders made earlier keep the old value, which may
        // be null.
        return new RecommendVideosItemViewHolder(view, playerCallback);
    }

    @Override
    public void bindItemView(BaseViewHolder viewHolder, int position) {
        super.bindItemView(viewHolder, position);
    }

    /**
     * set callback
     *
     * @param callback
     */
    public void setPlayerCallback(VideoSelectionListener callback) {
        playerCallback = callback;
    }
}
