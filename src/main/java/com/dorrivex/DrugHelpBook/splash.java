/*
 * Shows the splash layout and, after a one-second delay, starts LoaderThread to prepare the
 * database off the main thread. onDestroy drops the pending post, so the loader never starts if
 * the splash is destroyed within that second. finish closes the connection the loader stored, and
 * the main activity opens its own.
 */
package com.dorrivex.DrugHelpBook;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;

public class splash extends Activity {
    SQLiteDatabase database;
    private final Handler replaceActivityHandler = new Handler();

    private void startLoadingDatabase(DrugDatabaseHelper dbHelper){
        new LoaderThread(this,dbHelper).start();
    }

    @Override
    public void finish() {
        super.finish();
        if (database != null) {
            database.close();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        DrugDatabaseHelper dbHelper = new DrugDatabaseHelper(this);
        replaceActivityHandler.postDelayed(() -> startLoadingDatabase(dbHelper), 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        replaceActivityHandler.removeCallbacksAndMessages(null);
    }
}
