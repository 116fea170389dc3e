/*
 * Converts dp to pixels with the system display density, rounded: 10 dp at density 1.5 gives 15.
 */
package com.dratero.videobox.utils;

import android.content.res.Resources;

public class DensityUtils {

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
