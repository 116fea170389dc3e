/*
 * Lazily caches three app and device values in static fields, treating an empty string as not yet
 * loaded. Only the channel is also saved to preferences, so later processes read it back instead
 * of recomputing it.
 */
package com.dratero.videobox.config;

import android.content.Context;
import android.text.TextUtils;

import com.dratero.videobox.utils.ApkUtils;
import com.dratero.videobox.utils.DeviceUtils;

public class AppInfo {

    static String configName = "PConfig";
    private static String emptyValue = "";

    private static String cachedChannel = "";
    private static String cachedMd5 = "";
    private static String cachedSimCountry = "";

    /**
     * 获取渠道
     */
    public static String getAppChannel(Context context) {
        // If every source yields an empty channel, nothing sticks, and the preference read and
        // recomputation repeat on each call.
        if (TextUtils.isEmpty(cachedChannel)) {
            // 从pref存储里面读取
            cachedChannel = ConfigPreferences.getString(context, "cfg_app_channel", emptyValue);
            if (TextUtils.isEmpty(cachedChannel)) {
                // 重新计算一次，然后存储
                cachedChannel = ApkUtils.getAppChannel(context);
                ConfigPreferences.putString(context, "cfg_app_channel", cachedChannel);
            }
        }
        return cachedChannel;
    }

    /**
     * 获取md5值（缓存）
     */
    public static String getAppMd5(Context context) {
        if (TextUtils.isEmpty(cachedMd5)) {
            // Held only in memory, so each new process computes the signature hash again on first
            // use.
            cachedMd5 = ApkUtils.getSignatureHash(context);
        }
        return cachedMd5;
    }

    /**
     * 获取sim卡国家
     */
    public static String getSimCountry(Context context) {
        if (TextUtils.isEmpty(cachedSimCountry)) {
            cachedSimCountry = DeviceUtils.getSimCountry(context);
        }
        return cachedSimCountry;
    }

}
