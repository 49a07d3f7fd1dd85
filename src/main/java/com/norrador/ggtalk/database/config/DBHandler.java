/*
 * Singleton SQLite helper for the app database. It holds one shared writable connection, opened on
 * the first openDatabase call and closed once every open has been matched by a closeDatabase.
 * Schema creation and upgrade take their SQL from the table handler singletons.
 */
package com.norrador.ggtalk.database.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.database.handler.CallHistoryHandler;
import com.norrador.ggtalk.database.handler.ContactsTableHandler;

public class DBHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "db_gg_talk";
    private static DBHandler mDBHandler;
    private int mOpenCounter = 0;
    private SQLiteDatabase mDatabase;

    private DBHandler(Context context) {
        // Schema version 5; raising it makes SQLite call onUpgrade on existing installs.
        super(context, DATABASE_NAME, null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(ContactsTableHandler.getInstance().getQueryCreateContactTable());
        Log.e("table_created", "yes");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Upgrade drops the contacts and call history tables, then onCreate rebuilds only the
        // contacts table, so existing rows are discarded.
        sqLiteDatabase.execSQL(ContactsTableHandler.getInstance().getQueryDropContactTable());
        sqLiteDatabase.execSQL(CallHistoryHandler.getInstance().getQueryDropCallHistoryTable());
        onCreate(sqLiteDatabase);
    }

    public static synchronized DBHandler getInstance() {
        if (mDBHandler == null) {
            mDBHandler = new DBHandler(App.getInstance().getApplicationContext());
        }
        return mDBHandler;
    }

    /**
     * Reference counted: only the first of nested opens obtains the connection, and later callers
     * share it; each open must be paired with one closeDatabase.
     */
    public synchronized SQLiteDatabase openDatabase(){
        mOpenCounter++;
        if(mOpenCounter == 1) {
            // Opening new database
            mDatabase = this.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase(){
        mOpenCounter--;
        if (mOpenCounter == 0) {
            // Closing database
            if (mDatabase != null && mDatabase.isOpen()) {
                mDatabase.close();
            }
        }
    }
}
