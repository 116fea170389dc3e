/*
 * RecyclerView that wraps any adapter in AutoLoadAdapter to add an optional header row and footer
 * row, and asks an OnLoadMoreListener for more items when a scroll settles near the end.
 * dispatchTouchEvent records the latest vertical finger movement in dy, and the scroll listener
 * reads it to tell whether the content was pushed upward. loadingMore blocks repeat requests until
 * onLoadFinished clears it and hides the footer. When scrolling stops, the listener also reports
 * an estimated vertical offset to an OnScrollYDistanceListener. The layout manager is cast to
 * LinearLayoutManager throughout.
 */
package com.dratero.videobox.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 具有加载更多的RecyclerView
 */

public class LoadMoreRecyclerView extends RecyclerView {

    /**
     * View types reserved for the header and footer rows; getItemViewType throws if the wrapped
     * adapter returns either one.
     */
    private final static int HEADERTYPE= Integer.MIN_VALUE;
    private final static int FOOTERTYPE = Integer.MAX_VALUE;

    private AutoLoadAdapter autoLoadAdapter;
    private boolean loadingMore = false;
    private boolean loadMoreEnabled = false;
    private OnLoadMoreListener loadMoreListener;
    private OnScrollYDistanceListener onScrollYDistanceListener;
    private View headerView = null;
    /**
     * -1 means no footer layout; any other value is inflated as the footer row while footerShown
     * is set.
     */
    private int footerLayoutRes = -1;
    /**
     * Set when a load starts with a footer layout present; while true, getItemCount counts one
     * extra row.
     */
    private boolean footerShown = false;
    /**
     * Last finger movement in raw screen pixels, positive downward. A negative value means the
     * finger moved up, which scrolls toward later items.
     */
    private float dy = 0;
    float lastTouchY = 0f;

