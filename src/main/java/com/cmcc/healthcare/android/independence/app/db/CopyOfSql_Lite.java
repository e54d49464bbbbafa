/*
 * Stores download tasks in one SQLite table, with one row per file id and user holding the name,
 * URL, size, thread count, three per-thread downloaded lengths and a done flag. Most queries and
 * updates filter on the current user's uid, which is read afresh from AppContext on each call, so
 * switching accounts changes which rows are visible without reopening the helper. A task goes from
 * insert_value, through update calls, to get_done, which flags the row and hands completion to
 * DownloadLoader on the main thread.
 */
package com.cmcc.healthcare.android.independence.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.http.downloads.DownloadLoader;

import java.util.ArrayList;

public class CopyOfSql_Lite extends SQLiteOpenHelper {

	/**
	 * onUpgrade is empty, so raising this number leaves an installed table's columns as they were;
	 * only a fresh install runs onCreate.
	 */
	private final static int DATABASE_VERSION = 4;
	private final static String DATABASE_NAME = "JKY_DOWNLOAD_SOFTWARE";
	private final static String TABLE_NAME = "software_download";
	public final Context context;
	private final static String SOFT_ID = "SOFT_ID";
	private final static String USER_UID = "USER_UID";
	private final static String SOFT_NAME = "SOFT_NAME";
	private final static String SOFT_URL = "SOFT_URL";
	private final static String SOFT_SIZE = "SOFT_SIZE";
	private final static String SOFT_THREAD_SUM = "THREAD_SUM";
	private final static String THREAD1_COUNT = "THREAD1_COUNT";
	private final static String THREAD2_COUNT = "THREAD2_COUNT";
	private final static String THREAD3_COUNT = "THREAD3_COUNT";
	private final static String GET_DONE = "DONE";
	private String userUid;

