/*
 * Every call first maps the uri through target to a table and an id filter. Query, delete and
 * update then rescan the storage with scan and walk before running SQL on the one files table.
 * Insert skips the scan and probes only the file it is given. Album and artist rows are grouped
 * views over files, keyed by ids that idFor hands out in first-seen order and keeps for the
 * provider's life. getType and openFile read through query, so they rescan too, and the
 * synchronized calls share the database and both id maps.
 */
package stub.mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for Android's media provider (the "media" authority behind MediaStore), which
 * Robolectric does not have. It answers the app's audio, video, albums, artists and files queries,
 * inserts, updates and deletes from the media files really on the emulated external storage:
 * before each call the storage is scanned, each media file is read once with the machine's
 * ffprobe (cached by path and modification time) and kept as a row of an in-memory SQLite table,
 * so selections, arguments and sort orders are run as SQL. The internal volume is empty.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final Set<String> MEDIA_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp3", "m4a", "aac", "wav", "flac", "ogg", "oga", "opus", "amr", "awb", "wma", "mka", "ac3",
            "aif", "aiff", "3ga", "mp4", "m4v", "3gp", "3gpp", "mkv", "webm", "avi", "mov", "wmv", "flv",
            "ts", "mpg", "mpeg"));

    private static final String AUDIO = "media_type=2";
    private static final String VIDEO = "media_type=3";

    private SQLiteDatabase db;
    private final Map<String, Long> albumIds = new HashMap<>();
    private final Map<String, Long> artistIds = new HashMap<>();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " _display_name TEXT, title TEXT, artist TEXT, album TEXT, album_id INTEGER, artist_id INTEGER,"
                + " composer TEXT, year INTEGER, track INTEGER, duration INTEGER, _size INTEGER,"
                + " date_added INTEGER, date_modified INTEGER, mime_type TEXT, media_type INTEGER,"
                + " bucket_id INTEGER, bucket_display_name TEXT, width INTEGER, height INTEGER,"
                + " is_music INTEGER, is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER,"
                + " mtime INTEGER)");
        return true;
    }

    /**
     * The table (or grouped sub-query) and row filter for a content uri; null for the internal
     * volume and unknown paths.
     */
    private static String[] target(Uri uri) {
        List<String> seg = uri.getPathSegments();
        // Internal-volume uris always get null here, while the platform provider lists the
        // system's built-in sounds on that volume.
        if (seg.size() < 2 || "internal".equals(seg.get(0))) return null;
        String kind = seg.get(1) + (seg.size() > 2 ? "/" + seg.get(2) : "");
        String id = seg.size() > 3 ? seg.get(3) : (seg.get(1).equals("file") && seg.size() > 2 ? seg.get(2) : null);
        String where = id != null && TextUtils.isDigitsOnly(id) ? "_id=" + id : null;
        if (kind.startsWith("audio/media")) return new String[]{"files", and(AUDIO, where)};
        if (kind.startsWith("video/media")) return new String[]{"files", and(VIDEO, where)};
        if (kind.startsWith("file")) return new String[]{"files", where};
        if (kind.startsWith("audio/albums")) return new String[]{"(SELECT album_id AS _id, album, artist,"
                + " NULL AS album_art, COUNT(*) AS numsongs, MAX(year) AS maxyear FROM files WHERE " + AUDIO
                + " GROUP BY album_id)", where};
        if (kind.startsWith("audio/artists")) return new String[]{"(SELECT artist_id AS _id, artist,"
                + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks FROM files WHERE "
                + AUDIO + " GROUP BY artist_id)", where};
        // An unknown path gives null, so query returns no cursor, where the platform provider
        // throws IllegalArgumentException.
        return null;
    }

    private static String and(String a, String b) {
        if (TextUtils.isEmpty(a)) return b;
        if (TextUtils.isEmpty(b)) return a;
        return "(" + a + ") AND (" + b + ")";
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] target = target(uri);
        if (target == null) return null;
        // The storage is rescanned on every call, so a newly written file shows up without a media
        // scan, unlike the platform provider, which answers from its own index.
        scan();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(target[0]);
        Cursor cursor = builder.query(db, projection, and(target[1], selection), selectionArgs, null, null, sortOrder);
        cursor.getCount();
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String[] target = target(uri);
        if (target == null || !"files".equals(target[0]) || values == null) return null;
        ContentValues row = new ContentValues(values);
        String path = row.getAsString("_data");
        if (path == null) return null;
        row.put("_data", Uri.decode(path));
        File file = new File(row.getAsString("_data"));
        int mediaType = uri.getPathSegments().get(1).equals("video") ? 3 : 2;
        ContentValues probed = describe(file, mediaType);
        if (probed != null) {
            // What the app passes wins over what the file says.
            probed.putAll(row);
            row = probed;
        }
        if (!row.containsKey("media_type")) row.put("media_type", mediaType);
        db.delete("files", "_data=?", new String[]{row.getAsString("_data")});
        long id = db.insert("files", null, row);
        if (id < 0) return null;
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] target = target(uri);
        if (target == null || !"files".equals(target[0])) return 0;
        scan();
        int count = db.delete("files", and(target[1], selection), selectionArgs);
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] target = target(uri);
        if (target == null || !"files".equals(target[0])) return 0;
        scan();
        int count = db.update("files", values, and(target[1], selection), selectionArgs);
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String[] target = target(uri);
        if (target == null) return null;
        if (target[1] != null && target[1].contains("_id=") && "files".equals(target[0])) {
            Cursor c = query(uri, new String[]{"mime_type"}, null, null, null);
            try {
                if (c != null && c.moveToFirst()) return c.getString(0);
            } finally {
                if (c != null) c.close();
            }
        }
        return "vnd.android.cursor.dir/" + uri.getPathSegments().get(1);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Album art is never stored, so the app shows its placeholder.
        String[] target = target(uri);
        if (target == null || !"files".equals(target[0])) throw new FileNotFoundException(uri.toString());
        Cursor c = query(uri, new String[]{"_data"}, null, null, null);
        try {
            if (c == null || !c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        } finally {
            if (c != null) c.close();
        }
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * Brings the table in line with the storage: rows for new or changed media files, none for
     * files that are gone. Hidden folders and folders with a .nomedia file are skipped.
     */
    private void scan() {
        Map<String, Long> known = new HashMap<>();
        Cursor c = db.query("files", new String[]{"_data", "mtime"}, null, null, null, null, null);
        while (c.moveToNext()) known.put(c.getString(0), c.isNull(1) ? -1 : c.getLong(1));
        c.close();
        Set<String> seen = new HashSet<>();
        walk(Environment.getExternalStorageDirectory(), known, seen);
        for (String path : known.keySet()) {
            if (!seen.contains(path)) db.delete("files", "_data=?", new String[]{path});
        }
    }

    private void walk(File dir, Map<String, Long> known, Set<String> seen) {
        File[] children = dir.listFiles();
        if (children == null || new File(dir, ".nomedia").exists()) return;
        for (File child : children) {
            if (child.getName().startsWith(".")) continue;
            if (child.isDirectory()) {
                walk(child, known, seen);
                continue;
            }
            String path = child.getAbsolutePath();
            if (!MEDIA_EXTENSIONS.contains(extension(path))) continue;
            Long mtime = known.get(path);
            if (mtime != null && mtime == child.lastModified()) {
                seen.add(path);
                continue;
            }
            ContentValues row = describe(child, 0);
            if (row == null) continue;
            seen.add(path);
            if (mtime == null) {
                db.insert("files", null, row);
            } else {
                db.update("files", row, "_data=?", new String[]{path});
            }
        }
    }

    private static String extension(String path) {
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * The row for one file as ffprobe reads it; null when it is not a readable media file. A
     * media type of 0 means "as the streams say" (a video stream other than cover art makes it a
     * video).
     */
    private ContentValues describe(File file, int mediaType) {
        if (!file.isFile()) return null;
        Map<String, String> tags = new HashMap<>();
        boolean audio = false, video = false;
        double duration = 0;
        int width = 0, height = 0;
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "quiet", "-show_entries",
                    "format=duration:format_tags:stream=codec_type,width,height:stream_tags"
                            + ":stream_disposition=attached_pic",
                    file.getAbsolutePath()).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
            String type = null, line;
            int w = 0, h = 0;
            boolean cover = false;
            boolean inFormat = false;
            while ((line = reader.readLine()) != null) {
                if (line.equals("[STREAM]")) {
                    type = null; w = 0; h = 0; cover = false;
                } else if (line.equals("[/STREAM]")) {
                    if ("audio".equals(type)) audio = true;
                    if ("video".equals(type) && !cover) {
                        video = true; width = w; height = h;
                    }
                } else if (line.equals("[FORMAT]")) {
                    inFormat = true;
                } else if (line.contains("=")) {
                    String key = line.substring(0, line.indexOf('=')).toLowerCase(Locale.US);
                    String value = line.substring(line.indexOf('=') + 1);
                    if (key.equals("codec_type")) type = value;
                    else if (key.equals("width")) w = parseInt(value);
                    else if (key.equals("height")) h = parseInt(value);
                    else if (key.equals("disposition:attached_pic")) cover = value.equals("1");
                    else if (inFormat && key.equals("duration")) duration = parseDouble(value);
                    else if (key.startsWith("tag:")) tags.put(key.substring(4), value); // format tags come last and win
                }
            }
            p.waitFor();
        } catch (Exception e) {
            return null;
        }
        if (!audio && !video) return null;
        if (mediaType == 0) mediaType = video ? 3 : 2;
        String name = file.getName();
        String base = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
        File parent = file.getParentFile();
        String artist = nonEmpty(tags.get("artist"), "<unknown>");
        String album = nonEmpty(tags.get("album"), parent != null ? parent.getName() : "<unknown>");
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", name);
        row.put("title", nonEmpty(tags.get("title"), base));
        row.put("artist", artist);
        row.put("album", album);
        row.put("album_id", idFor(albumIds, album));
        row.put("artist_id", idFor(artistIds, artist));
        row.put("composer", tags.get("composer"));
        row.put("year", parseInt(nonEmpty(tags.get("date"), "0").split("-")[0]));
        row.put("track", parseInt(nonEmpty(tags.get("track"), "0").split("/")[0]));
        row.put("duration", Math.round(duration * 1000));
        row.put("_size", file.length());
        row.put("date_added", file.lastModified() / 1000);
        row.put("date_modified", file.lastModified() / 1000);
        row.put("mime_type", (mediaType == 3 ? "video/" : "audio/") + mimeSubtype(extension(name)));
        row.put("media_type", mediaType);
        row.put("bucket_id", parent != null ? parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode() : 0);
        row.put("bucket_display_name", parent != null ? parent.getName() : "");
        row.put("width", width);
        row.put("height", height);
        row.put("is_music", mediaType == 2 ? 1 : 0);
        row.put("mtime", file.lastModified());
        return row;
    }

    private static String mimeSubtype(String ext) {
        switch (ext) {
            case "mp3":
                return "mpeg";
            case "m4a":
            case "m4v":
                return "mp4";
            case "wav":
                return "x-wav";
            case "3gp":
            case "3ga":
                return "3gpp";
            case "mkv":
            case "mka":
                return "x-matroska";
            default:
                return ext;
        }
    }

    private static long idFor(Map<String, Long> ids, String key) {
        Long id = ids.get(key);
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(key, id);
        }
        return id;
    }

    private static String nonEmpty(String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static double parseDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
