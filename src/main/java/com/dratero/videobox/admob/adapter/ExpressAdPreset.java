/*
 * An immutable pair of ad unit id and ad size; the recycler wrapper picks presets in turn by ad
 * index, so each index keeps its preset.
 */
package com.dratero.videobox.admob.adapter;

import com.google.android.gms.ads.AdSize;

/**
 * The unit id and size of one kind of native ad cell.
 */
public class ExpressAdPreset {

    private final String adUnitId;
    private final AdSize adSize;

    public ExpressAdPreset(String adUnitId, AdSize adSize) {
        this.adUnitId = adUnitId;
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }
}
