/*
 * Base class for tables in the ECG database; subclasses supply the table name, the projection and
 * the create statement. An upgrade drops the table and then creates it again from scratch.
 */
package com.chinamobile.cmecg.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据表的基类：子类给出表名、查询字段和建表语句。
 */
public abstract class AbstractTable implements DatabaseTable {

	public AbstractTable(Context context) {
	}

	protected abstract String getTableName();

	protected abstract String[] getProjection();

	/**
	 * 升级时删除旧表后重建。
	 */
	@Override
	public void migrate(SQLiteDatabase db, int oldVersion) {
		// oldVersion is not consulted; every upgrade discards all existing rows before create
		// runs.
		DataBaseManager.execSQL(db, "DROP TABLE IF EXISTS " + getTableName());
		create(db);
	}

	protected boolean hasData(Cursor cursor) {
		return cursor != null && cursor.getCount() > 0;
	}

	/**
	 * Closing a null or already closed cursor does nothing, so callers may pass query results
	 * straight in.
	 */
	protected void closeCurosr(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
}
