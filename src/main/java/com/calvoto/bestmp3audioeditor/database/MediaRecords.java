/*
 * Writes media rows through the content resolver rather than the database directly, so
 * DBProvider's change notifications fire. Rows are keyed by path, and every path goes through
 * File.getAbsolutePath before it is stored or matched, so a relative path is resolved before
 * comparison.
 */
package com.calvoto.bestmp3audioeditor.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.io.File;

public class MediaRecords {

    private Context context;

    public MediaRecords(Context context) {
        this.context = context;
    }

    private ContentValues buildValues(long date, long duration, String path, int type) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("duration", duration);
        values.put("path", path);
        values.put("type", type);
        return values;
    }


    /**
     * Returns the new row's URI, or null when the provider could not insert the row.
     */
    public Uri insertMedia(long date, long duration, String path, int type)
    {
        String pathAbs = new File(path).getAbsolutePath();
        ContentValues values = buildValues(date, duration, pathAbs, type);
        return context.getContentResolver().insert(MediaContract.Media.contentUri, values);
    }

    /**
     * Rewrites every row whose stored path equals the absolute old path and returns how many
     * changed; 0 means no row held that path.
     */
    public int updatePath(String oldPath, String newPath)
    {
        ContentValues updatedValues = new ContentValues();
        updatedValues.put("path", new File(newPath).getAbsolutePath());
        return context.getContentResolver().update(MediaContract.Media.contentUri,
                updatedValues, "path=?", new String[] { new File(oldPath).getAbsolutePath() });
    }

    public int deleteByPath(String path)
    {
        return context.getContentResolver().delete(MediaContract.Media.contentUri,
                "path=?", new String[] { new File(path).getAbsolutePath() });
    }
}
