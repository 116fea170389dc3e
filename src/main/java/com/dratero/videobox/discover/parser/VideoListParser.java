/*
 * Parses a JSON object's "lists" array into YouTubeVideo objects, using the same field mapping as
 * the discover parser but without headers or database rows. It returns null for empty input, for
 * malformed JSON or when "lists" is missing. An empty "lists" array gives an empty list.
 */
package com.dratero.videobox.discover.parser;

import android.text.TextUtils;

import com.dratero.videobox.model.YouTubeVideo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListParser {
    /**
     * Package-private and the same as the private helper in DiscoverJsonParser: null, "" and the
     * literal "null" all become "".
     */
    static String emptyIfNull(String str) {
        if (TextUtils.isEmpty(str) || "null".equals(str)) {
            return "";
        }
        return str;
    }

    public static List<YouTubeVideo> parseVideoList(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                List<YouTubeVideo> allDataRows = new ArrayList<YouTubeVideo>();
                JSONObject wholeObj = new JSONObject(response);
                // A missing "lists" key returns null, but a present, empty array returns an empty
                // list, so callers can tell the two cases apart.
                JSONArray rowsArray = wholeObj.optJSONArray("lists");
                if (rowsArray != null) {
                    int len = rowsArray.length();
                    for (int i = 0; i < len; i++) {
                        // Unlike addVideos, a JSONException at any row sends control to the catch
                        // and then to return null, so the rows already parsed are dropped.
                        JSONObject rowObj = (JSONObject) rowsArray.get(i);
                        YouTubeVideo video = new YouTubeVideo();
                        video.videoId = rowObj.optString("videoId");
                        video.videoTitle = rowObj
                                .optString("videoTitle");
                        video.channelId = rowObj.optString("channelId");
                        video.channelName = rowObj
                                .optString("channelName");
                        video.likeCount = rowObj
                                .optString("likeCount");
                        video.dislikeCount = rowObj
                                .optString("dislikeCount");
                        video.viewsCount = rowObj
                                .optString("viewsCount");
                        video.publishDate = rowObj
                                .optString("publishDate");
                        // Only the four thumbnail URLs are normalised. The other string fields can
                        // hold "null" when the JSON value is null.
                        video.thumbnailUrl_mq = emptyIfNull(rowObj.optString("thumbnailUrl_mq"));
                        video.thumbnailUrl_hq = emptyIfNull(rowObj.optString("thumbnailUrl_hq"));
                        video.thumbnailUrl_sq = emptyIfNull(rowObj.optString("thumbnailUrl_sq"));
                        video.thumbnailUrl_maxres = emptyIfNull(rowObj.optString("thumbnailUrl_maxres"));
                        video.language = rowObj.optString("language");
                        video.description = rowObj
                                .optString("description");
                        video.category = rowObj.optString("category");
                        video.createTime = rowObj
                                .optString("createTime");
                        video.setDuration(rowObj
                                .optString("duration"));
                        // Called after setDuration, in the same order as in DiscoverJsonParser.
                        video.setIsLiveStream();
                        allDataRows.add(video);
                    }
                    return allDataRows;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
