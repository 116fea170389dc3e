/*
 * Builds the CREATE TABLE statement for tube_videos_temp, which has the tube_videos columns except
 * watch_history. TubeVideosDb fills it per category and clears it with deleteTempCategory.
 */
package com.dratero.videobox.db.schema;

public class TubeVideosTempSchema {

    public static String getCreateTableSql() {
        return "CREATE TABLE tube_videos_temp " +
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
