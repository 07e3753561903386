// Stand-in for ActiveAndroid's com.activeandroid.ActiveAndroid: owns the one database and its transactions.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ActiveAndroid {
    private static volatile SQLiteOpenHelper helper;

    private ActiveAndroid() {
    }

    /** Opens "Application.db" (version 1); tables are created on first use of each model class. */
    public static synchronized void initialize(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "Application.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        TableInfo.forgetCreatedTables();
    }

    public static SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    // SQLiteDatabase transactions are bound to the calling thread and nest; an inner level that
    // ends without setTransactionSuccessful rolls back the whole outer transaction.
    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}
