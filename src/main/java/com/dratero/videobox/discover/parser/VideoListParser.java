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
     * Maps null, "" and the literal "null" produced by optString for an explicit JSON null to "".
     */
    static String emptyIfNull(String str) {
        if (TextUtils.isEmpty(str) || "null".equals(str)) {
            return "";
        }
        return str;
    }

    /**
     * Returns null for a null or empty response, a missing "lists" array, or any JSON error. It
     * returns an empty list when "lists" is present but empty, so callers can tell the two cases
     * apart.
     */
    public static List<YouTubeVideo> parseVideoList(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                List<YouTubeVideo> allDataRows = new ArrayList<YouTubeVideo>();
                JSONObject wholeObj = new JSONObject(response);
                JSONArray rowsArray = wholeObj.optJSONArray("lists");
                if (rowsArray != null) {
                    int len = rowsArray.length();
                    for (int i = 0; i < len; i++) {
                        // Each row must be a JSON object, because the cast throws
                        // ClassCastException otherwise and that is not caught.
                        JSONObject rowObj = (JSONObject) rowsArray.get(i);
                        YouTubeVideo vi = new YouTubeVideo();
                        vi.videoId = rowObj.optString("videoId");
                        vi.videoTitle = rowObj
                                .optString("videoTitle");
                        vi.channelId = rowObj.optString("channelId");
                        vi.channelName = rowObj
                                .optString("channelName");
                        vi.likeCount = rowObj
                                .optString("likeCount");
                        vi.dislikeCount = rowObj
                                .optString("dislikeCount");
                        vi.viewsCount = rowObj
                                .optString("viewsCount");
                        vi.publishDate = rowObj
                                .optString("publishDate");
                        // Only thumbnail URLs are normalized. Other fields keep "null" when the
                        // server sends an explicit null.
                        vi.thumbnailUrl_mq = emptyIfNull(rowObj.optString("thumbnailUrl_mq"));
                        vi.thumbnailUrl_hq = emptyIfNull(rowObj.optString("thumbnailUrl_hq"));
                        vi.thumbnailUrl_sq = emptyIfNull(rowObj.optString("thumbnailUrl_sq"));
                        vi.thumbnailUrl_maxres = emptyIfNull(rowObj.optString("thumbnailUrl_maxres"));
                        vi.language = rowObj.optString("language");
                        vi.description = rowObj
                                .optString("description");
                        vi.category = rowObj.optString("category");
                        vi.createTime = rowObj
                                .optString("createTime");
                        vi.setDuration(rowObj
                                .optString("duration"));
                        vi.setIsLiveStream();
                        allDataRows.add(vi);
                    }
                    return allDataRows;
                }
            }
        } catch (JSONException e) {
            // Unlike DiscoverJsonParser.addVideos, one bad row discards all rows parsed so far and
            // the method returns null.
            e.printStackTrace();
        }
        return null;
    }

}
