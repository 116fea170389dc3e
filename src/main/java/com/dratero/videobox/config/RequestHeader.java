/*
 * Builds one Base64 string describing the app and device for requests. It gathers app identity,
 * channel, language, network type, SIM country, signature hash, screen size, density and
 * environment into a map, skipping empty values. It then serialises the map to JSON and encodes
 * it. The result is cached in a static field for the life of the process.
 */
package com.dratero.videobox.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.dratero.videobox.utils.ApkUtils;
import com.dratero.videobox.utils.DeviceUtils;
import com.dratero.videobox.utils.DisplayUtils;
import com.dratero.videobox.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestHeader {
    private static String cachedHeader = "";

    /**
     * 应用信息header优化
     */
    public static String buildHeader(Context context) {
        // 如果内存里面已经有了，直接返回
        if (!TextUtils.isEmpty(cachedHeader)) {
            // Once the header is built, later changes such as a different network type are not
            // reflected until the process restarts.
            return cachedHeader;
        }

        Map<String, String> headerMap = new HashMap<String, String>();
        // 应用信息
        putIfNotEmpty(headerMap, "appid", ApkUtils.getAppId(context));
        putIfNotEmpty(headerMap, "appkey", ApkUtils.getAppKey(context));
        putIfNotEmpty(headerMap, "pkgname", ApkUtils.getAppPackageName(context));
        putIfNotEmpty(headerMap, "appver", ApkUtils.getVersionName(context));
        putIfNotEmpty(headerMap, "channel", AppInfo.getAppChannel(context));

        putIfNotEmpty(headerMap, "lang", DeviceUtils.getLanguage(context));
        putIfNotEmpty(headerMap, "net_type", NetworkUtils.getNetworkType(context));
        putIfNotEmpty(headerMap, "sim_ciso", AppInfo.getSimCountry(context));
        putIfNotEmpty(headerMap, "md5", AppInfo.getAppMd5(context));
        putIfNotEmpty(headerMap, "resolution", DisplayUtils.getScreenSizeString(context));
        putIfNotEmpty(headerMap, "dpi", DisplayUtils.getDensityDpiString(context));
        putIfNotEmpty(headerMap, "env", ApkUtils.getEnvironment(context));

        // 转json格式
        JSONObject jsonObj = new JSONObject(headerMap);
        // base64
        cachedHeader = Base64.encodeToString(jsonObj.toString().getBytes(), Base64.NO_WRAP);
        // NO_WRAP keeps the encoding free of line breaks, so the whole header fits in a single
        // parameter value.
        return cachedHeader;
    }

    private static void putIfValidLong(Map<String, String> header, String name, long value) {
        if (value >= 0) {
            putIfNotEmpty(header, name, Long.toString(value));
        }
    }

    private static void putIfNotEmpty(Map<String, String> header, String name, String value) {
        // Skipping null or empty values keeps those keys out of the JSON entirely instead of
        // sending blank strings.
        if (!TextUtils.isEmpty(value)) {
            header.put(name, value);
        }
    }
}
