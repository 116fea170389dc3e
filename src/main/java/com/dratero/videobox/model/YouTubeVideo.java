/*
 * Carries one video's data as public strings, plus a duration and live flag kept private behind
 * setters. setDuration turns the ISO text into clock form, setIsLiveStream derives the live flag
 * from that result, and getDuration returns "LIVE" in place of the time. getRecommendThumbnailUrl
 * falls back through the thumbnail sizes.
 */
package com.dratero.videobox.model;

import org.joda.time.Period;
import org.joda.time.format.ISOPeriodFormat;

import java.io.Serializable;

/**
 * One video as the API sends it. It travels between screens as an intent extra and is stored as
 * Gson JSON in the video tables.
 */
public class YouTubeVideo implements Serializable {

    public String videoId;
    public String videoTitle;
    public String channelId;
    public String channelName;
    public String likeCount;
    public String dislikeCount;
    public String viewsCount;
    public String publishDate;
    public String thumbnailUrl_mq;
    public String thumbnailUrl_hq;
    public String thumbnailUrl_sq;
    public String thumbnailUrl_maxres;
    public String language;
    public String description;
    public String category;
    public String createTime;

    /**
     * What a row shows, such as "4:13" or "1:02:03". Empty when the API sent no usable duration.
     */
    private String duration = "";
    /**
     * Neither private field is transient, so both travel with the object when it is serialized,
     * and Gson writes them too.
     */
    private boolean liveStream = false;

    /**
     * Takes the API's ISO-8601 duration, for example "PT4M13S" or "PT1H2M3S".
     */
    public void setDuration(String isoDuration) {
        duration = "";
        if (isoDuration == null || isoDuration.isEmpty()) {
            return;
        }
        try {
            // A malformed string makes parsePeriod throw IllegalArgumentException; a period with
            // years or months makes toStandardSeconds throw UnsupportedOperationException, as
            // their length in seconds is not fixed.
            int seconds = ISOPeriodFormat.standard().parsePeriod(isoDuration)
                    .toStandardSeconds().getSeconds();
            // Example: "PT1H2M3S" is 3723 s, giving 1, 2 and 3 and so "1:02:03"; "PT4M13S" is 253
            // s, giving "4:13". A zero length leaves "".
            if (seconds > 0) {
                int hours = seconds / 3600;
                int minutes = (seconds % 3600) / 60;
                int secs = seconds % 60;
                duration = hours > 0
                        ? String.format("%d:%02d:%02d", hours, minutes, secs)
                        : String.format("%d:%02d", minutes, secs);
            }
        } catch (IllegalArgumentException | UnsupportedOperationException e) {
            duration = "";
        }
    }

    /**
     * A video without a running time is a live stream.
     */
    public void setIsLiveStream() {
        // Reads the duration as it is now, so it must run after setDuration; called before, it
        // marks every video live.
        liveStream = duration.isEmpty();
    }

    public String getDuration() {
        return liveStream ? "LIVE" : duration;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getViewsCount() {
        return viewsCount;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public String getDislikeCount() {
        return dislikeCount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getVideoUrl() {
        return "https://www.youtube.com/watch?v=" + videoId;
    }

    public String getThumbnailUrlMedium() {
        return thumbnailUrl_mq;
    }

    /**
     * The largest thumbnail the video has, or "" when it has none.
     */
    public String getRecommendThumbnailUrl() {
        // Order is maxres, hq, mq, sq; null and empty entries are skipped.
        for (String url : new String[]{thumbnailUrl_maxres, thumbnailUrl_hq, thumbnailUrl_mq, thumbnailUrl_sq}) {
            if (url != null && !url.isEmpty()) {
                return url;
            }
        }
        return "";
    }
}
