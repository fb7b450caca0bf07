package app.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

import config.AppConfig;
import app.media.FileUtils;
import mediastore.MediaQueryHelper;
import log.Logger;

public class MediaStoreUtils {


    /**
     * A path counts as audio only if its name marks it as audio and it also has an audio MIME
     * type; the MIME check is skipped when the first test fails.
     */
    public static boolean isSupportedAudio(String path) {

        final boolean isAudioFile = FileUtils.isAudioFile(path);
        final boolean hasAudioFileType = isAudioFile && FileUtils.hasAudioMimeType(path);
        boolean isSupported = hasAudioFileType;

        final String extension = FileUtils.getExtension(path);

        // .3gp files are rejected unless the config flag allows them, since the extension alone
        // does not tell audio from video.
        if (isSupported && !AppConfig.treat3gpAsAudio) {
            isSupported = !".3gp".equalsIgnoreCase(extension);
        }

        //Known unsupported types
        if (isSupported) {
            // These extensions are rejected even when both audio checks pass.
            isSupported = !extension.equalsIgnoreCase(".ac3") &&
                    !extension.equalsIgnoreCase(".aiff");
        }

        return isSupported;
    }


    /**
     * @param context The context
     * @param path    The path to get display name from
     * @return The display name of the specified path, or the path's base name if the media store has none.
     */
    public static String getDisplayName(final Context context, final String path) {

        // An empty or null path gives an empty name rather than a base name.
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        // With no context the media store cannot be queried, so the path is returned as given,
        // without normalization.
        if (context == null) {
            return path;
        }

        String displayName = null;

        final String[] projection = new String[] {
                MediaStore.MediaColumns.DISPLAY_NAME
        };

        final Uri contentUri = FileUtils.queryMediaUri(context, path);

        if (contentUri == null){
            return FileUtils.getBaseName(path);
        }

        Cursor cursor = null;

        try {

            cursor = context.getContentResolver().query(contentUri,
                    projection, null, null, null);

            if (cursor != null && cursor.moveToFirst()){
                displayName = cursor.getString(0);
            }

        } catch (final Exception ignored){
        } finally {
            FileUtils.closeQuietly(cursor);
        }

        // A failed query, missing row or empty name all fall back to the path's base name.
        if (TextUtils.isEmpty(displayName)){
            return FileUtils.getBaseName(path);
        } else {
            return FileUtils.getBaseName(displayName);
        }
    }

    /**
     * Inserts the file as an audio entry into the media store.
     *
     * @param context The context
     * @param file    The media in question
     * @return media store entry uri, or null if the insert failed
     */
    private static Uri insertIntoMediaStore(final Context context, final File file){

        // DATE_ADDED and DATE_MODIFIED are stored in seconds, so 1700000000123 ms becomes
        // 1700000000.
        final long date = System.currentTimeMillis();

        final ContentValues cv = new ContentValues();
        cv.put(MediaStore.Audio.Media.DATA, FileUtils.normalizePath(file.getAbsolutePath()));
        cv.put(MediaStore.Audio.Media.DISPLAY_NAME, FileUtils.getFileName(file.getAbsolutePath()));
        cv.put(MediaStore.Audio.Media.DATE_ADDED, date / 1000);
        cv.put(MediaStore.Audio.Media.DATE_MODIFIED, date / 1000);
        cv.put(MediaStore.Audio.Media.SIZE, file.length());
        cv.put(MediaStore.Audio.Media.MIME_TYPE, FileUtils.getMimeType(file.getAbsolutePath()));

        try {

            // Remove any existing entry for this path before inserting
            try {

                // Deleting by DATA on the Files table clears a row of any media type at this path,
                // so the insert does not create a second row for it. A failed delete is ignored
                // and the insert still runs.
                context.getContentResolver().delete(MediaStore.Files.getContentUri(FileUtils.volumeName),
                        MediaStore.MediaColumns.DATA + "=?",
                        new String[]{ Uri.decode(FileUtils.encodePath(file.getAbsolutePath()))});

            } catch (final Exception ignored){}

            // Any failure here, including a Throwable, gives null, which callers treat as not set.
            return context.getContentResolver().insert(MediaStore.Audio.Media.getContentUri(FileUtils.volumeName), cv);
        } catch (final Throwable ignored){
            return null;
        }
    }

    /**
     * @param context The context
     * @param path    The file path
     * @return the uri to query from media store
     */
    public static Uri getMediaUri(final Context context, final String path){

        return FileUtils.queryMediaUri(context, path);
    }

