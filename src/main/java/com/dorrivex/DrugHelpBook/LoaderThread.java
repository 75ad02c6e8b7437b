/*
 * Background thread that opens, and if needed unpacks, the database via the helper, stores it in
 * the splash, then starts the main activity and finishes the splash.
 */
package com.dorrivex.DrugHelpBook;

import android.content.Intent;

class LoaderThread extends Thread{
    final splash owner;
    final DrugDatabaseHelper helper;
    LoaderThread(splash owner, DrugDatabaseHelper helper){
        this.owner = owner;
        this.helper = helper;
    }
    @Override
    public void run() {
        owner.database = helper.getDatabase();
        Intent i = new Intent();
        i.setClass(owner, DrugHelpBookActivity.class);
        owner.startActivity(i);
        owner.finish();
    }
}
