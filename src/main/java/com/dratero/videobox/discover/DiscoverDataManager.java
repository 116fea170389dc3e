/*
 * Loads the discover feed through a two-entry disk cache and a network request. The raw response
 * is stored under one key, and a flag is stored under another key with a 12-hour lifetime. While
 * the flag can be read, the cached list is delivered with freshData false and no request is made.
 * When only the data entry is left, the stale list is delivered first and a POST request is still
 * sent, so the callback can fire twice. The disk cache and the Volley queue are static and shared
 * by all calls.
 */
package com.dratero.videobox.discover;

import android.content.Context;
import android.text.TextUtils;

import com.app.cache.disk.DiskCache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dratero.videobox.VideoBoxApp;
import com.dratero.videobox.config.ApiRequest;
import com.dratero.videobox.discover.parser.DiscoverJsonParser;
import com.dratero.videobox.model.DiscoverItem;
import com.dratero.videobox.ui.me.settings.SettingsPreferences;
import com.dratero.videobox.utils.JsonUtils;
import com.dratero.videobox.utils.Logger;

import java.util.List;
import java.util.Map;

public class DiscoverDataManager {
	private static DiskCache cache;
	private static RequestQueue mRequestQueue;

	/**
	 * 60 * 60 * 12 = 43200 seconds, or 12 hours. It is passed only when the flag entry is written;
	 * the data entry is stored without a lifetime.
	 */
	private static int cacheValidSeconds = 60 * 60 * 12;

	/**
	 * Removes both entries, so the next loadDiscover skips both cache branches and goes straight
	 * to the network.
	 */
	public static void clearDiscoverCache(Context ctx) {
		cache = DiskCache.get(ctx);
		cache.remove("discover_data_cache_valid_flag");
		cache.remove("discover_data_cache");
	}

    public static void loadDiscover(final Context ctx,
                                           final DiscoverCallback<List<DiscoverItem>> callback) {
        final String request_url = ApiRequest.getDiscoverUrl();
        // The region from settings is added to the common params, and these params become the POST
        // body through getParams below.
        final Map<String, String> params = ApiRequest.buildCommonParams(VideoBoxApp.getAppContext());
        String region = SettingsPreferences.getPreferredRegion(ctx);
        params.put("region", region);
        Logger.logDebug("DataManager", "request_url:" + request_url);

        cache = DiskCache.get(ctx);
        // The flag only says the data is still fresh. The list itself is always parsed from the
        // data entry, and an unparsable or empty entry wipes both keys and falls through to the
        // request.
        if (cache.getAsString("discover_data_cache_valid_flag") != null) {
            // cache available and valid
            List<DiscoverItem> list = DiscoverJsonParser.parseDiscover(cache.getAsString("discover_data_cache"));
            if (list != null && list.size() > 0) {
                if (callback != null) {
                    // freshData is false because this list came from disk. Returning here is the
                    // only path that skips the network.
                    callback.onResult(list, false);
                }
                return;
            } else {
                // Both keys are cleared together, so a broken data entry can never be served again
                // under a live flag.
                cache.remove("discover_data_cache_valid_flag");
                cache.remove("discover_data_cache");
            }

        } else if (cache.getAsString("discover_data_cache") != null) {
            List<DiscoverItem> list = DiscoverJsonParser.parseDiscover(cache.getAsString("discover_data_cache"));
            if (list != null && list.size() > 0) {
                if (callback != null) {
                    callback.onResult(list, false);
                }
            } else {
                cache.remove("discover_data_cache_valid_flag");
                cache.remove("discover_data_cache");
            }
        }

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // The extracted payload, not the raw body, is what gets parsed and written to the
                // cache, so cached text parses the same way as fresh text.
                String response = JsonUtils.extractJsonPayload(result);
                Logger.logDebug("DataManager", "response:" + response);
                // An empty body or a parse with no items ends in onError, and the cache is left as
                // it was.
                if (!TextUtils.isEmpty(response)) {
                    List<DiscoverItem> items = DiscoverJsonParser.parseDiscover(response);
                    if (items != null && items.size() > 0) {
                        if (callback != null) {
                            callback.onResult(items, true);
                        }

                        // Written only after a parse that yields at least one item. The flag is
                        // renewed for another 12 hours and the data entry is overwritten.
                        cache.put("discover_data_cache_valid_flag", "1", cacheValidSeconds);
                        cache.put("discover_data_cache", response);
                        return;
                    }
                }
                if (callback != null) {
                    callback.onError();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure leaves the cache untouched; a caller may already have
                // received a stale onResult before this onError.
                if (callback != null) {
                    callback.onError();
                }
            }
        };

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                request_url, responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // 5000 ms timeout per attempt, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // All loads share one RequestQueue, started by the first.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(ctx);
        }
        mRequestQueue.add(stringRequest);
    }
}
