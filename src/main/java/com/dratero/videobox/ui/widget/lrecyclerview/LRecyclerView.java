/*
 * Lays out the given rows between a refresh header at position 0 and a footer at the end, and
 * drives both from touch and scroll events. Four flags hold the state: refreshing and loadingMore
 * block new requests, while noMore and error choose the footer text. After onRefresh the caller
 * must call refreshComplete to close the header; after onLoadMore it must call refreshComplete,
 * setNoMore or setError, since loadingMore blocks every further page until then.
 */
package com.dratero.videobox.ui.widget.lrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratero.videobox.R;
import com.dratero.videobox.ui.widget.ChangeForwarder;
import com.dratero.videobox.ui.widget.lrecyclerview.interfaces.OnLoadMoreListener;
import com.dratero.videobox.ui.widget.lrecyclerview.interfaces.OnRefreshListener;

/**
 * A list with pull to refresh and load more. The adapter it is given sits between a refresh
 * header, which a pull down past the top opens, and a footer, which asks for the next page when it
 * scrolls into view and then says whether a page is loading, there is no more, or loading failed;
 * a tap on a failed footer loads again.
 */
public class LRecyclerView extends RecyclerView {

    /**
     * Both types sit at the bottom of the int range, so the wrapped adapter must not use them for
     * its own rows.
     */
    private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
    /**
     * Finger movement is divided by this, so a 100 px pull opens the header by 50 px.
     */
    private static final float DRAG_RATE = 2f;

    private final LinearLayout refreshHeader;
    private final ImageView arrowView;
    private final ProgressBar refreshProgress;
    private final TextView footerView;
    /**
     * Both the open header's height and the pull needed to start a refresh.
     */
    private final int refreshHeight;

    private WrapperAdapter wrapperAdapter;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled = true;
    private boolean refreshing = false;
    private boolean loadingMore = false;
    private boolean noMore = false;
    private boolean error = false;
    private float lastY = -1;

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 56 dp in pixels: at density 3 it is 168.
        refreshHeight = Math.round(56 * getResources().getDisplayMetrics().density);