	public CopyOfSql_Lite(Context context) {
		super(context,
				DATABASE_NAME,
				null,
				DATABASE_VERSION);
		this.context = context;
		userUid = getUserUid();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Column order here is what insert_value's positional VALUES and the index-based reads
		// depend on: 0 id, 1 uid, 2 name, 3 size, 4 URL, 5 thread sum, 6–8 thread counts, 9 done.
		// The composite primary key lets two users hold the same file id, but a second insert of
		// one id for one user fails with a constraint error.
		String create_table = "create table " + TABLE_NAME + "(" + SOFT_ID
				+ " integer," + USER_UID + " text," + SOFT_NAME + " text,"
				+ SOFT_SIZE + " long," + SOFT_URL + " text," + SOFT_THREAD_SUM + " int,"
				+ THREAD1_COUNT + " long," + THREAD2_COUNT + " long,"
				+ THREAD3_COUNT + " long," + GET_DONE
				+ "  int, primary key (" + SOFT_ID + "," + USER_UID
				+ ")) ";
		System.out.println("create");
		db.execSQL(create_table);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 插入一条sql record
	 */
	public void insert_value(int soft_id, String soft_name, String Soft_url,
			long filelength, int soft_count, long thread1_count,
			long thread2_count, long thread3_count, int get_done) {
		SQLiteDatabase db = getWritableDatabase();
		// Values are bound in table order, not parameter order: filelength goes into SIZE (fourth)
		// before Soft_url goes into URL (fifth).
		String sql = "insert into " + TABLE_NAME + " VALUES (?,?,?,?,?,?,?,?,?,?)";
		db.execSQL(sql, new Object[] { soft_id, getUserUid(), soft_name,
				filelength, Soft_url, soft_count, thread1_count,
				thread2_count, thread3_count, get_done });

	}

	/**
	 * 删除某一条SoftID_record
	 * 
	 * @param soft_id
	 */
	public void delete(int soft_id) {
		SQLiteDatabase db = getWritableDatabase();
		// Restricted to the current user's row, so another account's task with the same id stays.
		String sql = "delete from " + TABLE_NAME + " where " + SOFT_ID + "="
				+ soft_id + " and " + USER_UID + "='" + getUserUid() + "'";
		db.execSQL(sql);
	}

	/**
	 * 删除某个用户的所有在线下载任务数据
	 */
	public void deleteByUserUid() {
		SQLiteDatabase db = getWritableDatabase();
		String sql = "delete from " + TABLE_NAME + " where " + USER_UID + "='"
				+ getUserUid() + "'";
		db.execSQL(sql);
	}


	/**
	 * 更新各线程已下载的长度
	 * 
	 * @param soft_id
	 * @param thread1_count
	 * @param thread2_count
	 * @param thread3_count
	 */
	public void update(int soft_id, long thread1_count, long thread2_count,
			long thread3_count) {
		SQLiteDatabase db = getWritableDatabase();
		// Writes absolute totals, not increments: callers pass each thread's full downloaded
		// length so far, so 4096 replaces the old value rather than being added to it.
		String sql = "update " + TABLE_NAME + " set " + THREAD1_COUNT + " ="
				+ thread1_count + "," + THREAD2_COUNT + " =" + thread2_count
				+ "," + THREAD3_COUNT + " =" + thread3_count + " where "
				+ SOFT_ID + " = " + soft_id + " and " + USER_UID + "='"
				+ getUserUid() + "'";
		db.execSQL(sql);
	}
	
	/**
	 * 将某条记录标记为下载完成
	 * 
	 * @param soft_id
	 */
	public void updateDoneStatus(int soft_id) {
		SQLiteDatabase db = getWritableDatabase();
		// Same statement as get_done, but without the toast or the DownloadLoader callback.
		String sql = "update " + TABLE_NAME + " set " + GET_DONE + " =1 where " + SOFT_ID + " = " + soft_id + " and " + USER_UID + "='"
				+ getUserUid() + "'";
		db.execSQL(sql);
	}


	/**
	 * 查询某一条记录，不存在时返回null
	 * 
	 * @param soft_id
	 * @return String[] 该记录各列的值
	 */
	public String[] select(int soft_id) {
		SQLiteDatabase db = getReadableDatabase();
		String sql = "select * from " + TABLE_NAME + " where " + SOFT_ID + " = "
				+ soft_id  + " and " + USER_UID + "='" + getUserUid() + "'";
		Cursor cursor = db.rawQuery(sql, null);
		// Filled from the ten columns in table order, each read as text; for example, result[3] is
		// the size and result[9] is the done flag.
		String result[] = new String[10];
		if (cursor.moveToFirst()) {
			result[0] = cursor.getString(0);
			result[1] = cursor.getString(1);
			result[2] = cursor.getString(2);
			result[3] = cursor.getString(3);
			result[4] = cursor.getString(4);
			result[5] = cursor.getString(5);
			result[6] = cursor.getString(6);
			result[7] = cursor.getString(7);
			result[8] = cursor.getString(8);
			result[9] = cursor.getString(9);
			cursor.close();
		}else{
			cursor.close();
			result=null;
		}
		return result;
	}

	/**
	 * Reports whether the current user has a row for this id, whatever its done flag.
	 */
	public boolean get_record(int soft_id) {
		boolean result;
		SQLiteDatabase db = getReadableDatabase();
		String sql = "select * from " + TABLE_NAME + " where " + SOFT_ID + " = "
				+ soft_id  + " and " + USER_UID + "='" + getUserUid() + "'";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			cursor.close();
			result=true;
		}else{
			cursor.close();
			result=false;
		}
		return result;
	}

