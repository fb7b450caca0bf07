/*
 * Opens media.db at schema version 1, creating on first use the media table that DBProvider reads
 * and writes: an autoincrement _id plus date, duration, type and path, all NOT NULL.
 */
package com.calvoto.bestmp3audioeditor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class MediaDbHelper extends SQLiteOpenHelper {

    MediaDbHelper(Context context) {
        super(context, "media.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE media (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "date INTEGER NOT NULL," +
                "duration INTEGER NOT NULL," +
                "type INTEGER NOT NULL," +
                "path TEXT NOT NULL" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all stored rows before recreating the empty table.
        db.execSQL("DROP TABLE IF EXISTS media");
        onCreate(db);
    }
}
