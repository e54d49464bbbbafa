/*
 * Stores records made of a time string, a PID and an integer type in one SQLite table reached
 * through DataBaseManager. create issues the CREATE TABLE statement, and the query methods return
 * cursors for all rows, for one PID or for one time. readDiseaseList and writeDisease build on
 * these queries using the inherited hasData(Cursor) and closeCurosr helpers. getInstance hands out
 * one shared instance.
 */
package com.chinamobile.cmecg.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

public class DiseaseTable extends AbstractTable {
	
	private static DiseaseTable instance;
	/**
	 * Creates the shared instance lazily on the first call; the context given then is kept, and
	 * contexts passed on later calls are ignored.
	 */
	public static DiseaseTable getInstance(Context context) {
		if(instance == null) {
			instance = new DiseaseTable(context);
		}
		return instance;
	}
	public DiseaseTable(Context context) {
		super(context);
		this.mContext = context;
	}
	
	private Context mContext;
	
	@Override
	public void create(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		// Produces CREATE TABLE _Disease (_id INTEGER PRIMARY KEY,_Time TEXT,_PID TEXT,_TYPE
		// INTEGER); whose column order matches PROJECTION.
		sb.append("CREATE TABLE ").append(getTableName()).append(" (")
				.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY,")
				.append(Fields.TIME).append(" TEXT,")
				.append(Fields.PID).append(" TEXT,")
				.append(Fields.TYPE).append(" INTEGER);");
		DataBaseManager.execSQL(db, sb.toString());
	}
	
	protected String getTableName(){
		return Fields.TABLE_NAME;
	}
	
	@Override
	protected String[] getProjection() {
		return PROJECTION;
	}
	
	
	public final Cursor query() {
		SQLiteDatabase db = DataBaseManager.getInstance(mContext).getReadableDatabase();
		return db.query(getTableName(), getProjection(), null, null, null, null, null);
	}
	public final Cursor query(String Pid) {
		SQLiteDatabase db = DataBaseManager.getInstance(mContext).getReadableDatabase();
		return db.query(getTableName(), getProjection(), Fields.PID + "=?", new String[] {Pid}, null, null, null);
	}
	/**
	 * Matches on the time column only; the pid argument takes no part in the selection.
	 */
	public final Cursor queryAsTime(String time,String pid) {
		SQLiteDatabase db = DataBaseManager.getInstance(mContext).getReadableDatabase();
		return db.query(getTableName(), getProjection(), Fields.TIME + "=?", new String[] {time}, null, null, null);
	}
	
	/**
	 * Runs the unfiltered query only to count rows and closes the cursor before returning; a null
	 * cursor yields false.
	 */
	public final boolean hasData() {
		Boolean has=Boolean.FALSE;
		Cursor c = query();
		if(c!=null) {
			if(c.getCount()>0) {
				has=Boolean.TRUE;
			}
			c.close();
		}
		return has;
	}
	
	
	 @Override
	public final void clear() {

		// Deletes every row but keeps the table.
		final SQLiteDatabase db = DataBaseManager.getInstance(mContext).getWritableDatabase();
		db.delete(getTableName(), null, null);

	}
	
	// --------------------------------------------------------------
	// 业务相关
	// --------------------------------------------------------------
	 public final List<Disease> readDiseaseList(String pid)
	 {
			List<Disease> mDm = new ArrayList<Disease>();
			Cursor cursor = query(pid);
			// Column indexes are looked up once before the loop. When no rows match this pid, the
			// empty list is returned.
			if(hasData(cursor))
			{
				String mTime;
				int mType ;
				Disease disease;
				int time = cursor.getColumnIndex(Fields.TIME);
				int type = cursor.getColumnIndex(Fields.TYPE);
				for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
					mTime = cursor.getString(time);
					mType = cursor.getInt(type);
					disease = new Disease();
					disease.setTime(mTime);
					disease.setType(mType);
					mDm.add(disease);
				}
			}
			closeCurosr(cursor);
			return mDm;
	 }
	 
	 public final void writeDisease(Disease disease)
	 {
			// Inserts only when no stored row has the same time, so writing the same time twice
			// leaves one row.
			final Cursor cursor = queryAsTime(disease.getTime(),"");
			if(!hasData(cursor))
			{
				final SQLiteDatabase db = DataBaseManager.getInstance(mContext).getWritableDatabase();
				ContentValues mVm = new ContentValues();
				mVm.put(Fields.TIME, disease.getTime());
				mVm.put(Fields.TYPE, disease.getType());
				/*FIXME
				 * 还有一个pid要填入数据库
				 */
				mVm.put(Fields.PID, "");
				db.insert(getTableName(), null, mVm);
			}
			closeCurosr(cursor);
	 }
	// --------------------------------------------------------------
	//
	// 数据表的字段定义
	//
	// --------------------------------------------------------------
	public static final class Fields implements BaseColumns {
		public static final String TABLE_NAME = "_Disease"; // 数据库表的名称
		// 字段
		public static final String TIME = "_Time";
		public static final String PID = "_PID";
		public static final String TYPE = "_TYPE";
	}
	
	// 查询所有的字段，顺序必须与下列字段的顺序(位置)一致。
	private static final String[] PROJECTION = new String[] { BaseColumns._ID, Fields.TIME, Fields.PID, Fields.TYPE };
	
}
