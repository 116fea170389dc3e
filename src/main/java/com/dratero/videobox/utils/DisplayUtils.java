/*
 * Reads the display metrics of the context's resources and returns them as numbers or strings.
 */
package com.dratero.videobox.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * "width x height" in pixels, such as "1080x1920".
     */
    public static String getScreenSizeString(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getDensityDpiString(Context context) {
        // densityDpi as a decimal string, for example "480".
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }
}