        refreshHeader = new LinearLayout(context);
        refreshHeader.setGravity(Gravity.CENTER);
        refreshHeader.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        arrowView = new ImageView(context);
        refreshProgress = new ProgressBar(context);
        refreshProgress.setVisibility(GONE);
        refreshHeader.addView(arrowView);
        refreshHeader.addView(refreshProgress);

        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, refreshHeight / 4, 0, refreshHeight / 4);
        footerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a failed footer reacts; the error is cleared before retrying, so onScrolled
                // can start loads again even if this retry is refused.
                if (error) {
                    error = false;
                    startLoadMore();
                }
            }
        });
        updateFooter();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Stops the old adapter's changes from refreshing a wrapper the list no longer shows.
        if (wrapperAdapter != null) {
            wrapperAdapter.detach();
        }
        wrapperAdapter = new WrapperAdapter(adapter);
        super.setAdapter(wrapperAdapter);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        // The footer comes and goes with this flag, so the row count changes.
        notifyData();
    }

    public void setArrowImageView(int drawableId) {
        arrowView.setImageResource(drawableId);
    }

    /**
     * One spinner is drawn here, whatever the style number.
     */
    public void setRefreshProgressStyle(int style) {
    }

    /**
     * One footer text is drawn here, whatever the style number.
     */
    public void setLoadingMoreProgressStyle(int style) {
    }

    /**
     * Opens the refresh header and refreshes, unless a refresh or a page is already loading.
     */
    public void forceToRefresh() {
        if (refreshing || loadingMore) {
            return;
        }
        // Position 0 is the header, so the list returns to the top, where the opened header can be
        // seen.
        scrollToPosition(0);
        startRefresh();
    }

    /**
     * Ends the refresh or the page that was loading.
     */
    public void refreshComplete(int pageSize) {
        // The header closes only if a refresh was running; loadingMore is always cleared, so the
        // same call ends a page load.
        if (refreshing) {
            refreshing = false;
            setHeaderHeight(0);
            arrowView.setVisibility(VISIBLE);
            refreshProgress.setVisibility(GONE);
        }
        loadingMore = false;
        updateFooter();
    }

    /**
     * The wrapped adapters changed.
     */
    public void notifyData() {
        if (wrapperAdapter != null) {
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    public void setNoMore(boolean noMore) {
        // Also ends the page load; the no-more text wins over the error text in updateFooter.
        this.noMore = noMore;
        loadingMore = false;
        updateFooter();
    }

    public void setError() {
        error = true;
        loadingMore = false;
        updateFooter();
    }

    private void startRefresh() {
        refreshing = true;
        // A refresh starts the list over, so earlier no-more and error states are cleared and
        // paging can resume.
        noMore = false;
        error = false;
        updateFooter();
        setHeaderHeight(refreshHeight);
        arrowView.setVisibility(GONE);
        refreshProgress.setVisibility(VISIBLE);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // error is not checked here: onScrolled skips loading while it is set, and the footer tap
        // clears it before calling.
        if (loadMoreListener == null || !loadMoreEnabled || refreshing || loadingMore || noMore) {
            return;
        }
        loadingMore = true;
        updateFooter();
        loadMoreListener.onLoadMore();
    }

    private void updateFooter() {
        // Precedence is no more, then error, then loading; the loading text also shows while idle,
        // before the footer is reached.
        footerView.setText(noMore ? R.string.list_no_more : error ? R.string.list_load_error : R.string.list_loading);
    }

    private int getHeaderHeight() {
        return refreshHeader.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = refreshHeader.getLayoutParams();
        params.height = height;
        refreshHeader.setLayoutParams(params);
    }

    /**
     * The header is laid out only while the list is at its top.
     */
    private boolean isOnTop() {
        return refreshHeader.getParent() != null;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Fires when the last position, the footer, is visible: with 20 rows the count is 22 and
        // the footer is at 21. Only a LinearLayoutManager triggers this.
        if (wrapperAdapter != null && wrapperAdapter.hasFooter() && !error
                && getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() == wrapperAdapter.getItemCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The change since the last point, halved; a move with no known last point gives
                // 0. Example: from 400 to 460 px gives 30.
                float delta = (event.getRawY() - (lastY == -1 ? event.getRawY() : lastY)) / DRAG_RATE;
                lastY = event.getRawY();
                // The header grows on a pull down and, once open, also shrinks on a push up,
                // clamped at 0.
                if (!refreshing && refreshListener != null && isOnTop() && (delta > 0 || getHeaderHeight() > 0)) {
                    setHeaderHeight(Math.max(0, getHeaderHeight() + (int) delta));
                    if (getHeaderHeight() > 0) {
                        // Returning false without calling super keeps the list from scrolling
                        // while the header changes height.
                        return false;
                    }
                }
                break;
            default:
                lastY = -1;
                if (!refreshing && getHeaderHeight() > 0) {
                    // Released at or past refreshHeight, the refresh starts and the header is set
                    // to exactly that height; short of it the header closes. Example: with a 168
                    // px threshold, 170 refreshes and 120 closes.
                    if (getHeaderHeight() >= refreshHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Marks the header and footer holders, whose views this class fills itself, so bind and
     * recycle calls skip them.
     */
    private static class FixedViewHolder extends ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Puts the refresh header first and the footer last around the given adapter's rows.
     */
    private class WrapperAdapter extends Adapter<ViewHolder> {

        private final Adapter adapter;
        /**
         * Forwards the wrapped adapter's changes as full refreshes, as positions here are shifted
         * by one.
         */
        private final ChangeForwarder observer = new ChangeForwarder(this);

        WrapperAdapter(Adapter adapter) {
            this.adapter = adapter;
            adapter.registerAdapterDataObserver(observer);
        }

        void detach() {
            adapter.unregisterAdapterDataObserver(observer);
        }

        boolean hasFooter() {
            // No footer under an empty list, so an empty list shows only the header and never asks
            // for a page.
            return loadMoreEnabled && adapter.getItemCount() > 0;
        }

        @Override
        public int getItemCount() {
            return 1 + adapter.getItemCount() + (hasFooter() ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (hasFooter() && position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            // Rows start at position 1, so one is subtracted before asking the wrapped adapter.
            return adapter.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new FixedViewHolder(refreshHeader);
            }
            if (viewType == TYPE_FOOTER) {
                return new FixedViewHolder(footerView);
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (!(holder instanceof FixedViewHolder)) {
                adapter.onBindViewHolder(holder, position - 1);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewRecycled(ViewHolder holder) {
            if (!(holder instanceof FixedViewHolder)) {
                adapter.onViewRecycled(holder);
            }
        }
    }
}
