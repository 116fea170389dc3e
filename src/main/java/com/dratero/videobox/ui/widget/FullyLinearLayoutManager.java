/*
 * LinearLayoutManager whose onMeasure sizes the RecyclerView to the sum of its items along the
 * layout orientation and takes the cross-axis size from the first item. It measures every item
 * through the Recycler via measureItem, which writes into the shared childSize array. An EXACTLY
 * spec on either axis then replaces the computed size for that axis.
 */
package com.dratero.videobox.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 适配类
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    private static final String TAG = FullyLinearLayoutManager.class.getSimpleName();


    /**
     * Scratch buffer reused for each item: index 0 holds the width and index 1 the height, both
     * including margins. If measuring an item fails or yields no view, the array keeps the
     * previous item's values.
     */
    private int[] childSize = new int[2];

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Gets the view for the position from the recycler and measures it against the given specs
     * minus this manager's padding. It writes the margin-inclusive size into size, then recycles
     * the view. Any exception is printed and swallowed.
     */
    private void measureItem(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] size) {
        try {
            View view = recycler.getViewForPosition(position);
            if (view != null) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);
                view.measure(childWidthSpec, childHeightSpec);
                size[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                size[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                recycler.recycleView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int height = 0;
        int width = 0;
        for (int i = 0; i < getItemCount(); i++) {
            // Both specs are built in UNSPECIFIED mode so the parent's size does not bound the
            // item. Example, vertical with three items 100, 120 and 80 high: height becomes 300
            // and width comes from item 0.
            measureItem(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), childSize);

            if (getOrientation() == RecyclerView.HORIZONTAL) {
                width += childSize[0];
                if (i == 0) {
                    height = childSize[1];
                }
            } else {
                height += childSize[1];
                if (i == 0) {
                    width = childSize[0];
                }
            }
        }

        // Only EXACTLY replaces the summed value; AT_MOST and UNSPECIFIED keep it as computed,
        // with no clamp to the spec size.
        switch (widthMode) {
            // Exact measurement
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
                break;
            default:

                break;
        }


        switch (heightMode) {
            // Exact measurement
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            default:

                break;
        }
        setMeasuredDimension(width, height);
    }


}
