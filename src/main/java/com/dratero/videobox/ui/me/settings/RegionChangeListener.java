/*
 * Callback contract for code that reacts when the preferred region setting changes.
 */
package com.dratero.videobox.ui.me.settings;

public interface RegionChangeListener {
    public void onRegionChanged(String oldRegion, String newRegion);
}
