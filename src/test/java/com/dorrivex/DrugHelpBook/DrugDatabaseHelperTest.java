/*
 * Checks how DrugDatabaseHelper obtains drugz-free.db18 in a databases folder under the external
 * cache. A valid file already there is opened untouched. An unreadable one is replaced from the
 * bundled raw resource, an older numbered copy is deleted and unrelated files are kept. A copy cut
 * short leaves no file at that path.
 */
package com.dorrivex.DrugHelpBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrugDatabaseHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Tests plant and inspect files here, where the helper is expected to keep its database.
     */
    private final File dir = new File(context.getExternalCacheDir(), "databases");

    /**
     * Gives 1 when a table of this name exists, 0 when not.
     */
    private long tables(SQLiteDatabase db, String name) {
        return DatabaseUtils.queryNumEntries(db, "sqlite_master", "name = ?", new String[]{name});
    }

    @Test
    public void aDatabaseInPlaceIsOpenedAsItIs() {
        dir.mkdirs();
        // A valid database at the helper's path with a table the bundled copy lacks; seeing Own
        // and no Drugs shows it was opened, not overwritten.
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
        // Only its trailing number differs, so it counts as an older copy.
        File older = new File(dir, "drugz-free.db17");
        Files.write(older.toPath(), "old".getBytes());
        File other = new File(dir, "other.db");
        Files.write(other.toPath(), "other".getBytes());
        // The first open fails and the platform deletes it; the next helper unpacks it.
        new DrugDatabaseHelper(context).getDatabase();
        SQLiteDatabase db = new DrugDatabaseHelper(context).getDatabase();
        assertEquals(5, DatabaseUtils.queryNumEntries(db, "Drugs"));
        assertFalse(older.exists());
        assertTrue(other.exists());
    }

    @Test
    public void aCopyThatFailsPartwayLeavesNoFileBehind() throws Exception {
        Resources res = context.getResources();
        // Only the first 3000 bytes of the bundled database, so the copy runs out of data partway.
        byte[] part = res.openRawResource(R.raw.drugzfree).readNBytes(3000);
        Resources cut = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return new ByteArrayInputStream(part);
            }
        };
        // Sends the helper's resource lookups to the truncated stream above.
        new DrugDatabaseHelper(new ContextWrapper(context) {
            @Override
            public Resources getResources() {
                return cut;
            }
        }).getDatabase();
        assertFalse(new File(dir, "drugz-free.db18").exists());
    }
}
