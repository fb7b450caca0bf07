/*
 * Static helpers for an Android media app: reading URIs from intents, building view, open, share
 * and URL intents, registering written files with the MediaStore and media scanner, formatting
 * durations, dates and storage paths, choosing unique output file names, and showing toasts and
 * dialogs. Paths become shareable URIs through resolveFileUri, which keeps content URIs, prefers a
 * MediaStore URI and otherwise falls back to getFileUri. createShareIntent and shareFiles build on
 * it, and createViewIntent and shareFilesByPath feed into them. Intent mime types come from the
 * ContentResolver first, then from path or prefix guesses, with wildcard types as the last resort.
 */
package app.media;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import androidx.core.app.ShareCompat;

import com.calvoto.bestmp3audioeditor.ConvertService;
import com.calvoto.bestmp3audioeditor.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import log.Logger;

import app.media.FileUtils;
import config.AppConfig;

/**
 * The MediaUtils class provides multimedia methods
 */

public class MediaUtils {

    /*** MediaStore Prefix ***/
    public static String videoPrefix = "video";
    /**
     * Prefixes are matched with startsWith, so a full mime type such as audio/mpeg passed as the
     * prefix also selects the audio wildcard in createShareIntent and shareFiles.
     */
    public static String audioPrefix = "audio";
    public static String imagePrefix = "image";

    /**
     * Multiplies dp by the display density and rounds to the nearest pixel; 16 dp at density 2.0
     * gives 32 px, and 10 dp at density 1.5 gives 15 px.
     */
    public static int dpToPx(Context context, int dp) {
        Resources r = context.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * A null activity yields a null intent, which extractUris turns into an empty list.
     */
    public static List<Uri> getIntentUris(Activity act) {
        Intent intent = null;
        if (act == null) {
            intent = null;
        } else {
            intent = act.getIntent();
        }
        return extractUris(intent);
    }

    /**
     * Uses one source of URIs per intent: ACTION_SEND takes the single EXTRA_STREAM, otherwise an
     * m_paths string list becomes file URIs, otherwise the intent data is used. The SEND and data
     * branches add the value as read, so callers can receive a null entry.
     */
    public static List<Uri> extractUris(Intent intent) {
        List<Uri> uris = new ArrayList<>();
        if (intent == null) return uris;
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            uris.add(uri);
        } else if (intent.hasExtra("m_paths")) {
            ArrayList<String> fileList = intent.getStringArrayListExtra("m_paths");
            for (String path : fileList) {
                // Blank entries are skipped rather than turned into a file URI for an empty path.
                if (TextUtils.isEmpty(path)) continue;
                uris.add(Uri.fromFile(new File(path)));
            }
        } else {
            Uri mainUri = intent.getData();
            uris.add(mainUri);
        }
        return uris;
    }

    /*
     * Here the storage path of the given file is formatted for display:
     * the storage root is replaced by the volume name, e.g. /Internal storage/documents
     */
    public static String getStorageDisplayPath(Context context, String filePath) {
        // A null or empty path, or a missing context, returns the input unchanged.
        if (TextUtils.isEmpty(filePath) || context == null) return filePath;
        // The trailing slash is added before the root is stripped and removed again before
        // returning.
        if (!filePath.endsWith("/")) {
            filePath += "/";
        }
        String diskPath = FileUtils.getStorageRoot(filePath);
        if (TextUtils.isEmpty(diskPath)) {
            return filePath;
        }
        String volumeName;
        // Comparing File paths drops any trailing slash, so the primary external storage directory
        // is shown with the internal storage string and other roots with their volume label.
        if (new File(diskPath).getPath().equals(Environment.getExternalStorageDirectory().getPath())) {
            volumeName = context.getString(R.string.internal_storage);
        } else {
            volumeName = FileUtils.getVolumeLabel(context, diskPath);
        }
        // replaceFirst reads diskPath as a regular expression; /storage/emulated/0/Music/ with
        // root /storage/emulated/0 leaves /Music/, and the leading slash is dropped next.
        String relativePath = filePath.replaceFirst(diskPath, "");
        if (relativePath.startsWith("/")) {
            relativePath = relativePath.substring(1);
        }
        String extendedPath;
        // With the label Internal storage and relative part Music/ this builds /Internal
        // storage/Music/, trimmed to /Internal storage/Music; without a label the root and
        // relative part are rejoined as a File path.
        if (!TextUtils.isEmpty(volumeName)) {
            extendedPath = String.format(Locale.getDefault(), "/%s/%s", volumeName, relativePath);
        } else {
            File pathObj = new File(diskPath, relativePath);
            extendedPath = pathObj.getPath();
        }
        if (extendedPath.endsWith("/")) {
            extendedPath = extendedPath.substring(0, extendedPath.length() - 1);
        }
        return extendedPath;
    }

