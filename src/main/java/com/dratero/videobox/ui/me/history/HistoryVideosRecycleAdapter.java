/*
 * Adapts history videos to `HistoryVideosItemViewHolder` rows. It turns its edit flag into the
 * per-row flag, 1 when editing and 0 otherwise, and passes the selection listener to each new
 * holder.
 */
package com.dratero.videobox.ui.me.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratero.videobox.R;
import com.dratero.videobox.VideoSelectListener;
import com.dratero.videobox.model.YouTubeVideo;
import com.dratero.videobox.ui.home.adapter.BaseRecyclerAdapter;
import com.dratero.videobox.ui.home.adapter.BaseViewHolder;

public class HistoryVideosRecycleAdapter extends BaseRecyclerAdapter<YouTubeVideo> {
    protected VideoSelectListener listener;
    private Context context;
    private boolean editMode = false;

    public HistoryVideosRecycleAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.videobox_fragment_me_favorite_list_item, parent, false);
        // The listener is captured at holder creation, so `setItemListener` must be called before
        // rows are created; holders made earlier keep the old value.
        return new HistoryVideosItemViewHolder(view,listener);
    }

    public void setItemListener(VideoSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void bindItemView(BaseViewHolder holder, int position) {
        if (editMode){
            holder.updateInfo(getItem(position),1);
        }else {
            holder.updateInfo(getItem(position),0);
        }
    }

    /**
     * Rows reflect a new value only when they are next bound; this setter does not rebind rows
     * itself.
     */
    public void setEditMode(boolean editMode){
        this.editMode = editMode;
    }
}
