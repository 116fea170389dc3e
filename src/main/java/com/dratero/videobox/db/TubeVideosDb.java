/*
 * Stores videos per category in SQLite, each row holding the video as Gson JSON bytes in video_obj
 * plus a sort number that orders it within its category. Every method uses the static database
 * handle that the constructor opens and that getInstance reopens once it has been closed. Inserts
 * skip any video_id already in tube_videos and either append after the category's highest sort or
 * take an explicit position. trimCategory caps a category at 500 rows and renumbers the survivors
 * 1..n. A second table, tube_videos_temp, is filled and read the same way and cleared one category
 * at a time.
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

public class TubeVideosDb {


	/**
	 * Static, so every construction replaces the helper and the database handle shared by all
	 * instances.
	 */
	private static TubeVideosDatabaseHelper helper;

	/* Database fields */
	public static SQLiteDatabase database;

	/**
	 * Row cap per category used by trimCategory; rows beyond this many in sort order are deleted.
	 */
	private static int maxVideosPerCategory = 500;
	private static TubeVideosDb instance = null;

	/**
	 * Opens a writable database and stores it in the static field, so any later construction swaps
	 * the handle that every method uses.
	 */
	public TubeVideosDb(Context context) {
		helper = new TubeVideosDatabaseHelper(context);
		database = helper.getWritableDatabase();
	}

	/**
	 * Creates the instance from the application context on the first call, and builds a new one
	 * when the shared database has been closed. Synchronized so that concurrent first calls create
	 * only one instance.
	 */
	public static synchronized TubeVideosDb getInstance() {

		if (instance == null) {
			instance = new TubeVideosDb(VideoBoxApp.getAppContext());
		}

		if (database != null) {
			if (!database.isOpen()) {
				instance = new TubeVideosDb(VideoBoxApp.getAppContext());
			}
		}

		return instance;
	}

	public List<YouTubeVideo> getCategoryVideos(String category) {

		List<YouTubeVideo> result = new ArrayList<YouTubeVideo>();

		// Rows come back in ascending sort order, so the list index follows the sort column.
		String sql = "select * from tube_videos where category_code=? order by sort asc ";
		Cursor cur = database.rawQuery(sql,
				new String[]{category});

		if (cur != null) {
			if (cur.moveToNext()) {
				int blobColIndex = 0;
				// The blob column index is looked up once. Each row's bytes are decoded with the
				// platform default charset, the same one the inserts use with getBytes, and are
				// then parsed back into a YouTubeVideo.
				blobColIndex = cur.getColumnIndex("video_obj");
				do {
					byte[] videoData = cur.getBlob(blobColIndex);
					YouTubeVideo video = new Gson().fromJson(new String(
									videoData),
							new TypeToken<YouTubeVideo>() {
							}
									.getType());
					result.add(video);
				} while (cur.moveToNext());
			}
		}
		cur.close();

		return result;
	}

	public List<YouTubeVideo> getCategoryVideosPage(Integer offset, Integer limit, String category) {

		List<YouTubeVideo> result = new ArrayList<YouTubeVideo>();

		// SQLite reads "limit a,b" as skip a rows, then take b: offset 20 and limit 10 return the
		// 21st to 30th videos by sort.
		String sql = "select * from tube_videos where category_code=? order by sort asc limit ?,?";
		Cursor cur = database.rawQuery(sql,
				new String[]{category, offset.toString(), limit.toString()});

		if (cur != null) {
			if (cur.moveToNext()) {
				int blobColIndex = 0;
				blobColIndex = cur.getColumnIndex("video_obj");
				do {
					byte[] videoData = cur.getBlob(blobColIndex);
					YouTubeVideo video = new Gson().fromJson(new String(
									videoData),
							new TypeToken<YouTubeVideo>() {
							}
									.getType());
					result.add(video);
				} while (cur.moveToNext());
			}
		}
		cur.close();

		return result;
	}

	public List<YouTubeVideo> getRandomCategoryVideos(String category, Integer limit, String excludeVideoId) {

		List<YouTubeVideo> result = new ArrayList<YouTubeVideo>();

		// Rows are shuffled by random() before the limit applies, so repeated calls can return
		// different subsets; the excluded id never appears.
		String sql = "select * from tube_videos where category_code=? and video_id<>? ORDER BY random() limit ?";
		Cursor cur = database.rawQuery(sql,
				new String[]{category, excludeVideoId, limit.toString()});

		if (cur != null) {
			if (cur.moveToNext()) {
				int blobColIndex = 0;
				blobColIndex = cur.getColumnIndex("video_obj");
				do {
					byte[] videoData = cur.getBlob(blobColIndex);
					YouTubeVideo video = new Gson().fromJson(new String(
									videoData),
							new TypeToken<YouTubeVideo>() {
							}
									.getType());
					result.add(video);
				} while (cur.moveToNext());
			}
		}
		cur.close();

		return result;
	}

	public List<YouTubeVideo> getRandomVideos(Integer limit, String excludeVideoId) {

		List<YouTubeVideo> result = new ArrayList<YouTubeVideo>();

		String sql = "select * from tube_videos where video_id<>? ORDER BY random() limit ?";
		Cursor cur = database.rawQuery(sql,
				new String[]{excludeVideoId, limit.toString()});

		if (cur != null) {
			if (cur.moveToNext()) {
				int blobColIndex = 0;
				blobColIndex = cur.getColumnIndex("video_obj");
				do {
					byte[] videoData = cur.getBlob(blobColIndex);
					YouTubeVideo video = new Gson().fromJson(new String(
									videoData),
							new TypeToken<YouTubeVideo>() {
							}
									.getType());
					result.add(video);
				} while (cur.moveToNext());
			}
		}
		cur.close();

		return result;
	}

	/**
	 * Returns null when every row has watch_history set or the table is empty; the loop runs at
	 * most once because the query takes a single row.
	 */
	public YouTubeVideo getRandomUnwatchedVideo() {

		YouTubeVideo result = null;

		String sql = "select * from tube_videos where watch_history=0 ORDER BY random() limit ?";
		Cursor cur = database.rawQuery(sql,
				new String[]{"1"});

		if (cur != null) {
			if (cur.moveToFirst()) {
				int blobColIndex = 0;
				blobColIndex = cur.getColumnIndex("video_obj");
				do {
					byte[] videoData = cur.getBlob(blobColIndex);
					YouTubeVideo video = new Gson().fromJson(new String(
									videoData),
							new TypeToken<YouTubeVideo>() {
							}
									.getType());
					result = video;
				} while (cur.moveToNext());
			}
		}
		cur.close();

		return result;
	}

	public List<YouTubeVideo> getTempCategoryVideos(String category) {

		List<YouTubeVideo> result = new ArrayList<YouTubeVideo>();

		// Same decoding as getCategoryVideos, but reads the staged rows in tube_videos_temp.
		String sql = "select * from tube_videos_temp where category_code=? order by sort asc ";
		Cursor cur = database.rawQuery(sql,
				new String[]{category});

		if (cur != null) {
			if (cur.moveToNext()) {
				int blobColIndex = 0;
				blobColIndex = cur.getColumnIndex("video_obj");
				do {
					byte[] videoData = cur.getBlob(blobColIndex);
					YouTubeVideo video = new Gson().fromJson(new String(
									videoData),
							new TypeToken<YouTubeVideo>() {
							}
									.getType());
					result.add(video);
				} while (cur.moveToNext());
			}
		}
		cur.close();

		return result;
	}
	/**
	 * The duplicate check in hasVideo looks in tube_videos, not tube_videos_temp, so a video
	 * already in the main table is not staged here.
	 */
	public void insertTempVideos(List<YouTubeVideo> videos, String categoryCode) {

		Gson gson = new Gson();

		ISODateTimeFormat.dateTime();

		for (YouTubeVideo vid : videos) {
			if (!hasVideo(vid)) {

				ContentValues initialValues = new ContentValues();
				initialValues.put("video_id", vid.getVideoId());
				initialValues.put("channel_id", vid.getChannelId());
				initialValues.put("video_obj", gson.toJson(vid).getBytes());

				// The maximum is re-read for each inserted video, so a batch lands after the
				// existing rows in list order. With a highest temp sort of 5, three new videos get
				// 6, 7 and 8; an empty category starts at 1.
				int maxSort = getMaxTempSort(categoryCode);
				maxSort++;

				initialValues.put("sort", maxSort);
				initialValues.put("category_code",categoryCode);
				database.insert("tube_videos_temp", null, initialValues);
			}
		}

	}
	/**
	 * Appends videos to a category in list order. A video_id already in tube_videos, in any
	 * category, is skipped, so the insert never hits the video_id primary key.
	 */
	public void insertVideos(List<YouTubeVideo> videos, String categoryCode) {

		Gson gson = new Gson();

		ISODateTimeFormat.dateTime();

		for (YouTubeVideo vid : videos) {
			if (!hasVideo(vid)) {

				ContentValues initialValues = new ContentValues();
				initialValues.put("video_id", vid.getVideoId());
				initialValues.put("channel_id", vid.getChannelId());
				initialValues.put("video_obj", gson.toJson(vid).getBytes());

				// Same per-video maximum as the temp insert: a highest sort of 5 gives three new
				// videos 6, 7 and 8.
				int maxSort = getMaxSort(categoryCode);
				maxSort++;

				initialValues.put("sort", maxSort);
				initialValues.put("category_code",categoryCode);
				database.insert("tube_videos", null, initialValues);
			}
		}

	}


	/**
	 * Inserts at the given sort value without moving other rows; calling shiftSortOrder(1, code)
	 * before inserting at pos 1 keeps sort values distinct. Skipped when the id is already stored.
	 */
	public void insertVideo(YouTubeVideo vid, int pos, String categoryCode) {

		Gson gson = new Gson();

		ISODateTimeFormat.dateTime();

		if (!hasVideo(vid)) {

			ContentValues initialValues = new ContentValues();
			initialValues.put("video_id", vid.getVideoId());
			initialValues.put("channel_id", vid.getChannelId());
			initialValues.put("video_obj", gson.toJson(vid).getBytes());

			initialValues.put("sort", pos);
			initialValues.put("category_code",categoryCode);
			database.insert("tube_videos", null, initialValues);
		}

	}

	// add the given amount to the sort value of every video in the category
	public void shiftSortOrder(Integer offset, String categoryCode)
	{

		try {
			// Adds offset to every sort value in the category. With offset 1, sorts 1,2,3 become
			// 2,3,4, which leaves sort 1 free. Exceptions are printed and swallowed.
			String qry = "update tube_videos set sort=sort+" + offset + " where category_code=?";
			database.execSQL(qry, new Object[]{String.valueOf(categoryCode)});
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Setting watch_history to 1 takes the video out of getRandomUnwatchedVideo. Because video_id
	 * is the primary key, at most one row changes. Errors are printed and swallowed.
	 */
	public void markWatched(String videoId)
	{

		try {
			String qry = "update tube_videos set watch_history=1 where video_id=?";
			database.execSQL(qry, new Object[]{String.valueOf(videoId)});
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Returns the number of rows deleted, which is 0 if none match. Returns -1 when either
	 * argument is null or empty, or when the delete throws.
	 */
	public int deleteVideo(String videoId, String categoryCode) {
		int res = -1;

		try {
			if (!TextUtils.isEmpty(videoId)&&!TextUtils.isEmpty(categoryCode)) {
				String whereClause = " video_id = ?  and category_code = ?";
				String[] whereArgs = new String[]{videoId,categoryCode};
				res = database.delete("tube_videos", whereClause,
						whereArgs);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return res;

	}

	/**
	 * Clears the staged rows for one category. Returns the deleted count, or -1 for an empty code
	 * or an exception.
	 */
	public int deleteTempCategory(String categoryCode) {
		int res = -1;

		try {
			if (!TextUtils.isEmpty(categoryCode)) {
				String whereClause = " category_code = ? ";
				String[] whereArgs = new String[]{categoryCode};
				res = database.delete("tube_videos_temp", whereClause,
						whereArgs);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return res;

	}

	/**
	 * Clears tube_videos only; tube_videos_temp keeps its rows.
	 */
	public int deleteAllVideos() {
		String whereClause = "";
		String[] whereArgs = new String[]{};
		return database.delete("tube_videos", whereClause,
				whereArgs);
	}



	/**
	 * True when any tube_videos row has this video_id, whatever its category.
	 */
	private boolean hasVideo(YouTubeVideo video) {
		boolean ret = false;
		final String query =
				String.format("SELECT COUNT(*) FROM %s WHERE %s = ?",
						"tube_videos",
						"video_id");
		Cursor cur = database.rawQuery(query, new String[]{video.getVideoId()});

		if (cur.moveToFirst()) {
			if (cur.getInt(0) > 0) {
				ret = true;
			}
		}
		cur.close();

		return ret;
	}

	/**
	 * Writes sorts 1..n in list order, closing gaps: rows sorted 2, 5 and 9 become 1, 2 and 3.
	 * Only rows matching both the id and the category change.
	 */
	public void renumberSort(List<YouTubeVideo> list, String categoryCode)
	{
		int sort = 1;
		for (YouTubeVideo video : list) {
			ContentValues args = new ContentValues();
			args.put("sort", sort);
			sort++;
			database.update("tube_videos", args, "video_id = ? and category_code = ?",
					new String[] { video.getVideoId() , categoryCode });
		}
	}


	/**
	 * When a category has more than 500 rows, this finds the sort of the row at zero-based
	 * position 500. It deletes that row and every row with an equal or higher sort, then renumbers
	 * the rest. With 503 rows sorted 1..503 the cut falls at 501, leaving 500 rows numbered
	 * 1..500. Returns true in every case.
	 */
	public boolean trimCategory(String categoryCode)
	{

		String sql;

		int videoCount = this.getCategoryCount(categoryCode);

		if (videoCount>TubeVideosDb.maxVideosPerCategory)
		{
			int sort = this.getSortAtPosition(TubeVideosDb.maxVideosPerCategory, categoryCode);
			sql = "delete from tube_videos where category_code =? and sort >="+ sort;
			database.execSQL(sql, new Object[]{String.valueOf(categoryCode)});

			List<YouTubeVideo> list = this.getCategoryVideos(categoryCode);
			if (list!=null&&list.size()>0)
			{
				this.renumberSort(list, categoryCode);
			}
		}

		return true;
	}

	public int getCategoryCount(String categoryCode) {
		int result = 0;

		String sql = "select count(*) from tube_videos where category_code=?";
		Cursor cur = database.rawQuery(sql, new String[]{categoryCode});

		if (cur != null) {
			if (cur.moveToFirst()) {
				result = cur.getInt(0);
			}
			cur.close();
		}
		return result;
	}

	public int getSortAtPosition(int pos, String categoryCode)
	{
		int result = 0;
		// pos is a zero-based offset, so pos 0 is the lowest sort. Returns 0 when the category has
		// pos rows or fewer.
		String sql = "select * from  tube_videos  where category_code =? order by sort limit " + pos + ",1";

		Cursor cur = database.rawQuery(sql, new String[]{String.valueOf(categoryCode)});

		if (cur!=null)
		{
			if (cur.moveToFirst())
			{
				result =  cur.getInt(cur.getColumnIndex("sort"));
			}
		}

		if (cur!=null) {
			cur.close();
		}

		return result;
	}

	/**
	 * Only the first row of the descending query is read. That gives the highest sort, or 0 for an
	 * empty category, so the next append gets 1.
	 */
	public int getMaxSort(String categoryCode)
	{
		int result = 0;
		String sql = "select * from  tube_videos  where category_code =?  order by sort desc";

		Cursor cur = database.rawQuery(sql, new String[]{String.valueOf(categoryCode)});

		if (cur!=null)
		{
			if (cur.moveToFirst())
			{
				result =  cur.getInt(cur.getColumnIndex("sort"));
			}
		}

		if (cur!=null) {
			cur.close();
		}

		return result;
	}

	/**
	 * Same as getMaxSort, but for tube_videos_temp.
	 */
	public int getMaxTempSort(String categoryCode)
	{
		int result = 0;
		String sql = "select * from  tube_videos_temp  where category_code =?  order by sort desc";

		Cursor cur = database.rawQuery(sql, new String[]{String.valueOf(categoryCode)});

		if (cur!=null)
		{
			if (cur.moveToFirst())
			{
				result =  cur.getInt(cur.getColumnIndex("sort"));
			}
		}

		if (cur!=null) {
			cur.close();
		}

		return result;
	}
}
