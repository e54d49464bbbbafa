/*
 * Stores ECG measurements in a local SQLite table through the DataBaseManager singleton. create
 * defines the schema, save inserts a row, and the update methods change selected columns of the
 * row that matches the ID column. The read overloads all build a filter, pass it to query, and map
 * every row into a LocalHeartElec in read, which always closes the cursor. The ID column is
 * UNIQUE, so a measurement time can be stored only once.
 */
package com.chinamobile.cmecg.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的心电测量记录，以测量时间串(id)为键。
 */
public class LocalHeartElecTable extends AbstractTable {
	private Context context;

	private static LocalHeartElecTable instance;

	/**
	 * The context from the first call is the one kept; contexts passed in later calls are ignored.
	 */
	public static LocalHeartElecTable getInstance(Context context) {
		if (instance == null) {
			instance = new LocalHeartElecTable(context);
		}
		return instance;
	}

	private LocalHeartElecTable(Context context) {
		super(context);
		this.context = context;
	}

	protected String getTableName() {
		return Fields.TABLE_NAME;
	}

	@Override
	protected String[] getProjection() {
		return PROJECTION;
	}

	@Override
	public void create(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		// ID is TEXT UNIQUE, and TEMP_ECG_TOTAL is the only BLOB column; the other columns are
		// TEXT or INTEGER.
		sb.append("CREATE TABLE ").append(getTableName()).append(" (")
				.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY,")
				.append(Fields.ID).append(" TEXT UNIQUE,")
				.append(Fields.SERVICE_NO).append(" TEXT,")
				.append(Fields.USER_SEQ).append(" INTEGER,")
				.append(Fields.SEND_STATU).append(" INTEGER,")
				.append(Fields.HEART_RATE).append(" INTEGER,")
				.append(Fields.GROUP_NO).append(" INTEGER,")
				.append(Fields.IF_TRANSLATION).append(" TEXT,")
				.append(Fields.HEART_DATA).append(" TEXT,")
				.append(Fields.PROPOSE).append(" TEXT,")
				.append(Fields.RECORD_ID).append(" TEXT,")
				.append(Fields.DEVICE_TYPE).append(" TEXT,")
				.append(Fields.DIAGNOSE_INFO).append(" TEXT,")
				.append(Fields.HEART_DRAW_PRO).append(" TEXT,")
				.append(Fields.TEMP_ECG_TOTAL).append(" BLOB,")
				.append(Fields.DATA_TYPES).append(" INTEGER,")
				.append(Fields.REVIEW).append(" TEXT);");
		DataBaseManager.execSQL(db, sb.toString());
	}

	private Cursor query(String selection, String[] args) {
		final SQLiteDatabase db = DataBaseManager.getInstance(context).getReadableDatabase();
		// No ORDER BY is given, so rows come back in whatever order SQLite returns them.
		return db.query(getTableName(), getProjection(), selection, args, null, null, null);
	}

	/** 有这个id(测量时间)的记录吗 */
	public final boolean isExists(String id) {
		// Both existence checks only count rows; they read no column values.
		final Cursor cursor = query(Fields.ID + "=?", new String[] { id });
		boolean has = hasData(cursor);
		closeCurosr(cursor);
		return has;
	}

	/** 这个服务号下有记录吗 */
	public final boolean search(String serviceNo) {
		final Cursor cursor = query(Fields.SERVICE_NO + "=?", new String[] { serviceNo });
		boolean has = hasData(cursor);
		closeCurosr(cursor);
		return has;
	}

	@Override
	public final void clear() {
		final SQLiteDatabase db = DataBaseManager.getInstance(context).getWritableDatabase();
		// A null where clause deletes every row but keeps the table.
		db.delete(getTableName(), null, null);
	}

	// --------------------------------------------------------------
	// 业务相关
	// --------------------------------------------------------------
	public final List<LocalHeartElec> readLocalHeartElec(String serviceNo) {
		return read(query(Fields.SERVICE_NO + "=?", new String[] { serviceNo }));
	}

