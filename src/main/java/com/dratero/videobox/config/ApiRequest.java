/*
 * Builds the endpoint URLs for the video list and discover feeds and the shared request
 * parameters. Both URLs reuse one encoded base address that is decrypted on each call.
 */
package com.dratero.videobox.config;

import android.content.Context;

import com.dratero.videobox.utils.ApkUtils;
import com.dratero.videobox.utils.DesUtils;
import com.dratero.videobox.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public class ApiRequest {

    /**
     * Kept encoded; each URL getter decrypts it anew rather than caching the plain address.
     */
    public static String encodedBaseUrl = "ab155P4i8SmCPgnyJO3/oaZwPHBvIZh5NBBgVFH2MJY=";

    /**
     * 视频列表
     */
    public static String getVideoListUrl() {
        return DesUtils.decryptString(encodedBaseUrl) + "/youtube/v2/getYoutubeVideoList";
    }

    /**
     * 获取公共参数
     */
    public static Map<String, String> buildCommonParams(Context context) {
        // The header value is built from the same app fields plus device details and is cached, so
        // appid, appkey, version, channel and language travel twice.
        Map<String, String> params = new HashMap<>();
        // header单独做了优化
        params.put("header", RequestHeader.buildHeader(context));
        params.put("appid", ApkUtils.getAppId(context));
        params.put("appkey", ApkUtils.getAppKey(context));
        params.put("ver", ApkUtils.getVersionName(context));
        params.put("channel", AppInfo.getAppChannel(context));
        params.put("lang", DeviceUtils.getLanguage(context));
        return params;
    }

    public static String getDiscoverUrl() {
        return DesUtils.decryptString(encodedBaseUrl) + "/youtube/v2/getDiscoverVideoList";
    }
}
