/*
 * A static level gate in front of Log.i and Log.d.
 */
package com.dratero.videobox.utils;

import android.util.Log;

/**
 * android.util.Log behind one level: messages below it are dropped. Levels are Log's constants.
 */
public class Logger {

    /**
     * Starts at VERBOSE, so every message is logged until setLogLevel raises the level.
     */
    private static int logLevel = Log.VERBOSE;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void logInfo(String tag, String message) {
        // Log's constants grow with severity: at level INFO this passes (INFO <= INFO), while
        // logDebug is dropped (INFO > DEBUG).
        if (logLevel <= Log.INFO) {
            Log.i(tag, message);
        }
    }

    public static void logDebug(String tag, String message) {
        if (logLevel <= Log.DEBUG) {
            Log.d(tag, message);
        }
    }
}
