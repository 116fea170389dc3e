/*
 * Base RecyclerView holder that either wraps a given item view or inflates a layout into the
 * parent without attaching it. It offers a typed child lookup and the item's context, and its
 * updateInfo is an empty hook that subclasses override to bind one item.
 */
package com.dratero.videobox.ui.home.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Abstract base view holder. To be extended.
 * @see BaseRecyclerAdapter
 */

public abstract class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public BaseViewHolder(ViewGroup parent, @LayoutRes int layoutId) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    /**
     * Unchecked cast: the caller's expected type decides T, so asking for the wrong view type
     * fails with ClassCastException where the result is used.
     */
    protected <T extends View> T $(@IdRes int id) {
        return (T) itemView.findViewById(id);
    }

    protected Context getContext() {
        return itemView.getContext();
    }

    public void updateInfo(M data, int position) {
    }
}