    public static Intent createViewIntent(Context context, String docPath) {
        if (TextUtils.isEmpty(docPath) || context == null) return null;
        String mediaPrefix = null;
        if (FileUtils.isAudioFile(docPath)) {
            mediaPrefix = MediaUtils.audioPrefix;
        } else if (FileUtils.isVideoFile(docPath)) {
            mediaPrefix = MediaUtils.videoPrefix;
        } else if (FileUtils.isImageFile(docPath)) {
            mediaPrefix = MediaUtils.imagePrefix;
        }
        return createShareIntent(context, Uri.fromFile(new File(docPath)), mediaPrefix);
    }

    /**
     * The package is set only when one of the activities that can handle the intent belongs to
     * packageName; otherwise the intent is left unchanged so any handler can still be offered.
     */
    public static void setPreferredPackage(Context context, Intent intent, String packageName) {
        final PackageManager pm = context.getPackageManager();
        if (pm == null) return;
        List<ResolveInfo> packages = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo info : packages) {
            if (info.activityInfo.packageName.equals(packageName)) {
                intent.setPackage(packageName);
                break;
            }
        }
    }

    /**
     * A single file goes through createShareIntent; several files go through ShareCompat, which
     * builds a multiple-stream intent, with each URI first resolved to a content or MediaStore
     * URI.
     */
    public static void shareFiles(Activity activity, String mediaPrefix, Uri... files) {
        if (activity == null || files == null || files.length == 0) return;

        Intent sharingIntent;
        if (files.length == 1) { // One file
            sharingIntent = createShareIntent(activity, files[0], mediaPrefix);
        } else {
            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity);
            for (Uri uri : files) {
                builder.addStream(resolveFileUri(activity, uri));
            }
            if (mediaPrefix == null) mediaPrefix = "";
            String filter = "*/*";
            if (mediaPrefix.startsWith(MediaUtils.imagePrefix)) {
                filter = "image/*";
            } else if (mediaPrefix.startsWith(MediaUtils.audioPrefix)) {
                filter = "audio/*";
            } else if (mediaPrefix.startsWith(MediaUtils.videoPrefix)) {
                filter = "video/*";
            }
            builder.setType(filter);
            sharingIntent = builder.getIntent();
            // Lollipop and later get the new-document flag, older releases the new-task flag, so
            // the target starts in its own document or task.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            } else {
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        // Any exception while starting the chooser, not only a missing handler, ends in a toast
        // whose plural text follows the file count.
        try {
            activity.startActivity(Intent.createChooser(sharingIntent, activity.getResources().getQuantityString(R.plurals.share_files_choose_title, files.length)));
        } catch (Exception ex) {
            showToast(activity.getApplicationContext(),
                    activity.getResources().getQuantityString(R.plurals.unable_share_files, files.length),
                    true);
        }
    }

    private static String sanitizeFileName(String name) {
        String illegalChars = "?\"/<>*|;=,";
        for (char c : illegalChars.toCharArray()) {
            // The backslash keeps characters such as | and * literal inside the character class;
            // my?song|v2 becomes my_song_v2.
            name = name.replaceAll("[\\" + ("" + c) + "]", "_");
        }
        try {
            // The limit is on UTF-8 bytes rather than characters, so a name of multibyte
            // characters keeps fewer than 128 characters.
            if (name.getBytes("UTF-8").length > 128) { // limit the file name to 128 bytes
                name = new String(name.getBytes("UTF-8"), 0, 128, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            // ignore encoding
        }

        return name;
    }

    /**
     * Splits the milliseconds into whole hours, remaining minutes and remaining seconds, dropping
     * leftover milliseconds; 3,725,000 ms is 1 h 2 min 5 s and prints 01:02:05, while 125,000 ms
     * prints 02:05 because the hours field is left out when zero.
     */
    public static String formatDuration(long millis) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis - TimeUnit.HOURS.toMillis(hours));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes));
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    /**
     * The dismiss is skipped when the context is an activity that is finishing or destroyed, and
     * any exception that dismiss throws is ignored.
     */
    public static void dismissDialog(Context context, Dialog dialog) {
        if (context instanceof Activity) {
            Activity act = (Activity) context;
            if (act.isFinishing()) return;
            if (act.isDestroyed()) return;
        }
        if (dialog == null) return;
        try {
            dialog.dismiss();
        } catch (Exception ignore) {
        }
    }

    /**
     * A missing file is removed from the MediaStore. An existing one is inserted directly when
     * media store writes are not turned off and a mime type is known; its modification time is
     * then refreshed, and the media scanner, or a mount broadcast on old releases, is asked to
     * index it.
     */
    public static void registerMediaFile(final Context context, String filePath) {
        if (TextUtils.isEmpty(filePath) || context == null) return;
        // One timestamp is taken up front and reused for the insert and for the date update after
        // scanning, so both writes carry the same value.
        final long now = System.currentTimeMillis();
        File fileObj = new File(filePath);
        if (!fileObj.exists()) {
            FileUtils.removeFromMediaStore(context, filePath);
            return;
        }

        String mimeType = FileUtils.getMimeType(filePath);
        if (!AppConfig.skipMediaStore && !TextUtils.isEmpty(mimeType)) {
            ContentValues values = new ContentValues();

            values.put(MediaStore.MediaColumns.DATA, FileUtils.normalizePath(filePath));

            // MediaStore date columns hold seconds, so the millisecond clock is divided by 1000
            // and the remainder dropped.
            values.put(MediaStore.MediaColumns.DATE_ADDED, now / 1000);
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, now / 1000);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, FileUtils.getFileName(filePath));
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            values.put(MediaStore.MediaColumns.SIZE, fileObj.length());

            Uri mediaUri;

            // Video files go to the video collection and every other type to the audio collection,
            // on the volume named by FileUtils.volumeName.
            if (FileUtils.isVideoFile(filePath)) {
                mediaUri = MediaStore.Video.Media.getContentUri(FileUtils.volumeName);
            } else {
                mediaUri = MediaStore.Audio.Media.getContentUri(FileUtils.volumeName);
            }
            // insert returns null when no row is added; the result is only logged and does not
            // change the later steps.
            Uri result = context.getContentResolver().insert(mediaUri, values);
            Logger.i(MediaScannerConnection.class.getSimpleName(), "Old MimeType: " + values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
            Logger.d("notifySystem:", "Added?: " + (result != null));
            if (result != null) {
                Logger.d("notifySystem:", "Uri?: " + result.toString());
            }
        }

        // update file date
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(new File(filePath), "rw")) {
            // Growing the file by one byte and shrinking it back leaves length and content as
            // before but updates its modification time; any failure, such as a file that cannot be
            // opened for writing, is logged and ignored.
            long length = randomAccessFile.length();
            randomAccessFile.setLength(length + 1);
            randomAccessFile.setLength(length);
        } catch (Throwable e) {
            Logger.i("MediaScannerConnection:", "Update File date: error: " + e.getMessage());
        }

        // From KitKat the scanner is called directly with the application context; older releases
        // get an ACTION_MEDIA_MOUNTED broadcast for the file's storage root, or for the external
        // storage directory when no root is found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    // When the scan yields no URI, a scan-file broadcast for the same path is sent
                    // as a second attempt.
                    if (uri == null) {
                        Logger.w(MediaScannerConnection.class.getSimpleName(), "onScanCompleted: Failed to scan " + path);
                        Intent mediaRefresh = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaRefresh.setData(Uri.fromFile(new File(path)));
                        context.sendBroadcast(mediaRefresh);
                    } else {
                        Logger.i(MediaScannerConnection.class.getSimpleName(), "onScanCompleted: " + path + " to " + uri);
                        ContentResolver cr = context.getContentResolver();
                        if (cr == null) return;
                        try {
                            // After a successful scan the added and modified dates are set again
                            // to the timestamp taken at the start; an id of zero or less is left
                            // alone, and any exception, including a URI without a numeric id, is
                            // ignored.
                            long id = ContentUris.parseId(uri);
                            if (id <= 0) return;
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DATE_ADDED, now / 1000);
                            values.put(MediaStore.MediaColumns.DATE_MODIFIED, now / 1000);
                            int updateRows = cr.update(uri, values, null, null);
                            boolean updated = updateRows > 0;
                            Logger.i(MediaScannerConnection.class.getSimpleName(), "onScanCompleted: Update date? " + updated);
                        } catch (Throwable ex) {
                            // ignore
                        }
                    }
                }
            });
        } else {
            String diskPath = FileUtils.getStorageRoot(filePath);
            Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(!TextUtils.isEmpty(diskPath) ? new File(diskPath) : Environment.getExternalStorageDirectory()));
            context.sendBroadcast(intent);
        }
    }

    /**
     * Opens the system screen for this app's modify-system-settings permission, or the general
     * settings screen when nothing handles it; the result arrives in onActivityResult with
     * requestCode.
     */
    @TargetApi(23)
    public static void openWriteSettings(Activity activity, int requestCode) {
        if (activity == null) return;
        Intent i = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
        i.setData(Uri.parse("package:" + activity.getPackageName()));
        PackageManager packageManager = activity.getPackageManager();
        if (i.resolveActivity(packageManager) == null) {
            i = new Intent(android.provider.Settings.ACTION_SETTINGS);
        }
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * Each path becomes a file URI and is resolved here; shareFiles resolves each again, and a
     * content URI passes through that second step unchanged.
     */
    public static void shareFilesByPath(Activity activity, String mediaPrefix, String... filePaths) {
        if (activity == null || filePaths == null || filePaths.length == 0)
            return;
        List<Uri> fileUris = new ArrayList<>(filePaths.length);
        for (String path : filePaths) {
            fileUris.add(resolveFileUri(activity, Uri.fromFile(new File(path))));
        }
        shareFiles(activity, mediaPrefix, fileUris.toArray(new Uri[0]));
    }

    /**
     * Returns a VIEW intent for any URL string as given; a null context or URL gives null.
     */
    public static Intent createUrlIntent(Context context, String url) {
        if (context == null || url == null) return null;
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        } else {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return i;
    }

    /**
     * Shows a cancelable message with an OK button whose handlers do nothing; the dialog is shown
     * only while the activity is neither finishing nor destroyed.
     */
    public static void showMessageDialog(final Activity activity, String message) {
        Dialog dialog = new AlertDialog.Builder(activity)
                .setCancelable(true)
                .setMessage(message)
                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {

                    }
                })
                .create();
        if (!activity.isFinishing() && !activity.isDestroyed())
            dialog.show();
    }

    /**
     * The data URI is the file's MediaStore URI when one exists, otherwise the result of
     * getFileUri. The mime type is tried from the resolver, then from the path, then from the
     * media type code.
     */
    public static Intent createOpenFileIntent(Context context, String path) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        File file = new File(path);
        Uri uri = MediaStoreUtils.getMediaUri(context, file.getPath());
        if (uri == null) {
            uri = getFileUri(file, context);
        }
        String mime = null;
        try {
            mime = context.getContentResolver().getType(uri);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // mime stays empty
        }
        if (TextUtils.isEmpty(mime)) {
            mime = FileUtils.getMimeType(file.getAbsolutePath());
        }
        if (TextUtils.isEmpty(mime)) {
            // media type: 3 video, 2 audio, 1 image
            int type = FileUtils.getMediaType(path);
            if (type == 3) {
                mime = "video/*";
            } else if (type == 2) {
                mime = "audio/*";
            } else if (type == 1) {
                mime = "image/*";
            } else {
                mime = "*/*";
            }
        }
        intent.setDataAndType(uri, mime);
        // If no installed app accepts the specific type, the wildcard lets the system offer any
        // viewer instead of leaving the intent unresolved.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setDataAndType(uri, "*/*");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The read grant lets the receiving app open a FileProvider or MediaStore content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * A new formatter per call means no formatter instance is shared between threads; pattern
     * mm:ss with 125,000 ms prints 02:05.
     */
    public static String formatDateLocal(Locale locale, String format, long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
        // format(Object) reads the long as epoch milliseconds; in UTC that prints the duration,
        // whatever the default zone's offset was in 1970.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(millis);
    }

    /**
     * Same flow as openWriteSettings, but started from the fragment so the result returns to the
     * fragment's onActivityResult.
     */
    @TargetApi(23)
    public static void openWriteSettingsForFragment(Fragment fragment, int requestCode) {
        if (fragment == null || fragment.getActivity() == null) return;
        Intent i = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
        i.setData(Uri.parse("package:" + fragment.getActivity().getPackageName()));
        PackageManager packageManager = fragment.getActivity().getPackageManager();
        if (i.resolveActivity(packageManager) == null) {
            i = new Intent(android.provider.Settings.ACTION_SETTINGS);
        }
        fragment.startActivityForResult(i, requestCode);
    }

    public static String formatDate(String format, long millis) {
        // Same rule as formatDateLocal: the value is read as milliseconds and printed in UTC.
        return formatDateLocal(Locale.getDefault(), format, millis);
    }

    /**
     * Resolves the string resource and shows it through showToast.
     */
    public static void showToastResource(Context context, int resId, boolean centered) {
        String text = context.getString(resId);
        showToast(context, text, centered);
    }

    /**
     * When AppConfig.useNioChecks is set, Files.isWritable decides; if that call throws an
     * Exception, or the flag is off, FileUtils.isWritable decides instead.
     */
    @SuppressLint("NewApi")
    public static boolean canWriteFile(File file) {
        boolean writable = false;
        if (AppConfig.useNioChecks) {
            try {
                writable = Files.isWritable(file.toPath());
                return writable;
            } catch (Exception e) {
                // ignore
            }
        }
        return FileUtils.isWritable(file);
    }

    /**
     * Returns false for a null context or URL and when no activity can open the URL; true means
     * the activity was started.
     */
    public static boolean openUrl(Context context, String url) {
        Intent intent = createUrlIntent(context, url);
        if (intent == null) return false;
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * The URI is resolved first so the receiver gets a content URI where possible; the resolver's
     * type wins, and only when it is empty or the lookup throws does the prefix choose image,
     * audio, video or a full wildcard.
     */
    public static Intent createShareIntent(Context context, Uri fileUri, String mediaPrefix) {
        if (fileUri == null || context == null) return null;
        fileUri = resolveFileUri(context, fileUri);

        String mimeType = null;
        try {
            mimeType = context.getContentResolver().getType(fileUri);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // mime stays empty
        }
        if (TextUtils.isEmpty(mimeType)) {
            if (mediaPrefix == null) mediaPrefix = "";
            String filter = "*/*";
            if (mediaPrefix.startsWith(MediaUtils.imagePrefix)) {
                filter = "image/*";
            } else if (mediaPrefix.startsWith(MediaUtils.audioPrefix)) {
                filter = "audio/*";
            } else if (mediaPrefix.startsWith(MediaUtils.videoPrefix)) {
                filter = "video/*";
            }
            mimeType = filter;
        }
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType(mimeType);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        } else {
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return sharingIntent;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, which is mapped to
     * false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Content URIs pass through as is; other URIs are turned into a path, looked up in the
     * MediaStore, and otherwise wrapped by getFileUri.
     */
    private static Uri resolveFileUri(final Context context, final Uri fileUri) {
        if (fileUri == null) return null;

        if (ContentResolver.SCHEME_CONTENT.equals(fileUri.getScheme())) {
            return fileUri;
        }
        String path = FileUtils.getPathFromUri(context, fileUri);

        // lookup in MediaStore
        Uri msUri = MediaStoreUtils.getMediaUri(context, path);
        if (msUri != null) return msUri;

        File file = new File(path);
        // convert file to FileProvider URI
        return getFileUri(file, context);
    }

    /**
     * Tries dir/name.ext, then dir/name (1).ext, dir/name (2).ext and so on from the given index
     * until a path neither exists nor has a result from ConvertService.findProcessByFile. With
     * index 0 and both song.mp3 and song (1).mp3 present, the result is song (2).mp3.
     */
    public static File createUniqueFile(final File dir, String fileName, String extension, int index) {
        if (dir == null) return null;
        if (TextUtils.isEmpty(fileName)) {
            // An empty name becomes the current time in milliseconds, so a name is always
            // available to sanitize.
            fileName = "" + System.currentTimeMillis();
        }
        fileName = sanitizeFileName(fileName);
        String dirPath = dir.getPath();
        if (dirPath.endsWith("/")) {
            dirPath = dirPath.substring(0, dirPath.length() - 1);
        }

        String filePath;

        if (extension == null) extension = "";
        // A leading dot is removed so both .mp3 and mp3 give name.mp3; an empty extension adds no
        // dot.
        if (extension.startsWith(".")) {
            extension = extension.substring(1);
        }

        // The index grows after each candidate, and a starting index above zero skips the plain
        // name entirely.
        do {
            if (index == 0) {
                filePath = dirPath + "/" + fileName;
            } else {
                filePath = dirPath + "/" + fileName + " (" + index + ")";
            }
            if (!TextUtils.isEmpty(extension)) {
                filePath = filePath + "." + extension;
            }
            index++;
        } while (new File(filePath).exists() || ConvertService.findProcessByFile(new File(filePath)) != null);
        return new File(filePath);
    }

    /**
     * Pressing OK, going back or touching outside all end in finishing the activity; after OK, the
     * dismiss callback finds the activity already finishing and does nothing. A null or finishing
     * activity shows nothing.
     */
    public static void showMessageAndFinish(final Activity activity, String message) {
        if (activity == null || activity.isFinishing()) return;
        Dialog dialog = new AlertDialog.Builder(activity)
                .setCancelable(true)
                .setMessage(message)
                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (!activity.isFinishing() && !activity.isDestroyed())
                            activity.finish();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (!activity.isFinishing() && !activity.isDestroyed())
                            activity.finish();
                    }
                })
                .create();
        if (!activity.isFinishing() && !activity.isDestroyed())
            dialog.show();
    }

    /**
     * Before Nougat a plain file URI is returned; from Nougat a FileProvider URI under this app's
     * authority is used, which requires the file to lie under a path the provider declares.
     */
    public static Uri getFileUri(final File file, Context context) {
        if (file == null) return null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        } else {
            return FileProvider.getUriForFile(context, "com.calvoto.bestmp3audioeditor.fileprovider", file);
        }
    }

    /**
     * Shows a short toast; centered places it in the middle of the screen with no offset.
     */
    public static void showToast(Context context, String text, boolean centered) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);

        if (centered) {
           toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}
