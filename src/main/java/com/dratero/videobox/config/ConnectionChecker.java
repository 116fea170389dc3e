/*
 * Tracks time gates and per-day counters in preferences. Install time is recorded lazily on the
 * first check. Each counter key stores a "date|count" string that resets when the date changes. A
 * recommend notification is gated by a settings switch and two-minute spacing. Callers read
 * counters with getCount or isFirstToday and bump them with recordCount.
 */
package com.dratero.videobox.config;

import android.content.Context;
import android.text.TextUtils;

import com.dratero.videobox.ui.me.settings.SettingsPreferences;
import com.dratero.videobox.utils.DateFormatUtils;
import com.dratero.videobox.utils.NetworkUtils;
import com.dratero.videobox.utils.PreferenceUtils;

public class ConnectionChecker {

    private static String prefsName = "VideoBoxConfig";

    public static boolean isConnected(Context context) {
        return NetworkUtils.isNetworkConnected(context);
    }

    //应用安装10分钟后返回true
    public static boolean isInstallExpired(Context context) {

        // read install time
        long installtime = getInstallTime(context);
        // Zero means no install time is stored yet, so the first call records now and the app
        // counts as installed from that moment; for example, if it is recorded at T, the method
        // returns true from T+600000 ms.
        if (installtime == 0L) {
            recordInstallTime(context);
            installtime = getInstallTime(context);
        }
        return System.currentTimeMillis() >= installtime + 10 * 60 * 1000L;
    }

    /**
     * 是否是当天首次执行
     */
    public static boolean isFirstToday(Context context, String key) {
        if (context == null) return false;
        int count = ConnectionChecker.getCount(context, key);
        // True when the key has no entry for today, including when only a stale entry from an
        // earlier day exists.
        if (count <= 0) return true;
        return false;
    }

    public static void recordInstallTime(Context context) {
        PreferenceUtils.putLong(context, "app_install_time", System.currentTimeMillis());
    }

    public static void recordCount(Context context, String key) {
        ConnectionChecker.incrementCount(context, key);
    }


    /**
     * 获取记录的某事件当天已执行次数
     */
    public static int getCount(Context context, String key) {
        int count = 0;
        // Counts are scoped to the date string this returns, and an entry stamped with any other
        // date reads as zero.
        String today = DateFormatUtils.getCurrentDate();//新的一天开始统一计算
        if (!TextUtils.isEmpty(key)) {
            String value = PreferenceUtils.getString(context, key, "");
            if (!TextUtils.isEmpty(value)) {
                String[] parts = value.split("\\|");
                String date = parts[0];
                String cnt = parts[1];
                // Only an entry dated today counts; an older entry is deleted here as a side
                // effect of reading.
                if (today.equals(date)) {
                    count = Integer.valueOf(cnt);
                } else {
                    //remove the key
                    PreferenceUtils.remove(context, key);
                }
            }
        }

        return count;
    }

    /**
     * return install time
     */
    public static long getInstallTime(Context context) {
        return PreferenceUtils.getLong(context, "app_install_time", 0L);
    }

    /**
     * Returns the count after incrementing, or 0 for an empty key without writing anything; for
     * example, stored "D|3" on day D becomes "D|4" and returns 4, while an entry with any other
     * date restarts at "D|1".
     */
    public static int incrementCount(Context context, String key) {
        int count = 1;
        String today = DateFormatUtils.getCurrentDate();//新的一天开始统一计算
        if (!TextUtils.isEmpty(key)) {
            String value = PreferenceUtils.getString(context, key, "");
            String date = "";
            String cnt = "";
            if (!TextUtils.isEmpty(value)) {
                String[] parts = value.split("\\|");
                date = parts[0];
                cnt = parts[1];
                if (today.equals(date)) {
                    count = Integer.valueOf(cnt) + 1;
                    PreferenceUtils.putString(context, key, today + "|" + String.valueOf(count));
                } else {
                    count = 1;
                    PreferenceUtils.putString(context, key, today + "|1");
                }
            } else {
                count = 1;
                PreferenceUtils.putString(context, key, today + "|1");
            }
        } else {
            count = 0;
        }
        return count;
    }

    //通知需要大于2分钟
    public static boolean shouldShowRecommendNotification(Context context) {
        boolean show = false;
        if (SettingsPreferences.isRecommendNotificationEnabled(context)) {
            long lastShownTime = PreferenceUtils.getLong(context, "recommend_notification_show_time", 0L);
            // With nothing recorded the last time is 0, so the first check passes; otherwise at
            // least 120000 ms must pass after recordRecommendNotificationShown.
            show = System.currentTimeMillis() >= lastShownTime + 2 * 60 * 1000L;
        }
        return show;
    }

    public static void recordRecommendNotificationShown(Context context) {
        PreferenceUtils.putLong(context, "recommend_notification_show_time", System.currentTimeMillis());
    }

}
