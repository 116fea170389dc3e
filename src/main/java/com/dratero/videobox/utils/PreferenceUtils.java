/*
 * Typed get, put and remove helpers over one private preferences file, which each call reopens by
 * name through the given context.
 */
package com.dratero.videobox.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own state (install time, per-day counts, one-time flags) in one preferences file,
 * apart from the user's settings.
 */
public class PreferenceUtils {

    /**
     * Every helper uses this one file; a key written with one type must be read with the same
     * type, or the getter throws ClassCastException.
     */
    private static final String PREFS_NAME = "VideoBoxConfig";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // commit writes synchronously, so the value is on disk when the call returns; whether it
        // succeeded is ignored.
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }
}
