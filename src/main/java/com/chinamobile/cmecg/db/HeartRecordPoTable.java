/*
 * Persists HHreatRecordPo objects in an SQLite table keyed by heart record id, through
 * DataBaseManager's readable and writable databases. create defines the columns, and the query
 * methods return cursors for all rows or for one heart record id. search, readHHreatRecord,
 * upadte, save and delete build on these. Cursor checks and closing go through the inherited
 * hasData(Cursor) and closeCurosr helpers. Because the constructor is private, getInstance is the
 * only way to get an instance.
 */
package com.chinamobile.cmecg.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

public class HeartRecordPoTable extends AbstractTable {
	private Context context;
	
	// --------------------------------------------------------------
	//
	// 构造器
	//
	// --------------------------------------------------------------
	private static HeartRecordPoTable instance;
	/**
	 * The first caller's context is kept for all later database access; contexts passed on later
	 * calls are ignored.
	 */
	public static HeartRecordPoTable getInstance(Context context) {
		if(instance == null) {
			instance = new HeartRecordPoTable(context);
		}
		return instance;
	}
	private HeartRecordPoTable(Context context) {
		super(context);
		this.context = context;
	}

	protected String getTableName(){
		return Fields.TABLE_NAME;
	}
	
	@Override
	protected String[] getProjection(){
		return PROJECTION;
	}
	
	// --------------------------------------------------------------
	//
	// 初始化和更新处理
	//
	// --------------------------------------------------------------
	@Override
	public void create(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		// Produces CREATE TABLE _HeartRecordPo (_id INTEGER PRIMARY KEY,_HEARTRECORDID TEXT,_ECG64
		// TEXT,_ARG TEXT); whose columns line up with PROJECTION.
		sb.append("CREATE TABLE ").append(getTableName()).append(" (")
				.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY,")
				.append(Fields.HEARTRECORDID).append(" TEXT,")
				.append(Fields.ECG64).append(" TEXT,")
				.append(Fields.ARG).append(" TEXT);");
		DataBaseManager.execSQL(db, sb.toString());
	}
	
	// --------------------------------------------------------------
	//
	// 查询和删除数据
	//
	// --------------------------------------------------------------
	

	public final Cursor query() {
		final SQLiteDatabase db = DataBaseManager.getInstance(context).getReadableDatabase();
		return db.query(getTableName(), getProjection(), null, null, null, null, null);
	}
	
	public final Cursor query(String heartrecordId) {
		final SQLiteDatabase db = DataBaseManager.getInstance(context).getReadableDatabase();
		return db.query(getTableName(), getProjection(), Fields.HEARTRECORDID + "=?", new String[] {heartrecordId}, null, null, null);
	}

	/**
	 * 判断表中是否有数据。
	 */
	public final boolean hasData() {
		// Counts rows over the unfiltered query and closes the cursor; a null cursor reports
		// false.
		final Cursor c = query();
		Boolean has=Boolean.FALSE;
		if(c!=null) {
			if(c.getCount()>0) {
				has=Boolean.TRUE;
			}
			c.close();
		}
		return has;
	}
	
	/**
	 * Returns whether any row has this heart record id, closing the cursor on both branches before
	 * returning.
	 */
	public final boolean search(String heartrecordID){
		boolean bool;
		final Cursor cursor = query(heartrecordID);

		if (hasData(cursor)) {
			if(cursor!=null){
				cursor.close();
			}
			bool=true;
		} else {
			if(cursor!=null){
				cursor.close();
			}
			bool=false;
		}
		return bool;
	}

	 // 清空数据
	 @Override
	public final void clear() {
			// Deletes every row; the table itself remains.
			final SQLiteDatabase db = DataBaseManager.getInstance(context).getWritableDatabase();
			db.delete(getTableName(), null, null);
	}
	
	// --------------------------------------------------------------
	// 业务相关
	// --------------------------------------------------------------

	/**
	 * 读取指定心电记录的数据。
	 */
	public final List<HHreatRecordPo> readHHreatRecord(String heartrecordId){
		List<HHreatRecordPo> mHeartRe = new ArrayList<HHreatRecordPo>();
		final Cursor cursor = query(heartrecordId);

		// Only the heart record id, ECG and arg columns are read, so id and time stay null on the
		// returned objects. An id with no rows gives an empty list.
		if (hasData(cursor)) {
			int hdIx = cursor.getColumnIndex(Fields.HEARTRECORDID);
			int ecg64Ix = cursor.getColumnIndex(Fields.ECG64);
			int argIx = cursor.getColumnIndex(Fields.ARG);
			HHreatRecordPo msg;
			String  heartRecordId;
			String  ecg64;
			String arg;
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				heartRecordId = cursor.getString(hdIx);
				 ecg64 = cursor.getString(ecg64Ix);
				arg = cursor.getString(argIx);
				msg = new HHreatRecordPo();
				msg.setHeartRecordId(heartRecordId);
				msg.setEcg64(ecg64);
				msg.setArg(arg);
				mHeartRe.add(msg);
				
			}
		}
		closeCurosr(cursor);
		return mHeartRe;
	}
	
	/**
	 * Rewrites the row whose _id equals msg.getId(), so msg must carry a row id. The heart record
	 * id written comes from the parameter, not from msg.
	 */
	public final void upadte(HHreatRecordPo msg,String heartRecordId){
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.HEARTRECORDID, heartRecordId);
		mVm.put(Fields.ECG64, msg.getEcg64());
		mVm.put(Fields.ARG, msg.getArg());
		final SQLiteDatabase db = DataBaseManager.getInstance(context).getWritableDatabase();
		db.update(getTableName(), mVm, "_id=?",
				new String[] { msg.getId() });
	}
	
	/**
	 * Inserts a new row with no duplicate check. SQLite assigns the _id, and it is not written
	 * back to msg.
	 */
	public final void save(HHreatRecordPo msg,String heartRecordId){
		final SQLiteDatabase db = DataBaseManager.getInstance(context).getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.HEARTRECORDID, heartRecordId);
		mVm.put(Fields.ECG64, msg.getEcg64());
		mVm.put(Fields.ARG, msg.getArg());
		db.insert(getTableName(), null, mVm);
	}
	
	/**
	 * Deletes by msg.getId() and returns the number of rows removed, which is 0 when none matched.
	 */
	public final int  delete(HHreatRecordPo msg){
		SQLiteDatabase db = DataBaseManager.getInstance(context).getWritableDatabase();
		return db.delete(getTableName(), "_id=?",
				new String[] { msg.getId() });
	}

	// --------------------------------------------------------------
	//
	// 数据表的字段定义
	//
	// --------------------------------------------------------------
	public static final class Fields implements BaseColumns {
		public static final String TABLE_NAME = "_HeartRecordPo"; // 数据库表的名称
		// 字段
		public static final String HEARTRECORDID = "_HEARTRECORDID";
		public static final String ECG64 = "_ECG64";
		public static final String ARG = "_ARG";
	}

	// 查询所有的字段，顺序必须与下列字段的顺序(位置)一致。
	private static final String[] PROJECTION = new String[] { BaseColumns._ID, Fields.HEARTRECORDID,
		Fields.ECG64, Fields.ARG };

}
