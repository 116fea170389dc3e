/*
 * Builds the CREATE TABLE statement for tube_videos, the table TubeVideosDb reads and writes.
 * video_id is the primary key, so a video is stored once across all categories, and watch_history
 * starts at 0.
 */
package com.dratero.videobox.db.schema;

public class TubeVideosSchema {

    public static String getCreateTableSql() {
        return "CREATE TABLE tube_videos " +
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
