/*
 * Reports facts about the installed app: fixed id, key and channel strings, the package name, the
 * version name, an MD5 hex of the signing certificate and whether the build is debuggable. It also
 * checks whether another package is installed and opens a package's store page. Failed package
 * lookups return "" or false instead of throwing.
 */
package com.dratero.videobox.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ApkUtils {

    /**
     * The app's id and key at the API, placeholders like the Flurry key in VideoBoxApp.
     */
    private static final String APP_ID = "YOUR_API_APP_ID";
    private static final String APP_KEY = "YOUR_API_APP_KEY";
    /**
     * Returned by getAppChannel whatever context is passed.
     */
    private static final String APP_CHANNEL = "google_play";

    public static String getAppId(Context context) {
        return APP_ID;
    }

    public static String getAppKey(Context context) {
        return APP_KEY;
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppChannel(Context context) {
        return APP_CHANNEL;
    }

    /**
     * "" when the version cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * MD5 of the signing certificate in lower-case hex, or "" when the app has none.
     */
    public static String getSignatureHash(Context context) {
        try {
            // GET_SIGNATURES makes the package manager fill info.signatures; only the first
            // certificate is hashed.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros, so each byte gives two characters: 0x0a becomes "0a",
                // and the 16-byte digest becomes a 32-character string.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return "";
        }
    }

    public static String getEnvironment(Context context) {
        // The debuggable flag bit alone decides the result: set gives "debug", clear gives
        // "release".
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? "debug" : "release";
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Only whether the lookup succeeds matters: the returned info is dropped, and a
            // missing package throws NameNotFoundException, which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the package's page in the store app, or on the store's web site without one.
     */
    public static void openInStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Needed because the context may not be an activity, and starting an activity from any
        // other context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The same intent is reused with its new-task flag; an ActivityNotFoundException from
            // this second start reaches the caller.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }
}
