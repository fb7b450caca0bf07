/*
 * Public URIs for the provider: the authority root, the media collection under it, and per-row
 * URIs.
 */
package com.calvoto.bestmp3audioeditor.database;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public final class MediaContract {

    public static final Uri authorityUri = Uri.parse("content://com.calvoto.bestmp3audioeditor");

    public static final class Media implements BaseColumns {

        public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "media");
        public static Uri contentUriForId(long id) {
            // e.g. 7 gives media/7 under the authority; 0 or a negative id gives null.
            return id > 0 ? ContentUris.withAppendedId(contentUri, id) : null;
        }
    }
}
