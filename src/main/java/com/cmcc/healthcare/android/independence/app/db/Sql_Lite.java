/*
 * Keeps a SQLite table of download records, one row per SOFT_ID, holding owner uid, name, size,
 * URL, thread count, three per-thread byte counts and a DONE flag. Writes go through execSQL with
 * ids and counts concatenated into the SQL text. Reads use rawQuery and return String arrays in
 * column order. Rows with DONE 0 are listed by select_all_waitfordownload and rows with DONE 1 by
 * get_done_record. get_done flips the flag and hands completion to the download loader on the main
 * thread. Each method opens the database itself through getReadableDatabase or
 * getWritableDatabase.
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

/**
 * <pre>
 * 下载离线数据库帮助类.
 * 
 * 数据结构
 * SOFT_ID
 * USER_UID
 * SOFT_NAME
 * SOFT_SIZE
 * SOFT_URL
 * THREAD_SUM
 * THREAD1_COUNT
 * THREAD2_COUNT
 * THREAD3_COUNT
 * DONE
 * </pre>
 * */
public class Sql_Lite extends SQLiteOpenHelper {
    private static final String   DATABASE_NAME        = "JKY_DOWNLOAD_SOFTWARE";
    /**
     * Raising this version calls onUpgrade, which is empty, so an existing table keeps its schema.
     */
    private static final int      DATABASE_VERSION     = 4;

    private static final String   TABLE_NAME           = "software_download";
    // 微应用序号
    private static final String   SOFT_ID            = "SOFT_ID";
    // 用户序号
    private static final String   USER_UID         = "USER_UID";
    // 微应用名称
    private static final String   SOFT_NAME   = "SOFT_NAME";
    // 微应用大小
    private static final String   SOFT_SIZE  = "SOFT_SIZE";
    // 下载地址
    private static final String   SOFT_URL   = "SOFT_URL";
    // 线程数
    private static final String   SOFT_THREAD_SUM  = "THREAD_SUM";

    private static final String   THREAD1_COUNT        = "THREAD1_COUNT";
    private static final String   THREAD2_COUNT        = "THREAD2_COUNT";
    private static final String   THREAD3_COUNT        = "THREAD3_COUNT";

    private static final String   GET_DONE             = "DONE";
    // 上下文
    public final Context         context;

