package com.dorrivex.DrugHelpBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrugDatabaseHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File dir = new File(context.getExternalCacheDir(), "databases");

    private long tables(SQLiteDatabase db, String name) {
        return DatabaseUtils.queryNumEntries(db, "sqlite_master", "name = ?", new String[]{name});
    }

    @Test
    public void aDatabaseInPlaceIsOpenedAsItIs() {
        dir.mkdirs();
        SQLiteDatabase own = SQLiteDatabase.openOrCreateDatabase(new File(dir, "drugz-free.db18"), null);
        own.execSQL("CREATE TABLE Own (ID INTEGER)");
        own.close();
        SQLiteDatabase db = new DrugDatabaseHelper(context).getDatabase();
        assertEquals(1, tables(db, "Own"));
        assertEquals(0, tables(db, "Drugs"));
    }

    @Test
    public void anUnreadableFileIsReplacedAndOlderOnesDeleted() throws Exception {
        dir.mkdirs();
        Files.write(new File(dir, "drugz-free.db18").toPath(), "not a database".getBytes());
        File older = new File(dir, "drugz-free.db17");
        Files.write(older.toPath(), "old".getBytes());
        File other = new File(dir, "other.db");
        Files.write(other.toPath(), "other".getBytes());
        // The splash's helper opens it read-only and counts it present; its read-write open then
        // fails and the platform's corruption handler deletes the file. The main screen's helper
        // finds it missing.
        new DrugDatabaseHelper(context).getDatabase();
        SQLiteDatabase db = new DrugDatabaseHelper(context).getDatabase();
        assertEquals(5, DatabaseUtils.queryNumEntries(db, "Drugs"));
        assertFalse(older.exists());
        assertTrue(other.exists());
    }
}
