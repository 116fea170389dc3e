/*
 * Records watched videos in the history table of videobookmarks.db, the same file that holds
 * favorites, storing each as a Gson JSON blob with last_visit_time in epoch milliseconds. Reads
 * order by that time, newest first. trimOldEntries keeps the table near maxRows by finding the
 * time at a computed position in ascending order and deleting rows older than it. Changes call the
 * single listener through notifyChanged, which reuses FavoriteVideosDb.ChangeListener, and
 * getInstance rebuilds the shared object when the static connection has been closed.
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

public class HistoryVideosDb {
    private static MyVideoBookmarksDatabaseHelper dbHelper;
    private static SQLiteDatabase database;
    private static int maxRows = 500;
    private static HistoryVideosDb instance = null;
    private static boolean changed = false;
    private FavoriteVideosDb.ChangeListener listener;

    public HistoryVideosDb(Context context) {
        dbHelper = new MyVideoBookmarksDatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * 获取单例，数据库已关闭时重新创建
     */
    public static synchronized HistoryVideosDb getInstance() {
        if (instance == null) {
            instance = new HistoryVideosDb(VideoBoxApp.getAppContext());
        }
        if (database != null && !database.isOpen()) {
            instance = new HistoryVideosDb(VideoBoxApp.getAppContext());
        }
        return instance;
    }


    public void notifyChanged() {
        changed = true;
        if (listener != null) {
            listener.onRefresh();
        }
    }

    //获取指定的last_visit_time
    public String getLastVisitTime(int position) {
        String last_visit_time = "";

        // Ascending order with LIMIT position,1 skips position rows, so position 0 gives the
        // oldest visit; a position past the end returns an empty string.
        String sql = "select * from  history  order by last_visit_time  limit " + position + ",1";
        Cursor c = database.rawQuery(sql, null);
        if ((c != null) && (c.moveToFirst())) {
            last_visit_time = c.getString(c.getColumnIndex("last_visit_time"));
        }
        if (c != null) {
            c.close();
        }


        return last_visit_time;
    }

    //获取最近访问
    public List<YouTubeVideo> getRecent(Integer row_count) {
        List<YouTubeVideo> videos = new ArrayList<YouTubeVideo>();

        // Newest visit first, at most row_count rows.
        String sql = "select * from history  order by last_visit_time desc limit 0,?";
        Cursor c = database.rawQuery(sql, new String[]{row_count.toString()});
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
     * 设置监听
     */
    public void setListener(FavoriteVideosDb.ChangeListener listener) {
        this.listener = listener;
    }


    /**
     * 加入一条历史记录
     **/
    public boolean add(YouTubeVideo v) {

        Gson gson = new Gson();
        ContentValues values = new ContentValues();
        values.put("video_id", v.getVideoId());
        values.put("video_obj", gson.toJson(v).getBytes());
        // Milliseconds since the epoch, so larger values sort as more recent.
        values.put("last_visit_time", System.currentTimeMillis());
        long id = database.insert("history", null, values);

        // The listener is called even if the insert failed and add returns false.
        notifyChanged();

        return id != -1;
    }


    public int clear() {
        String[] bindArgs = {};
        // An empty where clause deletes all history; the listener runs only when rows were
        // removed.
        int ret_delete = database.delete("history", "", bindArgs);
        if (ret_delete > 0) {
            notifyChanged();
        }

        return ret_delete;


    }


    /**
     * 移除历史记录
     *
     * @return 移除成功则返回true，否则false。
     */
    public boolean remove(YouTubeVideo video) {

        boolean removed = false;
        // Every row with this video_id is deleted.
        int ret_delete = database.delete("history", "video_id = ?", new String[]{video.getVideoId()});
        // delete returns 0 when nothing matched, and then false is returned.
        if (ret_delete > 0) {
            removed = true;
            notifyChanged();

        }
        return removed;

    }

    /**
     * 总记录数
     */
    public int count() {
        String sql = String.format("SELECT COUNT(*) FROM %s", "history");
        int count = 0;
        Cursor c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            count = c.getInt(0);
        }
        c.close();
        return count;
    }

    /**
     * 是否已存在
     */

    public boolean contains(YouTubeVideo video) {


        Cursor c = database.query("history", new String[]{"video_id"}, "video_id = ?", new String[]{video.getVideoId()}, null, null, null);

        boolean contains = c.moveToNext();
        c.close();


        return contains;
    }

    /**
     * 获取所有的
     */
    public List<YouTubeVideo> getAll() {

        // Unlike getRecent there is no row limit, and only the blob and time columns are fetched.
        Cursor cursor = database.query("history",
                new String[]{"video_obj", "last_visit_time"},
                null, null, null, null, "last_visit_time DESC");

        List<YouTubeVideo> videos = new ArrayList<YouTubeVideo>();
        if (cursor.moveToNext()) {

            do {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex("video_obj"));

                YouTubeVideo video = new Gson().fromJson(new String(blob), new TypeToken<YouTubeVideo>() {
                }.getType());
                videos.add(video);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return videos;

    }

    //历史删除，总记录数大于500的则删除最早的部分
    public boolean trimOldEntries() {
        int countTotal = count();
        // Nothing is done while the count is at or below maxRows (500).
        if (countTotal > maxRows) {

            // With 520 rows the position is 20, the 21st oldest visit; rows strictly older than it
            // are deleted, leaving 500, or more if several rows share the same times.
            String last_visit_time = getLastVisitTime(countTotal - maxRows);
            if (!TextUtils.isEmpty(last_visit_time)) {
                String sql = "delete from history where last_visit_time <'" + last_visit_time + "'";

                database.execSQL(sql);
            }

        }
        // Returns true whether or not anything was deleted.
        return true;
    }

}
