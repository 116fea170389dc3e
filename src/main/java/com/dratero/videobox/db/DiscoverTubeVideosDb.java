/*
 * Stores discovered videos as Gson JSON blobs in the discover_tube_videos table of tubevideos.db,
 * grouped by category_code and ordered inside a category by an integer sort column, plus a
 * discover_tube_videos_temp table filled and read the same way. getInstance hands out one shared
 * object and rebuilds it when the shared connection has been closed. The helper and connection are
 * static, so each constructor call replaces them for every holder of this class. Inserts skip any
 * video_id already in discover_tube_videos, and batch inserts number new rows from the current
 * maximum sort upward, so a category reads back in insertion order.
 */
package com.dratero.videobox.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dratero.videobox.VideoBoxApp;
import com.dratero.videobox.model.YouTubeVideo;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.format.ISODateTimeFormat;

public class DiscoverTubeVideosDb {
    /**
     * Static, so it is shared by all instances and replaced by each constructor call.
     */
    private static TubeVideosDatabaseHelper dbHelper;
    /**
     * Set by the constructor and read by getInstance to detect a closed connection; all queries in
     * this class go through it.
     */
    public static SQLiteDatabase database;

   
    private static int maxRows = 500;
    private static DiscoverTubeVideosDb instance = null;


    /**
     * getWritableDatabase may create or upgrade the file through TubeVideosDatabaseHelper's
     * onCreate or onUpgrade before returning.
     */
    public DiscoverTubeVideosDb(Context context) {
        dbHelper = new TubeVideosDatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * 获取单例，数据库已关闭时重新创建
     */
    public static synchronized DiscoverTubeVideosDb getInstance() {
        if (instance == null) {
            instance = new DiscoverTubeVideosDb(VideoBoxApp.getAppContext());
        }
        // After the first branch the connection is normally set, so this branch runs only when it
        // was closed; the new instance opens a fresh connection, and older references still see it
        // because the field is static.
        if (database != null && !database.isOpen()) {
            instance = new DiscoverTubeVideosDb(VideoBoxApp.getAppContext());
        }
        return instance;
    }

    private boolean hasVideo(YouTubeVideo video) {
        // Matches video_id in every category, so a video already stored under one category is not
        // inserted again under another, and the temp-table inserts also check this table.
        String sql = String.format("SELECT COUNT(*) FROM %s WHERE %s = ?", "discover_tube_videos", "video_id");
        boolean hasVideo = false;
        Cursor c = database.rawQuery(sql, new String[]{video.getVideoId()});
        // A cursor with no row leaves hasVideo false.
        if (c.moveToFirst()) {
            hasVideo = c.getInt(0) > 0;
        }
        c.close();

        return hasVideo;
    }

    /**
     * 获取最后一条记录排序序号
     */
    public int getMaxSort(String category_code) {
        // Only the first row of a descending sort is read; an empty category returns 0, so the
        // first batch insert gets sort 1.
        int sort = 0;
        String sql = "select * from  discover_tube_videos  where category_code =?  order by sort desc";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(category_code)});
        if ((c != null) && c.moveToFirst()) {
            sort = c.getInt(c.getColumnIndex("sort"));
        }
        if (c != null) {
            c.close();
        }
        return sort;
    }


    public int deleteVideo(String video_id, String category_code) {
        // Stays -1 when either argument is empty or the delete throws; otherwise it holds the
        // matched row count, 0 when nothing matched.
        int deleted = -1;
        try {
            if (!(TextUtils.isEmpty(video_id) || TextUtils.isEmpty(category_code))) {
                String[] bindArgs = {video_id, category_code};
                deleted = database.delete("discover_tube_videos", " video_id = ?  and category_code = ?", bindArgs);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return deleted;
    }


    /**
     * 根据分类，分页读取
     */
    public List<YouTubeVideo> getVideos(Integer offset, Integer row_count, String code) {
        List<YouTubeVideo> videos = new ArrayList<YouTubeVideo>();

        // LIMIT takes offset first and row count second, so offset 20 with row_count 10 returns
        // the 21st to 30th rows by ascending sort.
        String sql = "select * from discover_tube_videos where category_code=? order by sort asc limit ?,?";
        Cursor c = database.rawQuery(sql, new String[]{code, offset.toString(), row_count.toString()});
        if ((c != null) && (c.moveToNext())) {
            do {
                // The blob holds JSON bytes written with getBytes() in the add methods and is read
                // back with the platform default charset.
                byte[] videoData = c.getBlob(c.getColumnIndex("video_obj"));
                YouTubeVideo video = new Gson().fromJson(new String(videoData), new TypeToken<YouTubeVideo>() {
                }.getType());
                videos.add(video);

            } while (c.moveToNext());
        }
        c.close();

        return videos;
    }

    //随机条目
    public List<YouTubeVideo> getRandomVideos(String category_code, Integer row_count, String video_id) {
        List<YouTubeVideo> videos = new ArrayList<YouTubeVideo>();

        // Skips the given video_id and shuffles with SQLite's random(), so a category smaller than
        // row_count gives fewer rows and repeated calls give different orders.
        String sql = "select * from discover_tube_videos where category_code=? and video_id<>? ORDER BY random() limit ?";
        Cursor c = database.rawQuery(sql, new String[]{category_code, video_id, row_count.toString()});
        if ((c != null) && (c.moveToNext())) {
            do {
                byte[] videoData = c.getBlob(c.getColumnIndex("video_obj"));
                YouTubeVideo video = new Gson().fromJson(new String(videoData), new TypeToken<YouTubeVideo>() {
                }.getType());
                videos.add(video);

            } while (c.moveToNext());
        }
        c.close();

        return videos;
    }

    //添加视频（已存在则跳过）
    public void addVideo(YouTubeVideo video, int sort, String category_code) {
        Gson gson = new Gson();
        ISODateTimeFormat.dateTime();

        // Unlike addVideos, the sort value comes from the caller, so it may clash with existing
        // numbers in the category.
        if (!hasVideo(video)) {
            ContentValues values = new ContentValues();
            values.put("video_id", video.getVideoId());
            values.put("channel_id", video.getChannelId());
            values.put("video_obj", gson.toJson(video).getBytes());
            values.put("sort", sort);
            values.put("category_code", category_code);


            database.insert("discover_tube_videos", null, values);

        }


    }

    //将分类下所有记录的sort加上指定偏移量
    public void shiftSort(Integer offset, String category_code) {
        //update
        try {
            // offset is added to every sort in the category; a negative value lowers them.
            // Failures are only printed.
            String sql = "update discover_tube_videos set sort=sort+" + offset + " where category_code=?";
            database.execSQL(sql, new Object[]{String.valueOf(category_code)});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //批量添加视频
    public void addVideos(List<YouTubeVideo> list, String category_code) {
        Gson gson = new Gson();
        ISODateTimeFormat.dateTime();

        // Duplicates are skipped before a number is taken, so they consume no sort value.
        for (int i = 0; i < list.size(); i++) {

            YouTubeVideo video = list.get(i);
            if (!hasVideo(video)) {
                ContentValues values = new ContentValues();
                values.put("video_id", video.getVideoId());
                values.put("channel_id", video.getChannelId());
                values.put("video_obj", gson.toJson(video).getBytes());
                // getMaxSort runs again for every insert: with a category maximum of 5 and three
                // new videos, they get 6, 7 and 8.
                values.put("sort", (getMaxSort(category_code)+ 1));
                values.put("category_code", category_code);


                database.insert("discover_tube_videos", null, values);

            }
        }


    }

    //(清除表数据)
    public int deleteAll() {
        String[] bindArgs = {};

        // An empty where clause deletes every row of discover_tube_videos across all categories;
        // the temp table is untouched.
        return database.delete("discover_tube_videos", "", bindArgs);

    }

    /**
     * 获取某个分类总数
     */
    public int countByCategory(String category_code) {
        int count = 0;
        String sql = "select count(*) from discover_tube_videos where category_code=?";
        // A category with no rows returns 0.
        Cursor c = database.rawQuery(sql, new String[]{category_code});

        if ((c != null) && (c.moveToFirst())) {
            count = c.getInt(0);
        }
        if (c != null) {
            c.close();
        }

        return count;
    }


    //随机条目
    public List<YouTubeVideo> getRandomVideosExcluding(Integer row_count, String video_id) {
        List<YouTubeVideo> videos = new ArrayList<YouTubeVideo>();

        // Same as getRandomVideos but with no category filter, so results may mix categories.
        String sql = "select * from discover_tube_videos where video_id<>? ORDER BY random() limit ?";
        Cursor c = database.rawQuery(sql, new String[]{video_id, row_count.toString()});
        if ((c != null) && (c.moveToNext())) {
            do {
                byte[] videoData = c.getBlob(c.getColumnIndex("video_obj"));
                YouTubeVideo video = new Gson().fromJson(new String(videoData), new TypeToken<YouTubeVideo>() {
                }.getType());
                videos.add(video);

            } while (c.moveToNext());
        }
        c.close();

        return videos;
    }

    //批量添加至temp表
    public void addVideosToTemp(List<YouTubeVideo> list, String category_code) {
        Gson gson = new Gson();
        ISODateTimeFormat.dateTime();

        for (int i = 0; i < list.size(); i++) {

            YouTubeVideo video = list.get(i);
            // The duplicate check looks at discover_tube_videos, not the temp table, so a video
            // already in the main table is never copied into temp.
            if (!hasVideo(video)) {
                ContentValues values = new ContentValues();
                values.put("video_id", video.getVideoId());
                values.put("channel_id", video.getChannelId());
                values.put("video_obj", gson.toJson(video).getBytes());
                // Numbering follows the temp table's own maximum, starting at 1 for an empty
                // category.
                values.put("sort", (getTempMaxSort(category_code)+ 1));
                values.put("category_code", category_code);


                database.insert("discover_tube_videos_temp", null, values);

            }
        }


    }

    //获取temp分类
    public List<YouTubeVideo> getTempVideos(String code) {
        List<YouTubeVideo> videos = new ArrayList<YouTubeVideo>();

        // Returns every temp row of the category with no paging limit, in ascending sort.
        String sql = "select * from discover_tube_videos_temp where category_code=? order by sort asc ";
        Cursor c = database.rawQuery(sql, new String[]{code});
        if ((c != null) && (c.moveToNext())) {
            do {
                byte[] videoData = c.getBlob(c.getColumnIndex("video_obj"));
                YouTubeVideo video = new Gson().fromJson(new String(videoData), new TypeToken<YouTubeVideo>() {
                }.getType());
                videos.add(video);

            } while (c.moveToNext());
        }
        c.close();

        return videos;
    }

    /**
     * 删除temp指定category_code
     */

    public int deleteTempCategory(String category_code) {
        // Stays -1 for an empty code or a thrown exception, otherwise holds the number of rows
        // deleted.
        int deleted = -1;
        try {
            if (!TextUtils.isEmpty(category_code)) {
                String[] bindArgs = {category_code};
                deleted = database.delete("discover_tube_videos_temp", " category_code = ? ", bindArgs);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return deleted;
    }

    //获取temp最大值
    public int getTempMaxSort(String category_code) {
        // Same lookup as getMaxSort but on the temp table; 0 when the category has no temp rows.
        int sort = 0;
        String sql = "select * from  discover_tube_videos_temp  where category_code =?  order by sort desc";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(category_code)});
        if ((c != null) && c.moveToFirst()) {
            sort = c.getInt(c.getColumnIndex("sort"));
        }
        if (c != null) {
            c.close();
        }
        return sort;
    }



}
