package com.dratero.videobox.model;

/**
 * A tab title of the Home pager.
 */
public class HomeTitle {

    private String title;
    private String type;

    public HomeTitle(String title, String type) {
        this.title = title;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }
}
