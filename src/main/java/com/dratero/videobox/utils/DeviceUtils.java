/*
 * Reads device facts: the default locale's language, the SIM country and whether the screen layout
 * is large.
 */
package com.dratero.videobox.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class DeviceUtils {

    public static String getLanguage(Context context) {
        // The context is not used; the language comes from the default locale, such as "en".
        return Locale.getDefault().getLanguage();
    }

    /**
     * The SIM's country code in upper case, or "" without a SIM.
     */
    public static String getSimCountry(Context context) {
        // A missing telephony service or a null country both lead to "".
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = manager == null ? null : manager.getSimCountryIso();
        return country == null ? "" : country.toUpperCase(Locale.US);
    }

    public static boolean isTablet(Context context) {
        // Keeps only the size bits; large and xlarge both pass the >= test, so either counts as a
        // tablet.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
