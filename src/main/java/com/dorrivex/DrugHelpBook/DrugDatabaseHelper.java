/*
 * Provides the app's drug database as a SQLite file unpacked from a zipped raw resource into a
 * databases folder under the cache directory, using external cache when it is available.
 * getDatabase is the entry point. It works out the folder and checks whether drugz-free.db18 opens
 * read-only. If it does not, it deletes older drugz-free.db files, unzips the resource, and opens
 * the result read-write. The connection is cached in database until close. onCreate and onUpgrade
 * do nothing, so the helper's own database of the same name stays empty.
 */
package com.dorrivex.DrugHelpBook;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;
import java.util.zip.ZipInputStream;

public class DrugDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Folder path ending in a slash, so file names are appended directly; empty until computed
     * lazily by databaseExists or prepareDatabase.
     */
    private String dbPath = "";
    private SQLiteDatabase database;
    private final Context context;
    private File baseDir;

    /**
     * Counts the file as present only if SQLite can open it read-only; a missing or unreadable
     * file throws SQLiteException and gives false. The probe connection is closed at once.
     */
    private boolean databaseExists() {
        if(Objects.equals(dbPath, ""))
            dbPath = getDatabaseDirectory();
        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase.openDatabase(dbPath + "drugz-free.db18", null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            // database does't exist yet
            Log.w("CheckDB","Check DB Failed!");
        }

        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    /**
     * Streams zip entry data from the raw resource into drugz-free.db18 under dbPath in 1024-byte
     * chunks until read returns -1. The finally block closes all three streams even when a read or
     * write throws, and the IOException then reaches prepareDatabase.
     */
    private void copyDatabaseFromResources() throws IOException {
        InputStream is = context.getResources().openRawResource(R.raw.drugzfree);
        OutputStream os = new FileOutputStream(dbPath + "drugz-free.db18");
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(is));

        try {
            while (zipInputStream.getNextEntry() != null) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = zipInputStream.read(buffer)) > -1) {
                    os.write(buffer, 0, length);
                }
                os.close();
                zipInputStream.closeEntry();
            }
        } finally {
            os.close();
            zipInputStream.close();
            is.close();
        }
    }

    /**
     * On a missing file, older files whose names contain "drugz-free.db" are deleted before the
     * copy. A copy failure is logged and the partial file deleted, so the open in getDatabase
     * then fails.
     */
    private void prepareDatabase() {
        if(Objects.equals(dbPath, ""))
            dbPath = getDatabaseDirectory();

        if (!databaseExists()) {
        // baseDir is null here, and a File with a null parent takes dbPath alone, so this scans
        // the database folder itself.
        deleteOldDatabases(new File(baseDir,dbPath));
            // Opens and closes the helper's own empty database in the app's default location
            // before the copy; close() also closes any cached connection.
            getReadableDatabase();
            close();
            try {
                copyDatabaseFromResources();
            } catch (IOException e) {
                Log.w("CopyDB","Error copying database!");
                new File(dbPath, "drugz-free.db18").delete();
            }
        }
    }

    /**
     * Recurses only into children whose names contain drugz-free.db, e.g. drugz-free.db17, and
     * deletes those that are not directories. The folder passed in is a directory, so it is kept.
     */
    private void deleteOldDatabases(File dir){

        if (dir.isDirectory())
        {
            String[] children = dir.list();
            if(children != null) {
                for (String child : children) {
                    if(child.contains("drugz-free.db"))
                        deleteOldDatabases(new File(dir, child));
                }
            }
        }
        if(!dir.isDirectory())
            dir.delete();
        }

    /**
     * getExternalCacheDir returns null when shared storage is unavailable, and the internal cache
     * is used instead; mkdirs makes sure the folder exists before SQLite opens a file in it.
     */
    private String getDatabaseDirectory() {
        File externalDir = context.getExternalCacheDir();
        String databasePath;
        if (externalDir == null)
            databasePath = context.getCacheDir().toString() + "/databases/";
        else
            databasePath = externalDir + "/databases/";

        new File(databasePath).mkdirs();
        return databasePath;
    }

    /**
     * On open failure it logs and returns null, and a later call tries again because database is
     * still null.
     */
    SQLiteDatabase getDatabase(){
        if(database == null) {
            prepareDatabase();
            try {
                database = SQLiteDatabase.openDatabase(dbPath + "drugz-free.db18", null,
                        SQLiteDatabase.OPEN_READWRITE);
            } catch (SQLiteException e) {
                Log.w("OpenDB","OpenDB Filed!");
            }
        }
    return database;
    }

    DrugDatabaseHelper(Context context) {
        super(context, "drugz-free.db18", null, 1);
        this.context = context;
    }

    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {

    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
