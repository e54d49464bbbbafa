/*
 * Single SQLiteOpenHelper for the ECG database. Tables register with addTable and are created in
 * onCreate, migrated in onUpgrade, or created later in onLoad if they are missing. onCreate only
 * sees tables registered before the database is first opened. onLoad covers tables registered
 * afterwards by checking sqlite_master for each one.
 */
package com.chinamobile.cmecg.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 心电模块的数据库：登记的表在建库、升级和加载时建好。
 */
public class DataBaseManager extends SQLiteOpenHelper {

	private static final String TAG = "DataBaseManager";
	private static final String DB_NAME = "cmecg.db";
	private static final int DB_VERSION = 1;

	private static DataBaseManager instance;
	private final List<AbstractTable> tables = new ArrayList<AbstractTable>();

	public static synchronized DataBaseManager getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the singleton does not hold on to an Activity.
			instance = new DataBaseManager(context.getApplicationContext());
		}
		return instance;
	}

	private DataBaseManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/** 登记一张表，同一张表只登记一次 */
	public void addTable(DatabaseTable table) {
		// Duplicates are detected with equals, so registering the same table instance twice keeps
		// a single entry.
		if (!tables.contains(table)) {
			// The cast means any DatabaseTable that is not an AbstractTable fails here with
			// ClassCastException.
			tables.add((AbstractTable) table);
		}
	}

	/** 加载控制表：建好库中还没有的已登记表 */
	public void onLoad() {
		SQLiteDatabase db = getWritableDatabase();
		for (AbstractTable table : tables) {
			// The table name is bound as an argument; any row returned means the table already
			// exists.
			Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
					new String[] { table.getTableName() });
			boolean exists = c.getCount() > 0;
			c.close();
			if (!exists) {
				table.create(db);
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (AbstractTable table : tables) {
			table.create(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (AbstractTable table : tables) {
			table.migrate(db, oldVersion);
		}
	}

	public static void execSQL(SQLiteDatabase db, String sql) {
		// Each statement is logged at debug level before it runs.
		Log.d(TAG, sql);
		db.execSQL(sql);
	}
}