	/**
	 * The update runs on the calling thread first, so the row is already flagged when
	 * DownloadLoader is told the download finished.
	 */
	public void get_done(final int soft_id) {
		SQLiteDatabase db = getWritableDatabase();
		String sql = "update " + TABLE_NAME + " set " + GET_DONE + "=1 where "
				+ SOFT_ID + " = " + soft_id + " and " + USER_UID + "='"
				+ getUserUid() + "'";
		db.execSQL(sql);
		// 下载线程调用：提示和出队在主线程执行
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AppContext.showToast("下载完成");
				DownloadLoader.getInstance(context).downloadFinish(soft_id);
			}
		});
		
	}



	/**
	 * 读取下载完成的记录
	 */
	public ArrayList<String[]> get_done_record() {
		SQLiteDatabase db = getWritableDatabase();
		ArrayList<String[]> array = new ArrayList<String[]>();
		String sql = "select " + SOFT_ID + "," + SOFT_NAME + "," + SOFT_SIZE
				+ " from " + TABLE_NAME + " where " + GET_DONE + " = 1" + " and " + USER_UID + "='"
				+ getUserUid() + "'";
		Cursor cursor;
		cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				// Each entry starts with the fixed string ".apk", so the id, name and size sit at
				// indices 1–3, one past their query positions.
				String[] temp ={".apk",cursor.getString(0), cursor.getString(1), cursor.getString(2) };
				array.add(temp);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return array;
	}
	
	/**
	 * Casts the application context to AppContext, so it fails with ClassCastException if the app
	 * runs under another Application class.
	 */
	private String getUserUid() {
		return ((AppContext) context.getApplicationContext()).getUserUid();
	}
	/**
	 * 查询所有等待下载的记录
	 */
	public ArrayList<String[]> select_all_waitfordownload() {
		SQLiteDatabase db = getReadableDatabase();
		// Only rows with done = 0 are returned; a row stored with any other done value other than
		// 1 shows up in neither this list nor get_done_record.
		String sql = "select * from " + TABLE_NAME + " where " + GET_DONE
				+ " = 0" + " and " + USER_UID + "='" + getUserUid() + "'" ;
		ArrayList<String[]> download_collection = new ArrayList<String[]>();
		Cursor cursor;
		cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				String get_hang[] = { cursor.getString(0), cursor.getString(1),
						cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5),
						cursor.getString(6), cursor.getString(7),
						cursor.getString(8), cursor.getString(9) };
				download_collection.add(get_hang);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return download_collection;
	}

	/**
	 * 查询未下载完成任务已下载多少，无记录时返回-1
	 * 
	 * @param soft_id
	 */
	public long get_downloaded_record(int soft_id) {
		SQLiteDatabase db = getReadableDatabase();
		String sql = "select " + THREAD1_COUNT + "," + THREAD2_COUNT + ","
				+ THREAD3_COUNT + "  from " + TABLE_NAME + " where " + SOFT_ID
				+ " =" + soft_id + " and " + USER_UID + "='" + getUserUid() + "'" ;
		Cursor cursor;
		cursor = db.rawQuery(sql, null);
		long count;
		if (cursor.moveToFirst()) {
			// The downloaded length is the sum of the three per-thread counts, for example 100 +
			// 200 + 50 = 350; -1 tells a missing row apart from a row that has downloaded 0.
			count = cursor.getInt(0) + cursor.getInt(1) + cursor.getInt(2);
			cursor.close();
			return count;
		} else {
			cursor.close();
			return -1;
		}
	}

	/**
	 * 删除所有下载记录
	 * 
	 * @param file_classify
	 */
	public void delete_all(String file_classify) {
		// Deletes every row for every user, unlike the uid-scoped deletes above.
		SQLiteDatabase db = getWritableDatabase();
		String sql = "delete  from  " + TABLE_NAME;
		db.execSQL(sql);
	}

	/**
	 * 根据fileid删除文件记录
	 * 
	 * @param fileId
	 */
	public void deleteByFileId(String fileId) {
		SQLiteDatabase db = getWritableDatabase();
		// A fileId that is null or not a decimal integer throws NumberFormatException before any
		// delete runs.
		int soft_id = Integer.valueOf(fileId);
		String sql = "delete  from  " + TABLE_NAME + " where " + SOFT_ID + " ="
				+ soft_id + " and " + USER_UID + "='" + getUserUid() + "'";
		db.execSQL(sql);
	}

	/**
	 * delet all the database
	 */
	public void delete_all_database() {
		SQLiteDatabase db = getWritableDatabase();
		// Empties the table for all users but keeps the table and its schema.
		String sql = "delete  from  " + TABLE_NAME;
		db.execSQL(sql);
	}

	@Override
	public void close() {
		// Closes the handle returned by getWritableDatabase, which opens one first if none is
		// open.
		SQLiteDatabase db = getWritableDatabase();
		db.close();
	}

}