    /**
     * Stores the context used later for the uid lookup and for the download loader in get_done.
     */
    public Sql_Lite(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // insert_value's positional VALUES list and the index-based reads in select and
        // select_all_waitfordownload all depend on this column order, so adding or moving a column
        // shifts every one of them. SQLite accepts long and int as type names and gives both
        // integer affinity.
        String create_table = "create table " + TABLE_NAME + "("
            + SOFT_ID + " integer," 
            + USER_UID + " text,"
            + SOFT_NAME + " text," 
            + SOFT_SIZE + " long,"
            + SOFT_URL + " text," 
            + SOFT_THREAD_SUM + " int,"
            + THREAD1_COUNT + " long," 
            + THREAD2_COUNT + " long," 
            + THREAD3_COUNT + " long,"
            + GET_DONE + "  int,"
            + " primary key (SOFT_ID)) ";
        System.out.println("create");
        db.execSQL(create_table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    // 插入下载记录
    public void insert_value(int id, String name, String url, long size, int thread_sum, long sum_1, long sum_2, long sum_3,
        int done1) {

        SQLiteDatabase db = this.getWritableDatabase();
        // There is no column list, so the ten arguments must follow the onCreate order: id, uid,
        // name, size, url, thread sum, three counts, done. SOFT_ID is the primary key, so
        // inserting an id that is already present makes execSQL throw SQLException.
        String sql = "insert into " + TABLE_NAME + " VALUES ( ?,?,?,?,?,?,?,?,?,? )";
        // String.valueOf turns a null name or url into the text null rather than a SQL NULL.
        db.execSQL(sql, new Object[] { id, String.valueOf(getUserUid()), String.valueOf(name), size,
            String.valueOf(url), thread_sum, sum_1, sum_2, sum_3, done1 });

    }

    // delete 删除下载记录
    public void delete(int file_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "delete from " + TABLE_NAME + " where soft_id=" + file_id;
        db.execSQL(sql);
    }

    // updatetable 更新相关下载记录
    public void update(int file_id, long n1, long n2, long n3) {
        SQLiteDatabase db = this.getWritableDatabase();
        // SQLite matches column names without regard to case, so the lowercase names here reach
        // the uppercase columns. Each count replaces the stored value rather than adding to it.
        String sql = "update " + TABLE_NAME + " set " 
            + "thread1_count =" + n1 + "," 
            + "thread2_count =" + n2 + ","
            + "thread3_count =" + n3 + " where soft_id = "
            + file_id;
        db.execSQL(sql);

    }
    
    
    public void updateDoneStatus(int soft_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "update " + TABLE_NAME + " set DONE =1 where soft_id = " + soft_id;
        db.execSQL(sql);
    }
    
    /**
     * Resets DONE to 0, which puts the row back into the results of select_all_waitfordownload.
     */
    public void updateDoneStatus2(int soft_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "update " + TABLE_NAME + " set DONE =0 where soft_id = " + soft_id;
        db.execSQL(sql);
    }

    // select 选择下载记录
    public String[] select(int file_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select * from " + TABLE_NAME + " where soft_id = " + file_id;
        Cursor cursor = db.rawQuery(sql, null);
        // The result is the row's ten columns as text in onCreate order, or null when no row has
        // this id. Numeric columns come back in their text form.
        String[] select_file = new String[10];
        if (cursor.moveToFirst()) {
            select_file[0] = cursor.getString(0);
            select_file[1] = cursor.getString(1);
            select_file[2] = cursor.getString(2);
            select_file[3] = cursor.getString(3);
            select_file[4] = cursor.getString(4);
            select_file[5] = cursor.getString(5);
            select_file[6] = cursor.getString(6);
            select_file[7] = cursor.getString(7);
            select_file[8] = cursor.getString(8);
            select_file[9] = cursor.getString(9);
            cursor.close();
        }
        else {
            cursor.close();
            select_file = null;
        }
        return select_file;
    }

    //判断是否存在记录
    public boolean get_record(int file_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select * from " + TABLE_NAME + " where soft_id = " + file_id;
        Cursor cursor = db.rawQuery(sql, null);
        boolean file_mark;
        
        if (cursor.moveToFirst()) {
            file_mark = true;
        }
        else
            file_mark = false;
        cursor.close();
        
        return file_mark;
    }
    
    //当下载完成设置完成标识.
    public void get_done(final int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The flag is written synchronously before the callback is posted, so downloadFinish runs
        // after the row is already marked done.
        String sql = "update " + TABLE_NAME + " set DONE=1 where soft_id = " + id;
        db.execSQL(sql);
        // 下载线程调用：提示和出队在主线程执行
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AppContext.showToast("下载完成");
                DownloadLoader.getInstance(context).downloadFinish(id);
            }
        });
    }
    
    //得到缓存信息
    public ArrayList<String[]> get_done_record() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<String[]> array = new ArrayList<String[]>();
        String sql1 = "select SOFT_ID,SOFT_NAME,SOFT_SIZE from " 
                + TABLE_NAME + " where DONE = 1";
        Cursor cursor = db.rawQuery(sql1, null);

        if (cursor.moveToFirst()) {
            do {
                // Each entry is {".apk", id, name, size}. The suffix sits at index 0, so callers
                // read the id from index 1.
                String[] temp = { ".apk", cursor.getString(0), cursor.getString(1), cursor.getString(2) };
                array.add(temp);
            } while (cursor.moveToNext());
        }
        
        cursor.close();
        return array;
    }
    
    private String getUserUid(){
    	// The application context must be an AppContext, or the cast throws ClassCastException.
    	return ((AppContext)context.getApplicationContext()).getUserUid();
    }

    //查询所有未下载完成的信息
    public ArrayList<String[]> select_all_waitfordownload() {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select * from " + TABLE_NAME+ " where DONE = 0";
        ArrayList<String[]> download_collection = new ArrayList<String[]>();
        Cursor cursor = db.rawQuery(sql, null);
        
        if (cursor.moveToFirst()) {
            do {
                String[] get_hang = { cursor.getString(0), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5),
                    cursor.getString(6), cursor.getString(7),
                    cursor.getString(8), cursor.getString(9), };
                download_collection.add(get_hang);
            } 
            while (cursor.moveToNext());
        }
        
        cursor.close();
        return download_collection;
    }

    //查询已下载的总量,无记录时返回-1
    public long get_downloaded_record(int file_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select THREAD1_COUNT,THREAD2_COUNT,THREAD3_COUNT  from "
            + TABLE_NAME + " where SOFT_ID =" + file_id;
        Cursor cursor = db.rawQuery(sql, null);
        long d_count;
        if (cursor.moveToFirst()) {
            // Total bytes downloaded is the sum of the three thread counts, for example 100 + 250
            // + 0 = 350. The -1 for a missing row keeps that case apart from a row with zero
            // progress.
            d_count = cursor.getLong(0) + cursor.getLong(1)+  cursor.getLong(2) ;
            cursor.close();
        }
        else {
            d_count = -1;
            cursor.close();
        }
        return d_count;
    }
    
    // delete 删除所有下载记录
    public void delete_all(String file_classify) {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "delete  from  " + TABLE_NAME;
        db.execSQL(sql);
    }
    
    //删除单个记录
    public void deleteByFileId(String file_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Integer.valueOf throws NumberFormatException for a non-numeric id, before any SQL runs.
        int soft_id = Integer.valueOf(file_id);
        String sql = "delete  from  " + TABLE_NAME + " where SOFT_ID =" + soft_id;
        db.execSQL(sql);
    }
    
    //删除所有数据库数据
    public void delete_all_database() {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "delete  from  " + TABLE_NAME;
        db.execSQL(sql);
    }
    
    @Override
    public void close() {
        // Overrides SQLiteOpenHelper.close by fetching the writable database, which opens it if
        // needed, and then closing it.
        SQLiteDatabase db = this.getWritableDatabase();
        db.close();
    }
}
