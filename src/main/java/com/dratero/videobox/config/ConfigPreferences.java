/*
 * Reads and writes strings in the private preferences file named by AppInfo.configName. putString
 * uses commit, so the write reaches disk before it returns, blocking the calling thread.
 */
package com.dratero.videobox.config;

import android.content.Context;

/**
 * Values that AppInfo computes once and keeps across launches, in the file AppInfo names.
 */
public class ConfigPreferences {

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(AppInfo.configName, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(AppInfo.configName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
