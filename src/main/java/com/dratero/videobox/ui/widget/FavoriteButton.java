/*
 * ImageView that keeps a favorite flag in step with its selected state, so a state-based drawable
 * can show both states; markFavorite and clearFavorite change the two together.
 */
package com.dratero.videobox.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FavoriteButton extends ImageView {
    private boolean favorite;

    public FavoriteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        favorite = false;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void clearFavorite() {
        favorite = false;
        setSelected(false);
    }

    public void markFavorite() {
        favorite = true;
        setSelected(true);
    }

}
