/*
 * Serves one SQLite table, media, to content resolver callers. A static UriMatcher sorts each
 * request URI into one of two codes: 100 for the whole collection, or 101 for a single row
 * addressed by a trailing numeric id. Every CRUD method switches on that code; 100 passes the
 * caller's selection through, and 101 replaces it with an _id filter built from the URI. Writes
 * that change rows notify observers of the request URI, and query registers its cursor on that
 * URI. The helper created in onCreate backs every call.
 */
package com.calvoto.bestmp3audioeditor.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public class DBProvider extends ContentProvider {

    private static final UriMatcher uriMatcher;

    private MediaDbHelper dbHelper;

    //region UriMatcher creation
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Uses the same authority as MediaContract.authorityUri; '#' matches only a numeric
        // segment, so media/abc falls to NO_MATCH.
        uriMatcher.addURI("com.calvoto.bestmp3audioeditor", "media", 100);
        uriMatcher.addURI("com.calvoto.bestmp3audioeditor", "media/#", 101);
    }
    //endregion

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        // A URI that matches neither code deletes nothing and returns 0, which also skips the
        // notification.
        switch (uriMatcher.match(uri)) {
            case 100: {
                count = db.delete("media", selection, selectionArgs);
                break;
            }
            case 101: {
                // The caller's selection and arguments are ignored here, and only the id parsed
                // from the last path segment filters, e.g. media/12 deletes the row whose _id is
                // 12.
                long id = ContentUris.parseId(uri);
                count = db.delete("media", BaseColumns._ID + "=?", new String[] { String.valueOf(id) });
                break;
            }
        }
        Context ctx = getContext();
        if (ctx != null && count > 0) //noinspection ConstantConditions
            ctx.getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri insertedUri = null;
        //noinspection SwitchStatementWithoutDefaultBranch
        switch (uriMatcher.match(uri)) {
            case 100: {
                long id = db.insert("media", null, values);
                // SQLiteDatabase.insert returns -1 on failure, so only a positive row id yields a
                // URI; single-row and unknown URIs fall through and return null without notifying.
                if (id > 0)
                    insertedUri = MediaContract.Media.contentUriForId(id);
                break;
            }
        }
        Context ctx = getContext();
        if (ctx != null && insertedUri != null) //noinspection ConstantConditions
            ctx.getContentResolver().notifyChange(uri, null);
        return insertedUri;
    }

    @Override
    public boolean onCreate() {

        dbHelper = new MediaDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        switch (uriMatcher.match(uri)) {
            case 100: {
                cursor = db.query("media", projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;
            }
            case 101: {
                long id = ContentUris.parseId(uri);
                cursor = db.query("media", projection, BaseColumns._ID + "=?", new String[] { String.valueOf(id) }, null,
                        null, sortOrder);
                break;
            }
        }
        // For an unmatched URI the cursor stays null and is returned as is; a real cursor is bound
        // to the request URI so its observers hear later notifyChange calls on it.
        if (cursor != null && getContext() != null)
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        // Routing matches delete: 100 applies values to every row the selection matches, 101 to
        // the single _id row, and any other URI changes nothing.
        switch (uriMatcher.match(uri)) {
            case 100: {

                count = db.update("media", values, selection, selectionArgs);
                break;
            }
            case 101: {
                long id = ContentUris.parseId(uri);
                count = db.update("media", values, BaseColumns._ID + "=?", new String[] { String.valueOf(id) });
                break;
            }
        }
        Context ctx = getContext();
        if (ctx != null && count > 0) //noinspection ConstantConditions
            ctx.getContentResolver().notifyChange(uri, null);
        return count;
    }
}
