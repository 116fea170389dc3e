/*
 * Opens videobookmarks.db at schema version 1 and, when the file is first created, builds the
 * favorites and history tables from their schema classes; FavoriteVideosDb and HistoryVideosDb
 * both open their connections through it.
 */
package com.dratero.videobox.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dratero.videobox.db.schema.FavoritesSchema;
import com.dratero.videobox.db.schema.HistorySchema;

public class MyVideoBookmarksDatabaseHelper extends SQLiteOpenHelper {
    private final Context context;

    public MyVideoBookmarksDatabaseHelper(Context context) {
        super(context, "videobookmarks.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        //创建收藏表
        db.execSQL(FavoritesSchema.getCreateTableSql());
        //创建最近访问表
        db.execSQL(HistorySchema.getCreateTableSql());

    }

    /**
     * With version 1 there is no lower stored version to upgrade from, so this empty body is not
     * reached.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
