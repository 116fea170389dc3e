/*
 * Builds the CREATE TABLE statement for favorites: one row per video_id, with a video_obj blob and
 * a nullable sort.
 */
package com.dratero.videobox.db.schema;

public class FavoritesSchema {



public static String getCreateTableSql() {
    return "CREATE TABLE favorites " +
            "(video_id TEXT PRIMARY KEY NOT NULL, " +
            "video_obj BLOB, " +
            "sort INTEGER  " +
            ")";
}
	}
