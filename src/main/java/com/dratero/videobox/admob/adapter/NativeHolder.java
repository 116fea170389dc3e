/*
 * Wraps a list row whose root view is a ViewGroup and hands that root out as the container for an
 * ad view.
 */
package com.dratero.videobox.admob.adapter;

import android.view.ViewGroup;

import com.dratero.videobox.ui.home.adapter.BaseViewHolder;

public class NativeHolder extends BaseViewHolder {

    public NativeHolder(ViewGroup itemView) {
        super(itemView);
    }

    public ViewGroup getAdViewWrapper() {
        return (ViewGroup) itemView;
    }
}
