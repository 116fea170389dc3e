/*
 * Builds the CREATE TABLE statement for history, keyed by video_id, with last_visit_time
 * defaulting to the insert time in Unix seconds.
 */
package com.dratero.videobox.db.schema;

public class HistorySchema {

public static String getCreateTableSql() {
    return "CREATE TABLE history " +
            "(video_id TEXT PRIMARY KEY NOT NULL, " +
            "video_obj BLOB, " +
            "last_visit_time TIMESTAMP DEFAULT (strftime('%s', 'now'))  " +
            ")";
}
	}
