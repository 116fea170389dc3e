/*
 * TextView carrying a private subscribed flag that starts as false.
 */
package com.dratero.videobox.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 关注按钮
 */
public class SubscribeButton extends TextView {

    private boolean subscribed;

    public SubscribeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        subscribed = false;
    }

}
