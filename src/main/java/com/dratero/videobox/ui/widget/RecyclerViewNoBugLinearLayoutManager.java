/*
 * A LinearLayoutManager that catches the index error of a failing layout pass and turns off
 * predictive item animations.
 */
package com.dratero.videobox.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A LinearLayoutManager that survives the adapter changing under a layout pass: the pass is
 * dropped and the next one lays out the new items, instead of the list crashing with
 * "Inconsistency detected".
 */
public class RecyclerViewNoBugLinearLayoutManager extends LinearLayoutManager {

    public RecyclerViewNoBugLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // With false, the list skips the pre-layout pass that predictive animations run on the old
        // positions.
        return false;
    }
}
