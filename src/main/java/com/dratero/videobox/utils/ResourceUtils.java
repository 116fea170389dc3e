/*
 * Looks up string resources and draws random integers from one shared Random.
 */
package com.dratero.videobox.utils;

import android.content.Context;

import java.util.Random;

public class ResourceUtils {

    private static final Random random = new Random();

    public static String getStringResource(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static String[] getStringArrayResource(Context context, int resId) {
        return context.getResources().getStringArray(resId);
    }

    /**
     * A random number from min to max, both included.
     */
    public static int randomInt(int min, int max) {
        // Needs min <= max: randomInt(3, 5) calls nextInt(3), which gives 0 to 2, so the result is
        // 3 to 5; a max below min makes nextInt throw IllegalArgumentException.
        return min + random.nextInt(max - min + 1);
    }
}
