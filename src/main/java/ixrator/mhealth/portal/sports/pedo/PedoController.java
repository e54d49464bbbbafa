/*
 * Keeps pedometer records in a local SQLite table that is created the first time the database
 * opens, and reads back one device's most recent record. A single helper is shared and is built
 * once from the application context, so the Context passed on later calls is not used.
 */
package ixrator.mhealth.portal.sports.pedo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ixrator.mhealth.portal.sports.bean.PedometorDataInfo;

/**
 * 本地计步记录（pedometor.db）
 */
public class PedoController extends SQLiteOpenHelper {

    private static PedoController sController;

    private PedoController(Context context) {
        // Using the application context keeps the static instance from holding on to an activity.
        super(context.getApplicationContext(), "pedometor.db", null, 1);
    }

    /**
     * Synchronized so that two threads calling at the same time cannot both build a helper.
     */
    public static synchronized PedoController GetPedoController(Context context) {
        if (sController == null) {
            sController = new PedoController(context);
        }
        return sController;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE pedometor (deviceid TEXT, date TEXT, stepnum INTEGER, distance INTEGER, cal INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * @return 该设备日期最新的一条记录，没有时为null
     */
    public PedometorDataInfo getLatestPedometer(String deviceId) {
        // Dates are compared as text, so "latest" is only right when the stored date strings sort
        // the same way as the dates they hold, as fixed-width year-first strings do.
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT date, stepnum, distance, cal FROM pedometor WHERE deviceid = ? ORDER BY date DESC LIMIT 1",
                new String[]{deviceId});
        try {
            // A device with no rows gives null rather than an empty record.
            if (!c.moveToFirst()) {
                return null;
            }
            PedometorDataInfo info = new PedometorDataInfo();
            info.deviceId = deviceId;
            info.date = c.getString(0);
            info.stepNum = c.getInt(1);
            info.distance = c.getInt(2);
            info.cal = c.getInt(3);
            return info;
        } finally {
            // The cursor is closed on every path, including the null return.
            c.close();
        }
    }
}
