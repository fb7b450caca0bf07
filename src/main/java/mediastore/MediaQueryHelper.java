/*
 * Builds CursorLoaders for songs and videos. Each takes the search text and a sort code, turns the
 * words into parameterised LIKE clauses through appendSearch, and picks the ORDER BY through
 * sortOrder. Argument values are collected in a list in the same order as the ? placeholders, so
 * the two must be filled together.
 */
package mediastore;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

import java.util.ArrayList;
import java.util.List;

import app.media.FileUtils;

/**
 * The media store queries behind the song lists and the video gallery: projections, the search
 * clauses built from the search box and the sort codes 0/1 date, 2/3 name, 4/5 duration, 6/7 size
 * (even descending, odd ascending).
 */
public class MediaQueryHelper {

    /**
     * A nested holder is initialized only on first use, so the URI is built from
     * FileUtils.volumeName as it stands at that moment, not when MediaQueryHelper loads.
     */
    public static class AudioContentUris {
        public static final Uri contentUri = MediaStore.Audio.Media.getContentUri(FileUtils.volumeName);
    }

    /**
     * AudioGalleryAdapter and AbsSongsFragment read these by index: title 0, _data 1, artist 2,
     * album_id 5, duration 9, _id 10, album 15.
     */
    public static final String[] SONGS_PROJECTION = {
            /* 0 */ "title",
            /* 1 */ "_data",
            /* 2 */ "artist",
            /* 3 */ "_display_name",
            /* 4 */ "_size",
            /* 5 */ "album_id",
            /* 6 */ "date_added",
            /* 7 */ "date_modified",
            /* 8 */ "mime_type",
            /* 9 */ "duration",
            /* 10 */ "_id",
            /* 11 */ "artist_id",
            /* 12 */ "year",
            /* 13 */ "track",
            /* 14 */ "composer",
            /* 15 */ "album"
    };

    /**
     * The video gallery's columns, with the bucket (folder) each video is in.
     */
    public static final String[] VIDEO_PROJECTION = {
            /* 0 */ "_id",
            /* 1 */ "_data",
            /* 2 */ "duration",
            /* 3 */ "bucket_id",
            /* 4 */ "bucket_display_name",
            /* 5 */ "_display_name",
            /* 6 */ "_size",
            /* 7 */ "date_modified",
            /* 8 */ "width",
            /* 9 */ "height"
    };

    /**
     * Splits the search text on white space. Backslash, % and _ are escaped with a backslash, so
     * the words are matched literally by LIKE ... ESCAPE '\'. Null or blank text gives no words.
     */
    public static String[] splitQuery(String query) {
        if (query == null || TextUtils.isEmpty(query.trim())) return new String[0];
        // Splits on runs of white space: "love  song" gives love and song.
        String[] words = query.trim().split("\\s+");
        for (int i = 0; i < words.length; i++) {
            // Backslash must be escaped first; otherwise the backslashes added before % and _
            // would be doubled. Example: 50%_off becomes 50\%\_off.
            words[i] = words[i].replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        }
        return words;
    }

    /**
     * Every song on the device matching the search text.
     */
    public static CursorLoader buildCursorLoader(Context context, String query, int sort) {
        // No extra selection is passed, so only the search words filter.
        return createSongsLoader(context, query, sort, null);
    }

    /**
     * Songs within the given selection (for example one album) matching every word of the search
     * text in the title, artist or album.
     */
    public static CursorLoader createSongsLoader(Context context, String query, int sort, String selection) {
        List<String> args = new ArrayList<>();
        String where = appendSearch(selection, new String[]{"title", "artist", "album"}, query, args);
        // With no words the args list is empty and null is passed, matching a where of null.
        return new CursorLoader(context, AudioContentUris.contentUri, SONGS_PROJECTION, where,
                args.isEmpty() ? null : args.toArray(new String[0]), sortOrder(sort, "title"));
    }

    /**
     * Every video matching the search text in its name, with its bucket columns.
     */
    public static CursorLoader createVideosLoader(Context context, String query, int sort) {
        List<String> args = new ArrayList<>();
        String where = appendSearch(null, new String[]{"_display_name"}, query, args);
        return new CursorLoader(context, MediaStore.Video.Media.getContentUri(FileUtils.volumeName),
                VIDEO_PROJECTION, where, args.isEmpty() ? null : args.toArray(new String[0]),
                sortOrder(sort, "_display_name"));
    }

    private static String appendSearch(String selection, String[] columns, String query, List<String> args) {
        StringBuilder where = new StringBuilder();
        // The caller's selection is wrapped in parentheses so an OR inside it cannot bind across
        // the appended ANDs.
        if (!TextUtils.isEmpty(selection)) where.append("(").append(selection).append(")");
        for (String word : splitQuery(query)) {
            // Words are joined with AND and columns within a word with OR, so every word must
            // appear in at least one column.
            if (where.length() > 0) where.append(" AND ");
            where.append("(");
            for (int i = 0; i < columns.length; i++) {
                if (i > 0) where.append(" OR ");
                where.append(columns[i]).append(" LIKE ? ESCAPE '\\'");
                // One argument per placeholder, wrapped in % so the word may appear anywhere.
                // Example: "love song" over three columns yields two groups and six arguments.
                args.add("%" + word + "%");
            }
            where.append(")");
        }
        // Null means no filter, for an empty selection and a blank search.
        return where.length() == 0 ? null : where.toString();
    }

    private static String sortOrder(int sort, String nameColumn) {
        // Even codes descend and odd codes ascend; a negative odd code gives -1 here, so it also
        // ascends.
        String direction = sort % 2 == 0 ? " DESC" : " ASC";
        switch (sort) {
            case 2:
            case 3:
                // Names sort case-insensitively through COLLATE NOCASE.
                return nameColumn + " COLLATE NOCASE" + direction;
            case 4:
            case 5:
                return "duration" + direction;
            case 6:
            case 7:
                return "_size" + direction;
            default:
                // Codes 0 and 1 and any unlisted value sort by date added.
                return "date_added" + direction;
        }
    }
}