    /**
     * @param context The context
     * @param path The file path
     * @return Whether the file was set as the default ringtone
     */
    public static boolean setAsDefaultRingtone(final Context context, final String path) {

        try {
            // Any exception in this method, including from the settings write, makes it return
            // false.
            if (context == null || TextUtils.isEmpty(path)) {
                return false;
            }

            final File file = new File(path);
            if (!file.exists()) {
                return false;
            }

            Uri mediaUri = getMediaUri(context, path);

//            If mediaUri is null for existing file, try inserting it into media store
            if (mediaUri == null){
                // A row is inserted only when the file exists but the media store has no URI for
                // it.
                mediaUri = insertIntoMediaStore(context, file);
            }

            if (mediaUri == null){
                return false;
            }

            final int ringtoneType = RingtoneManager.TYPE_RINGTONE;
            RingtoneManager.setActualDefaultRingtoneUri(context, ringtoneType, mediaUri);

            final Uri actualRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, ringtoneType);

            Logger.log("setAsDefaultRingOrNotif", "Uri to set: " + mediaUri + ", actualDefaultRingtone: " + actualRingtoneUri);

            // Success is judged by reading the default back, since the write itself reports
            // nothing.
            return mediaUri.equals(actualRingtoneUri);
        } catch (final Throwable ignored){
            return false;
        }
    }

    /**
     * @param context The context
     * @param filePath The file path
     *
     * @return The album id of the song identified by the path, or -1 if none was found.
     */
    public static long getAlbumId(final Context context, final String filePath) {

        // Both the app's audio URI and the internal audio table are searched, so files on either
        // volume can be found.
        Cursor externalCursor = null;
        try {
            externalCursor = context.getContentResolver().query(MediaQueryHelper.AudioContentUris.contentUri,
                    new String[]{MediaStore.Audio.AudioColumns.ALBUM_ID},
                    MediaStore.MediaColumns.DATA + "=?",
                    new String[]{Uri.decode(FileUtils.encodePath(filePath))},
                    null);
        } catch (final Throwable ignored){
        }

        Cursor internalCursor = null;
        try {
            internalCursor = context.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                    new String[] {MediaStore.Audio.AudioColumns.ALBUM_ID},
                MediaStore.MediaColumns.DATA + "=?",
                new String[] { Uri.decode(FileUtils.encodePath(filePath)) }, null);
        } catch (final Throwable ignored){
        }

        // -1 means no album was found or neither query could run.
        if (externalCursor == null && internalCursor == null){
            return -1;
        }

            final Cursor cursor;

            if (internalCursor == null){
                cursor = externalCursor;
            } else if (externalCursor == null){
                cursor = internalCursor;
            } else {
                try {
                    // With both cursors present, rows from the first query come first, so its
                    // album id wins.
                    cursor = new MergeCursor(new Cursor[] {externalCursor, internalCursor});
                } catch (final Exception ignored){
                    return -1;
                }
            }

        long id = -1;

            try {
                if (cursor.moveToFirst()) {
                    id = cursor.getLong(0);
                }
            } catch (final Exception ignored){
            } finally {
                FileUtils.closeQuietly(cursor);
            }

        return id;
    }

    /**
     * @param context The context
     * @param path The file path
     *
     * @return Whether the file was set as the default notification sound
     *
     */
    public static boolean setAsDefaultNotification(final Context context, final String path) {

        try {
            if (context == null || TextUtils.isEmpty(path)) {
                return false;
            }

            final File file = new File(path);
            if (!file.exists()) {
                return false;
            }

            Uri mediaUri = getMediaUri(context, path);

//            If mediaUri is null for existing file, try inserting it into media store
            if (mediaUri == null){
                mediaUri = insertIntoMediaStore(context, file);
            }

            if (mediaUri == null){
                return false;
            }

            final int ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
            RingtoneManager.setActualDefaultRingtoneUri(context, ringtoneType, mediaUri);

            final Uri actualNotificationUri = RingtoneManager.getActualDefaultRingtoneUri(context, ringtoneType);
            Logger.log("setAsDefaultRingOrNotif", "Uri to set: " + mediaUri + ", actualDefaultNotification: " + actualNotificationUri);

            // The result is true only if the stored notification default equals the URI just
            // written.
            return mediaUri.equals(actualNotificationUri);

        } catch (final Throwable ignored){
            return false;
        }
    }
}
