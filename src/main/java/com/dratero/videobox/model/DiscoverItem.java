/*
 * A plain holder with public, mutable fields set together in the constructor; headers and videos
 * share this one type and are told apart only by viewType.
 */
package com.dratero.videobox.model;

/**
 * One cell of the Discover grid: viewType 0 is a category header, 1 is a video.
 */
public class DiscoverItem {

    public int viewType;
    public String title;
    public String categoryCode;
    public YouTubeVideo video;

    public DiscoverItem(int viewType, String title, String categoryCode, YouTubeVideo video) {
        this.viewType = viewType;
        this.title = title;
        this.categoryCode = categoryCode;
        this.video = video;
    }
}
