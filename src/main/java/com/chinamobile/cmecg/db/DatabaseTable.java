/*
 * Per-table contract: create the schema, migrate from an older version, clear the rows.
 */
package com.chinamobile.cmecg.db;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseTable {
	void create(SQLiteDatabase db);
	void migrate(SQLiteDatabase db, int oldVersion);
	void clear();
}
