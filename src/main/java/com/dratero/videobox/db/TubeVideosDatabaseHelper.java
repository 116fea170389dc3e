/*
 * Opens tubevideos.db at schema version 2. A fresh install gets four tables through onCreate, and
 * a file stored at version 1 is moved to version 2 through onUpgrade.
 */
package com.dratero.videobox.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dratero.videobox.db.schema.DiscoverTubeVideosSchema;
import com.dratero.videobox.db.schema.DiscoverTubeVideosTempSchema;
import com.dratero.videobox.db.schema.TubeVideosSchema;
import com.dratero.videobox.db.schema.TubeVideosTempSchema;

public class TubeVideosDatabaseHelper extends SQLiteOpenHelper {
    private final Context context;

    public TubeVideosDatabaseHelper(Context context) {
        super(context, "tubevideos.db", null, 2);
        this.context = context;
    }

    /**
     * Runs once, when the file does not exist; SQLiteOpenHelper then records version 2, so
     * onUpgrade is skipped for that install.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {


        //创建视频表
        db.execSQL(TubeVideosSchema.getCreateTableSql());

        //创建缓存表
        db.execSQL(TubeVideosTempSchema.getCreateTableSql());

        //创建discover表
        db.execSQL(DiscoverTubeVideosSchema.getCreateTableSql());

        //创建discover缓存表
        db.execSQL(DiscoverTubeVideosTempSchema.getCreateTableSql());


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only the 1 to 2 step is handled; any other version pair leaves the database unchanged.
        if (oldVersion == 1 && newVersion == 2) {//若数据库版本是1，则做升级操作
            // Removes all rows from both tube video tables but keeps the tables themselves.
            db.execSQL("delete from tube_videos");
            db.execSQL("delete from tube_videos_temp");
            // Creates the discover table and its temp table in the upgraded file.
            db.execSQL(DiscoverTubeVideosSchema.getCreateTableSql());
            //创建discover缓存表
            db.execSQL(DiscoverTubeVideosTempSchema.getCreateTableSql());


        }

    }
}
