/*
 * Inspects the active network to tell whether the device is online and what kind of link it uses.
 * All three checks share one lookup, which yields null when there is no connectivity service or no
 * active network.
 */
package com.dratero.videobox.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * True when the only connection is a mobile data one.
     */
    public static boolean isMobileDataOnly(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A connected Wi-Fi or other link gives false, and so does having no connection.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * "wifi", "mobile", another connection's type name in lower case, or "none".
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // Other types use the platform's type name: ETHERNET becomes "ethernet"; toLowerCase uses
        // the default locale.
        return info.getTypeName().toLowerCase();
    }
}
