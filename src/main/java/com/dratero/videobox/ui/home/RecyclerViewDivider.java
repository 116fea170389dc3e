/*
 * Draws separators between the visible children of a RecyclerView and reserves space under items.
 * With VERTICAL orientation, a strip `spacing` pixels wide is drawn to the right of each child
 * across the parent's padded height; otherwise a strip is drawn below each child across the padded
 * width. Each strip is filled by the theme's listDivider drawable when one exists, and also by a
 * solid paint when the four-argument constructor supplied a colour.
 */
package com.dratero.videobox.ui.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    /**
     * This single theme attribute is read in the constructor to get the default divider drawable,
     * which is null if the theme does not define it.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
    private Drawable divider;
    private int orientation;
    /**
     * The two-argument constructor keeps this 2 px default and leaves paint null, so only the
     * theme drawable is drawn.
     */
    private int spacing = 2;
    private Paint paint;

    public RecyclerViewDivider(Context context, int orientation) {
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("Please enter the correct parameters\ufffd\ufffd");
        }
        this.orientation = orientation;

        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        // The TypedArray goes back to the pool after the drawable is read and must not be used
        // afterwards.
        a.recycle();
    }

    /**
     * color is an ARGB int; when both the theme drawable and the paint exist, both are drawn over
     * the same bounds.
     */
    public RecyclerViewDivider(Context context, int orientation, int spacing, int color) {
        this(context, orientation);
        this.spacing = spacing;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        // The loop stops before the last visible child, so no strip follows it; indices are
        // visible children, not adapter positions.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The strip starts just below the child's bottom margin; a child with bottom 300,
            // margin 0 and spacing 10 gets a strip from 300 to 310.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + spacing;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The strip starts just right of the child's right margin and is `spacing` pixels
            // wide.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + spacing;

            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // The first and last adapter positions get no offset and every other item gets `spacing`
        // below it; with 5 items, positions 1 to 3 get spacing.
        int itemPosition = parent.getChildAdapterPosition(view);
        int allItemCount = parent.getAdapter().getItemCount();
        int firstPosition = 0;
        int lastPosition = allItemCount - 1;

        // no spacing after the first and the last item
        if (itemPosition == firstPosition) {
            outRect.set(0, 0, 0, 0);
        } else if (itemPosition == lastPosition) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 0, 0, spacing);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }
}