	public final List<LocalHeartElec> readLocalHeartElec(String serviceNo, int userSeq) {
		// userSeq is bound as text; the INTEGER affinity of the column lets SQLite match it
		// numerically.
		return read(query(Fields.SERVICE_NO + "=? AND " + Fields.USER_SEQ + "=?",
				new String[] { serviceNo, String.valueOf(userSeq) }));
	}

	public final List<LocalHeartElec> readLocalHeartElec(String serviceNo, int userSeq, String recordId) {
		return read(query(Fields.SERVICE_NO + "=? AND " + Fields.USER_SEQ + "=? AND " + Fields.RECORD_ID + "=?",
				new String[] { serviceNo, String.valueOf(userSeq), recordId }));
	}

	private List<LocalHeartElec> read(Cursor cursor) {
		List<LocalHeartElec> list = new ArrayList<LocalHeartElec>();
		if (hasData(cursor)) {
			// Only runs when the cursor has rows; an empty result gives an empty list.
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				LocalHeartElec msg = new LocalHeartElec();
				msg.setId(cursor.getString(cursor.getColumnIndex(Fields.ID)));
				msg.setServiceNo(cursor.getString(cursor.getColumnIndex(Fields.SERVICE_NO)));
				msg.setUserSeq(cursor.getInt(cursor.getColumnIndex(Fields.USER_SEQ)));
				// The stored integer is narrowed to a byte, e.g. 300 becomes 44.
				msg.setSend_statu((byte) cursor.getInt(cursor.getColumnIndex(Fields.SEND_STATU)));
				msg.setHeartRate(cursor.getInt(cursor.getColumnIndex(Fields.HEART_RATE)));
				msg.setGroupNo(cursor.getInt(cursor.getColumnIndex(Fields.GROUP_NO)));
				msg.setIfTranslation(cursor.getString(cursor.getColumnIndex(Fields.IF_TRANSLATION)));
				msg.setHeartData(cursor.getString(cursor.getColumnIndex(Fields.HEART_DATA)));
				msg.setPropose(cursor.getString(cursor.getColumnIndex(Fields.PROPOSE)));
				msg.setRecordId(cursor.getString(cursor.getColumnIndex(Fields.RECORD_ID)));
				msg.setDeviceType(cursor.getString(cursor.getColumnIndex(Fields.DEVICE_TYPE)));
				msg.setDiagnoseInfo(cursor.getString(cursor.getColumnIndex(Fields.DIAGNOSE_INFO)));
				msg.setHeartDrawPro(cursor.getString(cursor.getColumnIndex(Fields.HEART_DRAW_PRO)));
				// A NULL blob is read back as null.
				msg.setTempecgtotal(cursor.getBlob(cursor.getColumnIndex(Fields.TEMP_ECG_TOTAL)));
				msg.setDataTypes(cursor.getInt(cursor.getColumnIndex(Fields.DATA_TYPES)));
				msg.setReviewString(cursor.getString(cursor.getColumnIndex(Fields.REVIEW)));
				list.add(msg);
			}
		}
		// The cursor is closed whether or not any rows were read.
		closeCurosr(cursor);
		return list;
	}

	public final void save(LocalHeartElec msg) {
		ContentValues cv = new ContentValues();
		cv.put(Fields.ID, msg.getId());
		cv.put(Fields.SERVICE_NO, msg.getServiceNo());
		cv.put(Fields.USER_SEQ, msg.getUserSeq());
		cv.put(Fields.SEND_STATU, msg.getSend_statu());
		cv.put(Fields.HEART_RATE, msg.getHeartRate());
		cv.put(Fields.GROUP_NO, msg.getGroupNo());
		cv.put(Fields.IF_TRANSLATION, msg.getIfTranslation());
		cv.put(Fields.HEART_DATA, msg.getHeartData());
		cv.put(Fields.PROPOSE, msg.getPropose());
		cv.put(Fields.RECORD_ID, msg.getRecordId());
		cv.put(Fields.DEVICE_TYPE, msg.getDeviceType());
		cv.put(Fields.DIAGNOSE_INFO, msg.getDiagnoseInfo());
		cv.put(Fields.HEART_DRAW_PRO, msg.getHeartDrawPro());
		cv.put(Fields.TEMP_ECG_TOTAL, msg.getTempecgtotal());
		cv.put(Fields.DATA_TYPES, msg.getDataTypes());
		cv.put(Fields.REVIEW, msg.getReviewString());
		final SQLiteDatabase db = DataBaseManager.getInstance(context).getWritableDatabase();
		// Because ID is UNIQUE, a second save with the same id makes insert return -1 and leaves
		// the existing row unchanged; the return value is not checked.
		db.insert(getTableName(), null, cv);
	}

	/** 按id更新发送状态 */
	public final int updateState(LocalHeartElec msg) {
		ContentValues cv = new ContentValues();
		cv.put(Fields.SEND_STATU, msg.getSend_statu());
		// Returns the number of rows changed, which is 0 when no row has this id.
		return update(cv, msg.getId());
	}

	/** 按id更新判读申请状态(带发送状态时一并更新) */
	public final int updateStateAndIfTranslation(LocalHeartElec msg) {
		ContentValues cv = new ContentValues();
		// A send status of 0 is taken as "not given", so the stored status is kept and only
		// IF_TRANSLATION is written.
		if (msg.getSend_statu() != 0) {
			cv.put(Fields.SEND_STATU, msg.getSend_statu());
		}
		cv.put(Fields.IF_TRANSLATION, msg.getIfTranslation());
		return update(cv, msg.getId());
	}

	/** 按id更新医生建议、发送状态、服务器记录号和判读状态 */
	public final int updateStateAndPropose(LocalHeartElec msg) {
		ContentValues cv = new ContentValues();
		// All four columns are written as given, so a null value in msg overwrites the stored
		// value with NULL.
		cv.put(Fields.PROPOSE, msg.getPropose());
		cv.put(Fields.SEND_STATU, msg.getSend_statu());
		cv.put(Fields.RECORD_ID, msg.getRecordId());
		cv.put(Fields.IF_TRANSLATION, msg.getIfTranslation());
		return update(cv, msg.getId());
	}

	private int update(ContentValues cv, String id) {
		final SQLiteDatabase db = DataBaseManager.getInstance(context).getWritableDatabase();
		// Matches on the UNIQUE ID column, so at most one row changes.
		return db.update(getTableName(), cv, Fields.ID + "=?", new String[] { id });
	}

	// --------------------------------------------------------------
	// 数据表的字段定义
	// --------------------------------------------------------------
	public static final class Fields implements BaseColumns {
		public static final String TABLE_NAME = "_LocalHeartElec"; // 数据库表的名称
		/**
		 * Key column holding the measurement time string used by every update and by isExists.
		 */
		public static final String ID = "_ID_TIME";
		public static final String SERVICE_NO = "_SERVICENO";
		public static final String USER_SEQ = "_USERSEQ";
		public static final String SEND_STATU = "_SEND_STATU";
		public static final String HEART_RATE = "_HEARTRATE";
		public static final String GROUP_NO = "_GROUPNO";
		public static final String IF_TRANSLATION = "_IFTRANSLATION";
		public static final String HEART_DATA = "_HEARTDATA";
		public static final String PROPOSE = "_PROPOSE";
		public static final String RECORD_ID = "_RECORDID";
		public static final String DEVICE_TYPE = "_DEVICETYPE";
		public static final String DIAGNOSE_INFO = "_DIAGNOSEINFO";
		public static final String HEART_DRAW_PRO = "_HEARTDRAWPRO";
		public static final String TEMP_ECG_TOTAL = "_TEMPECGTOTAL";
		public static final String DATA_TYPES = "_DATATYPES";
		public static final String REVIEW = "_REVIEW";
	}

	/**
	 * Includes _ID, though read never copies it into the record.
	 */
	private static final String[] PROJECTION = new String[] { BaseColumns._ID, Fields.ID, Fields.SERVICE_NO,
			Fields.USER_SEQ, Fields.SEND_STATU, Fields.HEART_RATE, Fields.GROUP_NO, Fields.IF_TRANSLATION,
			Fields.HEART_DATA, Fields.PROPOSE, Fields.RECORD_ID, Fields.DEVICE_TYPE, Fields.DIAGNOSE_INFO,
			Fields.HEART_DRAW_PRO, Fields.TEMP_ECG_TOTAL, Fields.DATA_TYPES, Fields.REVIEW };
}
