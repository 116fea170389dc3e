/*
 * Holds the query for one video list and posts it to the API through a single shared Volley queue.
 * The JSON payload is parsed into YouTubeVideo objects. An empty payload or an empty list is
 * reported as onSuccess(null) and sets noMoreData, and after that fetch() answers null without any
 * network call until clearNoMoreData or reset runs. The loaders swap in their own callback before
 * each fetch.
 */
package com.dratero.videobox.loader;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dratero.videobox.VideoBoxApp;
import com.dratero.videobox.config.ApiRequest;
import com.dratero.videobox.discover.parser.VideoListParser;
import com.dratero.videobox.model.YouTubeVideo;
import com.dratero.videobox.utils.JsonUtils;

import java.util.List;
import java.util.Map;

public class VideoListRequest {
	
	private static String TAG = VideoListRequest.class.getSimpleName();
	/**
	 * Static and built once from the application context, so the queue outlives any activity.
	 */
	private static RequestQueue queue;
	
	private int pullType;
	private String category;
	private String startTime;
	private String region;
	private int pageSize;
	/**
	 * Set when the server returns nothing. It stops fetches until it is cleared.
	 */
	private boolean noMoreData = false;
	
	private Callback callback;
	
	public interface Callback<T> {
		void onSuccess(T response);
		void onFailure();
	}
	
	public String getCategory() {
		return category;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void reset() {
		noMoreData = false;
		// pageSize stays 0 until reset or setPageSize runs, and 0 is what gets sent.
		pageSize = 20;
	}

	public void setPullType(int pullType) {
		this.pullType = pullType;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public boolean isNoMoreData() {
		return noMoreData;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void fetch() {
		// The end of data is reported synchronously and no request is made.
		if (isNoMoreData()) {
			if (callback != null) {
				callback.onSuccess(null);
			}
			return;
		}

		String url = ApiRequest.getVideoListUrl();
		final Map<String, String> params = ApiRequest.buildCommonParams(VideoBoxApp.getAppContext());
		
		// add all additional parameters to request
		params.put("pullType", String.valueOf(pullType));
		params.put("startTime", startTime);
		params.put("pageSize", String.valueOf(pageSize));
		// An empty or null category or region is sent as an empty string, so both parameters are
		// always present.
		params.put("category", TextUtils.isEmpty(category) ? "" : category);
		params.put("region", TextUtils.isEmpty(region) ? "" : region);
		
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
			url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Volley delivers this on the main thread. Anything that is not a non-empty
				// payload counts as end of data.
				String jsonStr = JsonUtils.extractJsonPayload(response);
				if (!TextUtils.isEmpty(jsonStr)) {
					final List<YouTubeVideo> videos = VideoListParser.parseVideoList(jsonStr);
					if (videos != null && videos.size() > 0) {
						if (callback != null) {
							callback.onSuccess(videos);
						}
					} else {
						// no more data
						if (callback != null) {
							callback.onSuccess(null);
						}
						
						// Set after the callback returns, so a fetch started from inside that
						// callback still goes to the network.
						noMoreData = true;
					}
				} else {
					// no more data
					if (callback != null) {
						callback.onSuccess(null);
					}
					
					noMoreData = true;
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (callback != null) {
					// Network and HTTP errors report onFailure and leave noMoreData unchanged, so
					// a later fetch retries.
					callback.onFailure();
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// Volley reads this map when it encodes the form body of the POST.
				return params;
			}
		};
		
		// start with 2.5 seconds timeout
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
			DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// Add the request to the RequestQueue
		// All fetches share one RequestQueue, started by the first.
		if (queue == null) {
			queue = Volley.newRequestQueue(VideoBoxApp.getAppContext());
		}
		queue.add(stringRequest);
	}
	
	public void clearNoMoreData() {
		// The loaders call this on a forced refresh so that fetch() goes to the network again.
		noMoreData = false;
	}
}
