/*
 * Fades views in or out with the view's property animator, cancelling any fade still running so
 * that the latest call decides how the view ends up.
 */
package com.dratero.videobox.utils;

import android.view.View;

public class AnimationUtils {

    /**
     * Fades a view in (visible at once) or out (gone when the fade ends). A null view is ignored.
     */
    public static void animateViewAlpha(final View view, boolean show, long durationMs) {
        if (view == null) {
            return;
        }
        // Without the cancel, a fade-out still running could fire its end action and hide a view
        // that has just been shown again.
        view.animate().cancel();
        if (show) {
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(durationMs);
        } else {
            view.animate().alpha(0f).setDuration(durationMs).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                }
            });
        }
    }
}
