/*
 * Builds the CREATE TABLE statement for discover_tube_videos_temp. It has the discover_tube_videos
 * columns without watch_history, is keyed by video_id, and video_date defaults to the insert time
 * in Unix seconds.
 */
package com.dratero.videobox.db.schema;

public class DiscoverTubeVideosTempSchema {

    public static String getCreateTableSql() {
        return "CREATE TABLE discover_tube_videos_temp " +
                "(video_id TEXT PRIMARY KEY NOT NULL, " +
                "channel_id TEXT NOT NULL, " +
                "video_obj BLOB, " +
                "next_page_token TEXT, " +
                "sort INTEGER NOT NULL, " +
                "category_code TEXT NOT NULL, " +
                "video_date TIMESTAMP DEFAULT (strftime('%s', 'now'))  " +
                ")";
    }
}
