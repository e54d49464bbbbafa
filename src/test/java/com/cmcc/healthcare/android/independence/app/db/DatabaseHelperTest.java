/*
 * Opens the database through DatabaseHelper's shared instance and checks that the tables for three
 * entity classes have as many columns as PersistenceHelper derives from each class. It then maps a
 * Profile to ContentValues, inserts it and maps the row back into a new Profile.
 */
package com.cmcc.healthcare.android.independence.app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cmcc.healthcare.android.independence.app.entity.HealthProfile;
import com.cmcc.healthcare.android.independence.app.entity.MedicalHistory;
import com.cmcc.healthcare.android.independence.app.entity.Profile;

/** Jky.db: a table per entity from its annotations; an entity saved and read back. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void tablesFromTheAnnotationsAndAProfileSavedAndReadBack() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        for (Class<?> entity : new Class<?>[]{Profile.class, HealthProfile.class, MedicalHistory.class}) {
            // SELECT * on an empty table still reports its columns, so the count can be compared
            // without any rows.
            Cursor t = db.rawQuery("SELECT * FROM " + PersistenceHelper.getTableName(entity), null);
            assertEquals(entity.getSimpleName(), PersistenceHelper.getColumnNames(entity).length, t.getColumnCount());
            t.close();
        }

        Profile p = new Profile();
        p.userUid = "hjk10001";
        p.userNickName = "小明";
        p.userPreferredMobile = "13900000001";
        p.userBirthday = "1990-01-02";
        ContentValues values = new ContentValues();
        PersistenceHelper.mapping(p, values);
        long id = db.insert(PersistenceHelper.getTableName(Profile.class), null, values);
        assertTrue(id > 0);

        // The raw column name user_uid is used, so this query also fixes how userUid is named in
        // the table.
        Cursor c = db.query("profile", null, "user_uid = ?", new String[]{"hjk10001"}, null, null, null);
        assertTrue(c.moveToFirst());
        Profile back = new Profile();
        PersistenceHelper.mapping(back, c);
        c.close();
        // The generated row id is mapped back into identity.
        assertEquals(id, back.identity);
        assertEquals("小明", back.getUserNickName());
        assertEquals("13900000001", back.getUserPreferredMobile());
        assertEquals("1990-01-02", back.getUserBirthday());
        // A field never set comes back as null, not as an empty string.
        assertEquals(null, back.getUserEmail());
    }
}
