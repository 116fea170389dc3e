/*
 * Every callback, whatever its range, becomes one notifyDataSetChanged on the wrapper, so the
 * wrapper never has to map a wrapped range into its own positions; the list then redraws all rows
 * and loses per-item change animations.
 */
package com.dratero.videobox.ui.widget;

import android.support.v7.widget.RecyclerView;

/**
 * Watches a wrapped adapter and tells the wrapping one that its data changed, as the wrapper's
 * own positions (with its extra rows) differ from the wrapped adapter's.
 */
public class ChangeForwarder extends RecyclerView.AdapterDataObserver {

    /**
     * The adapter that receives the refreshes; one forwarder serves one wrapper.
     */
    private final RecyclerView.Adapter wrapper;

    public ChangeForwarder(RecyclerView.Adapter wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onChanged() {
        wrapper.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        wrapper.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        wrapper.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        wrapper.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        wrapper.notifyDataSetChanged();
    }
}
