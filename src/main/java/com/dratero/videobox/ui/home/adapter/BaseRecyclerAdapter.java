/*
 * Owns the item list and routes RecyclerView's create and bind calls to the subclass's
 * createItemViewHolder and to each holder's updateInfo. Changes through addAll, insertAll and
 * clear notify the list; getItems returns the same list, so changes made through it are not
 * announced.
 */
package com.dratero.videobox.ui.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter every list extends: it holds the items and hands each row to a BaseViewHolder.
 * Each change to the items is announced, so it shows on screen.
 */
public abstract class BaseRecyclerAdapter<M> extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private final List<M> items = new ArrayList<>();

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    public abstract BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    /**
     * Binds item and position by default; subclasses may pass something else as the second value.
     */
    @SuppressWarnings("unchecked")
    public void bindItemView(BaseViewHolder holder, int position) {
        holder.updateInfo(getItem(position), position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindItemView(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public M getItem(int position) {
        return items.get(position);
    }

    public List<M> getItems() {
        return items;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void addAll(List<M> list) {
        int start = items.size();
        items.addAll(list);
        // Announces only the new tail: with 5 items, adding 3 notifies positions 5 to 7.
        notifyItemRangeInserted(start, list.size());
    }

    public void insertAll(List<M> list, int position) {
        // position must lie between 0 and the size, or ArrayList throws IndexOutOfBoundsException;
        // later rows shift down by list.size().
        items.addAll(position, list);
        notifyItemRangeInserted(position, list.size());
    }

    public void clear() {
        items.clear();
        // A full refresh, as every position is gone.
        notifyDataSetChanged();
    }
}
