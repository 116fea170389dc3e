/*
 * Callback with no arguments, run when the list is refreshed.
 */
package com.dratero.videobox.ui.widget.lrecyclerview.interfaces;

public interface OnRefreshListener {
    void onRefresh();
}