    public LoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollListener();
    }

    /**
     * 初始化 滚动监听
     */
    private void initScrollListener() {
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (getAdapter() == null || getLayoutManager() == null) {
                    return;
                }
                // Throws ClassCastException if the layout manager is not a LinearLayoutManager or
                // subclass.
                int lastVisibleItemPosition = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
                int itemCount = getAdapter().getItemCount();

                //load more
                if (dy < 0 && itemCount != 0) {
                    // Fires once the last visible position is within four of the last index.
                    // Example: itemCount 20 (last index 19) triggers when the last visible
                    // position reaches 15, since 15 + 4 >= 19.
                    if ((lastVisibleItemPosition + 4) >= itemCount - 1) {
                        if (!loadingMore && loadMoreEnabled) {
                            // loadingMore is set before the listener runs, so another settle
                            // before onLoadFinished does not call the listener a second time.
                            startLoading();
                            if (footerLayoutRes != -1) {
                                footerShown = true;
                                // The footer is inserted at the old itemCount, one past the
                                // current rows, which is the position getItemViewType maps to the
                                // footer.
                                getAdapter().notifyItemInserted(itemCount);
                            }
                            if (loadMoreListener != null) {
                                loadMoreListener.onLoadMore();
                            }
                        }
                    }
                }


                //once scrolling has stopped, report the vertical scroll distance
                if (newState == SCROLL_STATE_IDLE) {
                    // The offset is computed only when the list comes to rest, not on every scroll
                    // frame.
                    int scollYHeight = getScrollYDistance();
                    if (null != onScrollYDistanceListener) {
                        onScrollYDistanceListener.onScrollYDistance(scollYHeight);
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * 加载完成
     */
    private void finishLoading() {
        loadingMore = false;
    }

    /**
     * 开始加载
     */
    private void startLoading() {
        loadingMore = true;
    }

    /**
     * 加载结束
     */
    public void onLoadFinished() {
        // Does nothing when no adapter is set. Otherwise it clears loadingMore so the next
        // near-end scroll can request again. It hides the footer when a footer layout is set and
        // loading is enabled, then redraws all rows.
        if (getAdapter() != null) {
            finishLoading();
            if (footerLayoutRes != -1 && loadMoreEnabled) {
                footerShown = false;
            }
            getAdapter().notifyDataSetChanged();

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float curY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = curY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the previous event rather than from ACTION_DOWN, so dy holds only
                // the latest step of the gesture.
                dy = curY - lastTouchY;
                lastTouchY = curY;
                break;
            default:
                break;
        }

        // Touch events are only observed; dispatch itself goes on unchanged.
        return super.dispatchTouchEvent(event);
    }

    /**
     * rolling distance, estimated from the first visible item
     */
    public int getScrollYDistance() {
        int position = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        View firstVisibleChildView = ((LinearLayoutManager) getLayoutManager()).findViewByPosition(position);
        // Returns 0 when no view exists for that position, for example when nothing is laid out.
        if (firstVisibleChildView == null) {
            return 0;
        }
        int itemHeight = firstVisibleChildView.getHeight();
        // Assumes every row has the first visible row's height. Example: first visible position 3,
        // height 200, top -50 gives 3 * 200 + 50 = 650.
        return (position) * itemHeight - firstVisibleChildView.getTop();
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Every adapter is wrapped, so getAdapter returns the AutoLoadAdapter. The wrapper
        // passes on the wrapped adapter's change notifications.
        autoLoadAdapter = new AutoLoadAdapter(adapter);
        super.setAdapter(autoLoadAdapter);
    }

    public void setFooterResource(int layout) {
        this.footerLayoutRes = layout;
    }

    public void setHeader(View header) {
        this.headerView = header;
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnabled = enable;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnScrollYDistanceListener(OnScrollYDistanceListener listener) {
        this.onScrollYDistanceListener = listener;
    }

    /**
     * 自动加载 adapter
     */
    public class AutoLoadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        private RecyclerView.Adapter wrappedAdapter;

        public AutoLoadAdapter(RecyclerView.Adapter adapter) {
            this.wrappedAdapter = adapter;
            adapter.registerAdapterDataObserver(new ChangeForwarder(this));
        }

        @Override
        public int getItemCount() {
            int count = 0;
            // An empty wrapped adapter gives 0 even with a header or footer, so neither is shown
            // without items. Otherwise one row is added for a header and one for a shown footer.
            // Example: 10 items with a header and a shown footer gives 12.
            if (wrappedAdapter.getItemCount() != 0) {
                count = wrappedAdapter.getItemCount();
                if (headerView != null) {
                    count++;
                }
                if (loadMoreEnabled && footerLayoutRes != -1 && footerShown) {
                    count++;
                }
            }

            return count;
        }

        @Override
        public int getItemViewType(int position) {
            int itemType = 0;
            //if is header ,add header view at the first position
            if (headerView != null && position == 0) {
                return HEADERTYPE;
            }

            //other
            if (headerView != null) {
                position--;
            }

            //if is footer ,add footer view at the end
            if (position == wrappedAdapter.getItemCount() && loadMoreEnabled && footerLayoutRes != -1 && footerShown) {
                itemType = FOOTERTYPE;
            } else {
                //the wrapped adapter must not use the header or footer view type
                if (wrappedAdapter.getItemViewType(position) == HEADERTYPE) {
                    throw new RuntimeException("adapter itemType not：" + HEADERTYPE);
                }
                if (wrappedAdapter.getItemViewType(position) == FOOTERTYPE) {
                    throw new RuntimeException("adapter itemType not：" + FOOTERTYPE);
                }
                //get wrapped adapter's type
                itemType = wrappedAdapter.getItemViewType(position);
            }
            return itemType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Header and footer holders need no binding; other positions are shifted back by one
            // when a header exists.
            int type = getItemViewType(position);

            if (type != HEADERTYPE && type != FOOTERTYPE) {
                if (headerView != null) {
                    wrappedAdapter.onBindViewHolder(holder, position - 1);
                } else {
                    wrappedAdapter.onBindViewHolder(holder, position);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The header reuses the single headerView instance, while each footer holder inflates
            // footerLayoutRes anew.
            if (viewType == HEADERTYPE && headerView != null) {
                return new HeaderViewHolder(headerView);
            } else if (viewType == FOOTERTYPE) {
                return new FooterViewHolder(LayoutInflater.from(getContext()).inflate(footerLayoutRes, parent, false));
            }

            // All other types go to the wrapped adapter unchanged, because getItemViewType passes
            // wrapped types straight through.
            return wrappedAdapter.onCreateViewHolder(parent, viewType);
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            public HeaderViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }
    }


    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * row rolling height
     */
    public interface OnScrollYDistanceListener {
        /**
         * Receives the value of getScrollYDistance, in pixels.
         */
        void onScrollYDistance(int dy);
    }
}
