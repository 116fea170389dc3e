/*
 * Keeps the user's favorites in the favorites table of videobookmarks.db as Gson JSON blobs with
 * an integer sort where a higher number is newer. add appends with count()+1, and remove deletes a
 * row, rereads the rest newest-first and renumbers them from the count down to 1 so the numbers
 * stay contiguous. Changes call notifyChanged, which invokes the single listener held by the
 * current instance. getInstance shares one object and rebuilds it when the static connection is
 * closed, and a rebuilt instance starts with no listener.
 */
package com.dratero.videobox.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dratero.videobox.VideoBoxApp;
import com.dratero.videobox.model.YouTubeVideo;

import java.util.ArrayList;
import java.util.List;

public class FavoriteVideosDb {
    private static MyVideoBookmarksDatabaseHelper dbHelper;
    private static SQLiteDatabase database;
    private static int maxRows = 500;
    private static FavoriteVideosDb instance = null;
    private static boolean changed = false;
    /**
     * One listener per instance; setListener replaces any earlier one.
     */
    private ChangeListener listener;

    public FavoriteVideosDb(Context context) {
        dbHelper = new MyVideoBookmarksDatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * 获取单例，数据库已关闭时重新创建
     */
    public static synchronized FavoriteVideosDb getInstance() {
        if (instance == null) {
            instance = new FavoriteVideosDb(VideoBoxApp.getAppContext());
        }
        if (database != null && !database.isOpen()) {
            instance = new FavoriteVideosDb(VideoBoxApp.getAppContext());
        }
        return instance;
    }


    private void notifyChanged() {
        changed = true;
        if (listener != null) {
            listener.onRefresh();
        }
    }

    //获取最新收藏的
    public List<YouTubeVideo> getLatest(Integer row_count) {
        List<YouTubeVideo> videos = new ArrayList<YouTubeVideo>();

        // Highest sort first, so the most recently added or top-ranked favorites come first, at
        // most row_count rows.
        String sql = "select * from favorites  order by sort desc limit 0,?";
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
    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 更新收藏排序
     *
     */
    public void updateSort(List<YouTubeVideo> videos) {
        //update
        int sort = videos.size();
        // The first video gets the list size and the last gets 1, e.g. [A, B, C] becomes 3, 2, 1;
        // rows whose video_id is not in the list keep their old sort.
        for (YouTubeVideo video : videos) {
            ContentValues values = new ContentValues();
            values.put("sort", sort);
            database.update("favorites", values, "video_id = ?", new String[]{video.getVideoId()});
            sort--;

        }
    }


    /**
     * 加入收藏
     */
    public boolean add(YouTubeVideo v) {

        Gson gson = new Gson();
        ContentValues values = new ContentValues();
        values.put("video_id", v.getVideoId());
        values.put("video_obj", gson.toJson(v).getBytes());
        // With 4 favorites the new row gets sort 5 and so leads getLatest and getAll.
        values.put("sort", (count() + 1));
        long id = database.insert("favorites", null, values);


        // The listener is called even when the insert failed, in which case insert returned -1 and
        // add returns false.
        notifyChanged();


        return id != -1;
    }


    /**
     * 是否已存在
     */
    public boolean existsById(String videoid) {
        // Only the video_id column is fetched; any matching row makes the result true.
        Cursor cursor = database.query("favorites",
                new String[]{"video_id"},
                "video_id = ?", new String[]{videoid}, null, null, null);
        boolean exists = cursor.moveToNext();
        cursor.close();

        return exists;
    }

    public int clear() {
        String[] bindArgs = {};


        // An empty where clause removes every favorite; the listener is called only when rows were
        // deleted.
        int ret_delete = database.delete("favorites", "", bindArgs);
        if (ret_delete > 0) {
            notifyChanged();
        }

        return ret_delete;


    }


    /**
     * 移除收藏
     *
     * @return 移除成功则返回true，否则false。
     */
    public boolean remove(YouTubeVideo video) {

        boolean removed = false;
        int ret_delete = database.delete("favorites", "video_id = ?", new String[]{video.getVideoId()});

        // delete returns 0 when nothing matched, and then nothing is renumbered or notified.
        if (ret_delete > 0) {

            removed = true;


            //重新保存排序
            List<YouTubeVideo> videos = getLatest(count());
            // Renumbers all remaining rows so their sorts are contiguous again.
            if (videos != null && videos.size() > 0) {
                // Passing count() as the limit reads every remaining row in current order, so the
                // relative order is kept while gaps left by the deletion close up.
                updateSort(videos);
            }

            notifyChanged();

        }
        return removed;

    }


    /**
     * 总共的收藏数
     */
    public int count() {
        // The table name is a constant, so no arguments are bound.
        String sql = String.format("SELECT COUNT(*) FROM %s", "favorites");
        int count = 0;
        Cursor c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            count = c.getInt(0);
        }
        c.close();
        return count;
    }

    /**
     * 是否已收藏
     */

    public boolean contains(YouTubeVideo video) {

        Cursor c = database.query("favorites", new String[]{"video_id"}, "video_id = ?", new String[]{video.getVideoId()}, null, null, null);

        boolean contains = c.moveToNext();
        c.close();


        return contains;
    }

    /**
     * 获取所有的收藏
     */
    public List<YouTubeVideo> getAll() {

        List<YouTubeVideo> videos = new ArrayList<YouTubeVideo>();

        // Newest first and capped at maxRows (500) rows.
        String sql = "select * from favorites order by sort desc limit ?";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(maxRows)});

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
     * Invoked after an add, or after a clear or remove that deleted rows; HistoryVideosDb uses the
     * same interface.
     */
    public interface ChangeListener {
        void onRefresh();
    }
}
