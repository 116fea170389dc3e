/*
 * Builds the CREATE TABLE statement for discover_tube_videos, which has the same columns as
 * tube_videos. video_id is the primary key, watch_history defaults to 0, and video_date defaults
 * to the insert time in Unix seconds.
 */
package com.dratero.videobox.db.schema;

public class DiscoverTubeVideosSchema {

    public static String getCreateTableSql() {
        return "CREATE TABLE discover_tube_videos " +
                "(video_id TEXT PRIMARY KEY NOT NULL, " +
                "channel_id TEXT NOT NULL, " +
                "video_obj BLOB, " +
                "next_page_token TEXT, " +
                "sort INTEGER NOT NULL, " +
                "category_code TEXT NOT NULL, " +
                "watch_history INTEGER NOT NULL DEFAULT 0, " +
                "video_date TIMESTAMP DEFAULT (strftime('%s', 'now'))  " +
                ")";
    }
}
