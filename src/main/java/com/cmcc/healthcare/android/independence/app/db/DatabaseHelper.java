/*
 * Single shared SQLiteOpenHelper for the app's entity tables, whose CREATE statements come from
 * PersistenceHelper for each class in ENTITIES. Creation builds every table inside one
 * transaction. Any version change, up or down, drops and rebuilds every table, so stored rows do
 * not survive a change to VERSION. cleanUserData instead keeps the tables and deletes their rows
 * through the singleton.
 */
package com.cmcc.healthcare.android.independence.app.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.entity.HealthProfile;
import com.cmcc.healthcare.android.independence.app.entity.MedicalHistory;
import com.cmcc.healthcare.android.independence.app.entity.Profile;
import com.cmcc.healthcare.android.independence.app.utils.LogUtil;

import java.util.HashSet;
import java.util.Set;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "Jky.db";
    private static final int VERSION = 12;
    // 所有的表，增加表之后要添加到 ENTITIES 中来
    private static final Class<?>[] ENTITIES = {
    	Profile.class,
    	HealthProfile .class,
    	MedicalHistory.class
          
    };
    private static DatabaseHelper mInstance;

    /**
     * 仅限于使用Application作为Context
     */
    private DatabaseHelper() {
        // AppContext.context must already be set when getInstance first runs, because this helper
        // keeps that context for every later open.
        super(AppContext.context, DB_NAME, null, VERSION);
    }

    /**
     * synchronized, so concurrent first calls cannot build two helpers over the same file.
     */
    public synchronized static DatabaseHelper getInstance() {
        if (mInstance == null) {
            mInstance = new DatabaseHelper();
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        LogUtil.e( "database onCreate");
        try {
            database.beginTransaction();
            for (Class<?> clazz : ENTITIES) {
                database.execSQL(PersistenceHelper.getDDL(clazz));
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            LogUtil.e( "Create Database Failed! ", e);
            // Rethrown after logging so the open fails; endTransaction in finally rolls back any
            // tables already created, because success was never marked.
            throw e;
        } finally {
            database.endTransaction();
        }
    }

    private static void recreateDatabase(SQLiteDatabase database) {
        try {
            database.beginTransaction();
            String tableName;
            for (Class<?> clazz : ENTITIES) {
                tableName = PersistenceHelper.getTableName(clazz);
                database.execSQL("DROP TABLE IF EXISTS " + tableName);
                database.execSQL(PersistenceHelper.getDDL(clazz));
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e( "Recreate Database Failed! ", e);
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        recreateDatabase(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Both directions rebuild every table; equal versions do nothing.
        if (oldVersion > newVersion) {
            // 高版本的数据库被低版本的应用覆盖
            recreateDatabase(database);
        } else if (oldVersion < newVersion) {
            recreateDatabase(database);
        }
    }

    public static void cleanUserData() {
       
        Set<Class<?>> deleteTables = getUserDataTables();
        doClean(deleteTables);
    }

    /**
     * 清除所有数据库数据
     */
    public static void cleanAllDatabase(SQLiteDatabase database) {
        // Rebuilds all tables on the database the caller passes in rather than on the singleton's
        // handle.
        recreateDatabase(database);
    }

    /**
     * Lists the same three classes as ENTITIES; a table added to ENTITIES but not here keeps its
     * rows through cleanUserData.
     */
    private static Set<Class<?>> getUserDataTables() {
        Set<Class<?>> tables = new HashSet<Class<?>>();
        tables.add(Profile.class);
        tables.add(HealthProfile.class);
        tables.add(MedicalHistory.class);
        return tables;
    }

    private static void doClean(Set<Class<?>> deleteTables) {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase database = helper.getWritableDatabase();
        for (Class<?> clazz : deleteTables) {
            // A null where clause deletes every row in the table.
            database.delete(PersistenceHelper.getTableName(clazz), null, null);
        }
        // VACUUM rebuilds the file to reclaim freed pages; SQLite rejects it inside a transaction,
        // so it runs after the deletes, with none open.
        database.execSQL("VACUUM");
    }

    private static void cleanAccounts() {

        SharedPreferences prefAccount = AppContext.context.getSharedPreferences(
        		"",
                Context.MODE_PRIVATE);

        if (prefAccount != null) {
            // commit writes synchronously and clears every entry in that preferences file.
            prefAccount.edit().clear().commit();
        }

    }

}
