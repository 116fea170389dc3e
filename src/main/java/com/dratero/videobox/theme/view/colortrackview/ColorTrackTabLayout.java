/*
 * A TabLayout that applies stored start and end padding to each tab as newTab makes it. Tabs made
 * before setTabPaddingLeftAndRight keep their default padding, as nothing reapplies it.
 */
package com.dratero.videobox.theme.view.colortrackview;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * The Home tab strip. The selected title takes the selected text colour and follows the pager;
 * each tab's left and right padding can be set before its tabs are made.
 */
public class ColorTrackTabLayout extends TabLayout {

    /**
     * -1 means not set; only the left value is checked before both are applied.
     */
    private int tabPaddingLeft = -1;
    private int tabPaddingRight = -1;

    public ColorTrackTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabPaddingLeftAndRight(int left, int right) {
        tabPaddingLeft = left;
        tabPaddingRight = right;
    }

    @Override
    public Tab newTab() {
        Tab tab = super.newTab();
        if (tabPaddingLeft >= 0) {
            View tabView = tab.view;
            // Relative padding, so left is the start side and right the end side, swapped in
            // right-to-left layouts.
            ViewCompat.setPaddingRelative(tabView, tabPaddingLeft, tabView.getPaddingTop(),
                    tabPaddingRight, tabView.getPaddingBottom());
        }
        return tab;
    }
}
