/*
 * Holds one Home tab's text, read by HomeTitlePagerAdapter for getPageTitle; the title cannot
 * change after construction.
 */
package com.dratero.videobox.model;

/**
 * A tab title of the Home pager. The pager shows only the title; the type is not used.
 */
public class HomeTitle {

    private String title;

    public HomeTitle(String title, String type) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
