/*
 * Adapter for the favorites list that inflates the favorite row layout and binds each item with an
 * edit flag in place of its position. FavoriteActivity sets both the listener and the edit mode.
 * The listener is captured when a holder is created, while the edit mode is read each time a row
 * binds.
 */
package com.dratero.videobox.ui.me.favorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratero.videobox.R;
import com.dratero.videobox.VideoSelectListener;
import com.dratero.videobox.model.YouTubeVideo;
import com.dratero.videobox.ui.home.adapter.BaseRecyclerAdapter;
import com.dratero.videobox.ui.home.adapter.BaseViewHolder;

public class FavoriteVideosRecycleAdapter extends
        BaseRecyclerAdapter<YouTubeVideo> {

    protected VideoSelectListener videoListener;
    private boolean editMode = false;
    private Context context;

    public FavoriteVideosRecycleAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent,
                                               int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.videobox_fragment_me_favorite_list_item, parent, false);
        return new FavoriteVideosItemViewHolder(v,
                videoListener);
    }

    public void setVideoListener(VideoSelectListener l) {
        videoListener = l;
    }

    @Override
    public void bindItemView(BaseViewHolder holder, int position) {
         // Does not call the base binding: the holder gets 1 in edit mode and 0 otherwise, which
         // its bindVideo reads as the delete-button switch.
         if (editMode) {
            holder.updateInfo(getItem(position), 1);
        } else {
            holder.updateInfo(getItem(position), 0);
        }
    }

    /**
     * Only stores the flag, so rows already bound keep their delete-button state until they are
     * bound again.
     */
    public void setEditMode(boolean flag) {
        editMode = flag;
    }


}
