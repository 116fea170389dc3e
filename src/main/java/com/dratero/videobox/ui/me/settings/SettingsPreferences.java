/*
 * Static helpers that read and write app settings in the default SharedPreferences, keyed by
 * string resources. They also hold a process-wide list of RegionChangeListener objects that
 * SettingsFragment notifies after a region change. Each getter returns a fixed fallback when no
 * preferences object comes back.
 */
package com.dratero.videobox.ui.me.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dratero.videobox.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsPreferences {
    /**
     * Shared by every caller. getListeners returns this same list, so additions or removals made
     * through it change who gets notified. Listeners stay until they are removed or cleared.
     */
    private static List<RegionChangeListener> listeners = new ArrayList<>();
    public static List<RegionChangeListener> getListeners(){
        return listeners;
    }

    public static void initDefaults(Context context) {
        // With readAgain set to false, Android applies the XML defaults only if they have not been
        // applied before, so existing user choices are kept.
        PreferenceManager.setDefaultValues(context, R.xml.settings, false);
    }

    public static void setPreferredRegion(Context context, String region) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (prefs != null) {
            // commit writes synchronously before returning, so a read made right after sees the
            // new region.
            prefs.edit().putString(context.getString(R.string.pref_key_preferred_region), region).commit();
        }
    }

    public static void addListener(RegionChangeListener listener){
        listeners.add(listener);
    }

    public static void clearListeners(){
        listeners.clear();
    }
    public static void removeListener(RegionChangeListener listener){
        listeners.remove(listener);
    }


    public static boolean isRecommendNotificationEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (prefs == null) return false;

        return prefs.getBoolean(context.getString(R.string.recommend_notification_key), true);
    }

    public static String getDefaultWifiShowImage(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (prefs == null) {
            return "";
        }

        return prefs.getString(context.getString(R.string.default_wifi_show_image_key), context.getString(R.string.default_wifi_show_image_value));
    }

    public static boolean isAutoPlaybackEnabled(Context context) {
        boolean settingAuto = false;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            // Only the exact stored string "auto" enables playback. Any other value, "Auto" for
            // instance, gives false.
            String setting = prefs.getString(context.getString(R.string.default_auto_playback_key), context.getString(R.string.default_auto_playback_value));
            if (!TextUtils.isEmpty(setting)) {
                if ("auto".equals(setting)) {
                    settingAuto = true;
                }
            }
        }

        return settingAuto;
    }

    public static String getPreferredRegion(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (prefs != null) {
            return prefs.getString(context.getString(R.string.pref_key_preferred_region), "");
        }

        return "";
    }
}
