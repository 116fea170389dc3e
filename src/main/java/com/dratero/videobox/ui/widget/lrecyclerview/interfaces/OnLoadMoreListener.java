/*
 * Callback with no arguments, run when the list wants its next page.
 */
package com.dratero.videobox.ui.widget.lrecyclerview.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
