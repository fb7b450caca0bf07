/*
 * Copies, moves and deletes files through java.io or, when a path cannot be written directly on
 * Lollipop and later, through the document tree whose Uri is stored as "tree_uri" in the default
 * preferences. getDocumentFile turns a file into a document in that tree: getTreePath rebuilds the
 * tree's folder from its volume id and relative path, findSdCardRoot gives a fallback base, and
 * each path segment is then found or created. MediaStore lookups and updates, storage volume
 * lookups, and helpers for names, extensions, media types, sizes and streams sit alongside. All
 * state is static constants plus that preference.
 */
package app.media;

import androidx.documentfile.provider.DocumentFile;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class FileUtils {

    /**
     * Volume id that document tree Uris use for the built-in shared storage; other volumes are
     * matched by UUID.
     */
    private static final String PRIMARY_VOLUME_NAME = "primary";

    /**
     * Returns false on null arguments, on any exception, when no stream to the target can be
     * opened, or when no write route applies on versions before KitKat.
     */
    public static boolean copyFile(Context context, File sourceFile, File destinationFile) {
        if (sourceFile == null || destinationFile == null) {
            return false;
        }
        FileInputStream in = null;
        OutputStream out = null;
        FileChannel source = null;
        FileChannel destination = null;
        // Opening the source first means a missing or unreadable source throws here, and the catch
        // returns false before the target is touched.
        try {
            in = new FileInputStream(sourceFile);
            // A writable target is copied with FileChannel.transferTo from position 0 for the
            // source's full size; otherwise a stream is opened by the route the Android version
            // allows.
            final boolean isWritable = isDirectlyWritable(destinationFile);
            if  (isWritable) {
                out = new FileOutputStream(destinationFile);
                source = in.getChannel();
                destination = ((FileOutputStream) out).getChannel();
                source.transferTo(0, source.size(), destination);
            } else if (isLollipopOrLater()) { // SDK 21 and above
                // With isDirectory false and createDirectories true, missing parent folders are
                // created in the tree and the target is created as a file when it is absent.
                final DocumentFile df = getDocumentFile(context, destinationFile, false, true);
                if (df != null) {
                    final ContentResolver resolver = context.getContentResolver();
                    final Uri docUri = df.getUri();
                    out = resolver.openOutputStream(docUri);
                    if (out != null) {
                        FileUtils.copy(in, out);
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else if (isKitKat()) {
                // isKitKat is true only on API 19, so this branch runs on KitKat devices alone;
                // there the file Uri is opened through the ContentResolver.
                final Uri uri = Uri.fromFile(new File(destinationFile
                        .getAbsolutePath()));
                if (uri != null) {
                    final ContentResolver resolver = context.getContentResolver();
                    out = resolver.openOutputStream(uri);
                    if (out != null) {
                        FileUtils.copy(in, out);
                    } else {
                        return false;
                    }
                }
            } else {
                // Before KitKat an unwritable target has no other route.
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            // closeQuietly returns on null, so any of the four may still be unopened here.
            FileUtils.closeQuietly(in);
            FileUtils.closeQuietly(out);
            FileUtils.closeQuietly(source);
            FileUtils.closeQuietly(destination);
        }
        return true;
    }

    /**
     * Check for write permissions on given {@code treeUri}
     *
     * @return true if you can write to SD card on given {@code treeUri}
     */
    public static boolean canWriteToTree(Context context, String strTreeUri) {

        // Probes write access by creating, writing and deleting a temporary file in the tree; an
        // empty string, an unparsable Uri, a failed create or an IOException gives false.
        if (TextUtils.isEmpty(strTreeUri)) {
            return false;
        }
        Uri treeUri = null;
        try {
            treeUri = Uri.parse(strTreeUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (treeUri == null) {
            return false;
        }
        boolean found = false;
        DocumentFile tree = DocumentFile.fromTreeUri(context, treeUri);
        int i = 0;
        // Names TMPFILE0, TMPFILE1 and so on are tried in turn until one does not exist yet; if
        // TMPFILE0 is present the probe uses TMPFILE1, so an existing file is never written or
        // deleted.
        while (!found) {
            try {
                String tmpFileName = "TMPFILE" + i;
                DocumentFile tmpFile = tree.findFile(tmpFileName);
                if (tmpFile == null) {
                    tmpFile = tree.createFile("text/plain", tmpFileName);
                    if (tmpFile != null) {
                        ContentResolver resolver = context.getContentResolver();
                        Uri docUri = tmpFile.getUri();
                        OutputStream out = resolver.openOutputStream(docUri);
                        if (out != null) {
                            // Three bytes are written, so the check covers writing and not only
                            // creating.
                            out.write("...".getBytes());
                            out.close();
                        }
                    } else {
                        return false;
                    }
                    // The result of delete does not change the return value.
                    tmpFile.delete();
                    found = true;
                }
                i++;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Tries a plain rename first, which fails for instance across volumes, then falls back to
     * copyFile followed by deleteFile on the source. If the copy succeeds but the delete fails,
     * the target exists and false is still returned.
     */
    public static boolean moveFile(Context context, File sourceFile, File targetFile) {
        boolean renamed = sourceFile.renameTo(targetFile);
        if (!renamed) {
            renamed = copyFile(context, sourceFile, targetFile);
            if (renamed) {
                renamed = deleteFile(context, sourceFile);
            }
        }
        return renamed;
    }

    /**
     * Takes the part of the tree document id after the first colon, so "primary:Music/Rec" gives
     * "Music/Rec"; an id with nothing after the colon gives the separator, and any text after a
     * second colon is dropped.
     */
    @TargetApi(21)
    private static String getTreeRelativePath(Uri treeUri) {
        final String docId = DocumentsContract.getTreeDocumentId(treeUri);
        final String[] split = docId.split(":");
        String relPath = File.separator;
        if ((split.length >= 2) && (split[1] != null)) {
            relPath = split[1];
        }
        return relPath;
    }

    /**
     * Equality, not a minimum: true on API 19 only.
     */
    public static boolean isKitKat() {
        return (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT);
    }

    /**
     * Null when no tree has been stored.
     */
    public static String getTreeUri(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("tree_uri", null);
    }

    /**
     * The part before the first colon, so "primary" for "primary:Music"; null when the split is
     * empty.
     */
    @TargetApi(21)
    private static String getTreeVolumeId(Uri treeUri) {
        final String docId = DocumentsContract.getTreeDocumentId(treeUri);
        final String[] split = docId.split(":");
        if (split.length > 0) {
            return split[0];
        } else {
            return null;
        }
    }

    /**
     * Finds a volume's mount path by reflection over StorageManager.getVolumeList and
     * StorageVolume's getUuid, getPath and isPrimary. Null before Lollipop, when no volume
     * matches, or on any reflection error.
     */
    private static String getVolumePath(Context context, String volumeId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return null;
        try {
            final StorageManager storageManager =
                    (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

            final Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");

            final Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            final Method getUuid = storageVolumeClazz.getMethod("getUuid");
            final Method getPath = storageVolumeClazz.getMethod("getPath");
            final Method isPrimary = storageVolumeClazz.getMethod("isPrimary");
            final Object result = getVolumeList.invoke(storageManager);

            // getVolumeList is called by reflection, so its array comes back as an Object and is
            // read with java.lang.reflect.Array.
            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                final Object storageVolumeElement = Array.get(result, i);
                // Each volume is tested against both rules: the primary one answers to "primary",
                // the others to their UUID. The first match wins.
                final String uuid = (String) getUuid.invoke(storageVolumeElement);

                final String path = (String) getPath.invoke(storageVolumeElement);
                final boolean primary = (boolean) isPrimary.invoke(storageVolumeElement);

                // primary volume?
                if (primary && PRIMARY_VOLUME_NAME.equals(volumeId)) {
                    return (String) getPath.invoke(storageVolumeElement);
                }

                // other volumes?
                if (uuid != null && uuid.equals(volumeId)) {
                    return (String) getPath.invoke(storageVolumeElement);
                }

            }
            // not found.
            return null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Resolves a file to its document inside the granted tree, creating missing
     * parent folders when {@code createDirectories} is set and the last part as
     * a folder or a file depending on {@code isDirectory}.
     */
    private static DocumentFile getDocumentFile(Context context, File file, boolean isDirectory, boolean createDirectories) {
        // Reads the same "tree_uri" key as getTreeUri; with no stored tree there is no document.
        String treeUriString = PreferenceManager.getDefaultSharedPreferences(context).getString("tree_uri", null);
        if (treeUriString == null) {
            return null;
        }
        Uri treeUri = Uri.parse(treeUriString);
        if (treeUri == null) {
            return null;
        }
        String fullPath;
        try {
            // The canonical path has symlinks and "." or ".." resolved, so the prefix test against
            // the tree folder compares like with like.
            fullPath = file.getCanonicalPath();
        } catch (IOException e) {
            return null;
        }
        String baseFolder = getTreePath(context, treeUri);
        // The tree's path is used only when the file lies under it; a file outside the tree has
        // no document in it. When the tree's path is unknown, the SD card root found for the file
        // is used.
        if (baseFolder != null && !fullPath.startsWith(baseFolder + File.separator)) {
            return null;
        }
        if (baseFolder == null) {
            baseFolder = getSdCardFolder(context, file);
        }
        if (baseFolder == null) {
            return null;
        }
        // Drops the base and its separator: base "/storage/ABCD-1234/Music" and file
        // "/storage/ABCD-1234/Music/Rec/a.mp3" give "Rec/a.mp3", which is walked as "Rec" and then
        // "a.mp3" from the tree root.
        String relativePath = fullPath.substring(baseFolder.length() + 1);
        DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);
        if (document == null) {
            return null;
        }
        String[] parts = relativePath.split("\\/");
        for (int i = 0; i < parts.length; i++) {
            // createDirectory or createFile may return null; the next pass then returns null
            // instead of walking on.
            if (document == null) {
                return null;
            }
            DocumentFile nextDocument = document.findFile(parts[i]);
            if (nextDocument == null) {
                // A missing folder above the last part is created only when createDirectories is
                // set; the last part becomes a folder or a file as isDirectory says, the file with
                // MIME type "image".
                if (i < parts.length - 1) {
                    if (!createDirectories) {
                        return null;
                    }
                    document = document.createDirectory(parts[i]);
                } else if (isDirectory) {
                    document = document.createDirectory(parts[i]);
                } else {
                    document = document.createFile("image", parts[i]);
                }
            } else {
                document = nextDocument;
            }
        }
        return document;
    }

    /**
     * Any exception from the scan or the MediaStore update is swallowed.
     */
    public static void scanFile(Context context, String path) {
        try {
            scanMediaFile(context, path);
        } catch (Exception ex) {
            // don't care
        }
    }

    /**
     * Joins the volume's mount path and the tree's relative path with one separator. Volume
     * "/storage/emulated/0" and tree "primary:Music" give "/storage/emulated/0/Music"; tree
     * "primary:" yields relative "/", which is trimmed to empty, so the volume path alone is
     * returned.
     */
    private static String getTreePath(Context context, Uri treeUri) {
        if (treeUri == null) {
            return null;
        }
        final String volumeId = getTreeVolumeId(treeUri);
        final String volumePath = getVolumePath(context, volumeId);
        if (volumePath == null) {
            // An unresolved volume yields null, so the caller falls back to the SD card root.
            return null;
        }
        String relativePath = getTreeRelativePath(treeUri);
        String fullPath = null;
        if (volumePath.endsWith(File.separator)) {
            fullPath = volumePath.substring(0, volumePath.length()-1);
        } else {
            fullPath = volumePath;
        }
        if (relativePath.endsWith(File.separator)) {
            relativePath = relativePath.substring(0, relativePath.length()-1);
        }
        if (relativePath.length() > 0) {
            if (relativePath.startsWith(File.separator)) {
                fullPath += relativePath;
            } else {
                fullPath = fullPath + File.separator + relativePath;
            }
        }
        return fullPath;
    }

    public static boolean isDirectlyWritable(File file) {
        return FileUtils.isWritable(file);
    }

    /**
     * Tries java.io first, which for a folder also empties it. On Lollipop and later the result is
     * true when that removed the file, and otherwise it rests on deleting the file's document in
     * the tree. On KitKat the media row is dropped, and the result is whether the file is gone.
     */
    public static boolean deleteFile(Context context, File file) {
        FileUtils.deleteFile(file.getAbsolutePath());
        if (isLollipopOrLater()) {
            final DocumentFile document = getDocumentFile(context, file, false, true);
            return !file.exists() || (document != null && document.delete());
        }
        if (isKitKat()) {
            FileUtils.removeFromMediaStore(context, file.getAbsolutePath());
        }
        return !file.exists();
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * From KitKat on, an existing file is handed to the media scanner and a missing one has its
     * MediaStore row removed. Before KitKat the volume holding the path, or the external storage
     * directory when no root is found, is announced as mounted.
     */
    private static void scanMediaFile(Context context, String path) {
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (file.exists()) {
                MediaScannerConnection.scanFile(context,
                        new String[]{path}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {

                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
            } else {
                FileUtils.removeFromMediaStore(context, path);
            }
        } else {
            final String mountPoint = FileUtils.getStorageRoot(path);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.fromFile(
                            !TextUtils.isEmpty(mountPoint) ?
                            new File(mountPoint) :
                            Environment.getExternalStorageDirectory()
                    )
            ));
        }
    }

    /**
     * True when the folder lies under a removable volume root found by findSdCardRoot.
     */
    @TargetApi(19)
    public static boolean isOnExtSdCard(Context context, File folder) {
        final String sdcardFolder = getSdCardFolder(context, folder);
        return sdcardFolder != null ;
    }

    /**
     * The root of that removable volume, or null.
     */
    @TargetApi(19)
    public static String getSdCardFolder(Context context, File folder) {
        return FileUtils.findSdCardRoot(context, folder.getAbsolutePath());
    }

    /** MediaStore volume the app reads and writes. */
    public static final String volumeName = "external";

    private static final String ASSET_PREFIX = "file:///android_asset/";

    /**
     * "3gp" is in both the audio and the video list, so isAudioFile and isVideoFile are both true
     * for it. Entries are lowercase, matching getLowerExtension.
     */
    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList(
            "mp3", "aac", "m4a", "wma", "opus", "amr", "3gp", "ogg", "wav", "flac", "ac3", "aiff");
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList(
            "mp4", "mkv", "3gp", "webm", "avi", "mov", "flv", "wmv", "m4v", "mpg", "mpeg", "ts", "3g2");
    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "webp");

    /** Folders only, hidden ones (name starting with a dot) left out. */
    public static final FileFilter FOLDER_FILTER = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return file.isDirectory() && !file.getName().startsWith(".");
        }
    };

    /** By name, ignoring case. */
    public static final Comparator<File> FILE_COMPARATOR = new Comparator<File>() {
        @Override
        public int compare(File f1, File f2) {
            // Locale.ROOT keeps the lowercase mapping, and so the order, the same under every
            // device locale.
            return f1.getName().toLowerCase(Locale.ROOT).compareTo(f2.getName().toLowerCase(Locale.ROOT));
        }
    };

    /**
     * The file path behind a Uri: file: Uris and bare paths give their path, content: Uris the
     * external-storage document path or the _data column of the provider's row. Null otherwise.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        final String scheme = uri.getScheme();
        // A Uri with no scheme is treated as a bare path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme) || context == null) {
            return null;
        }
        final List<String> segments = uri.getPathSegments();
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())
                && (segments.size() == 2 || segments.size() == 4)) {
            // tree/ID, document/ID or tree/ID/document/ID: the last part is "volume:relative/path".
            final String[] split = segments.get(segments.size() - 1).split(":", 2);
            // Limit 2 keeps any further colons in the relative part. "primary:Music/a.mp3" gives
            // the external storage directory plus "/Music/a.mp3"; any other id is resolved through
            // getVolumePath, and an unresolved one gives null.
            final String root = PRIMARY_VOLUME_NAME.equalsIgnoreCase(split[0])
                    ? Environment.getExternalStorageDirectory().getPath() : getVolumePath(context, split[0]);
            if (root == null) {
                return null;
            }
            return (split.length > 1 && split[1].length() > 0) ? new File(root, split[1]).getPath() : root;
        }
        Cursor cursor = null;
        try {
            // Asks the provider for the _data column; the index check covers a provider that
            // returns a row without it.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // no readable _data column
        } finally {
            closeQuietly(cursor);
        }
        return null;
    }

    /** The last path segment, e.g. "song.mp3" for "/Music/song.mp3". */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        final int index = path.lastIndexOf(File.separatorChar);
        return index >= 0 ? path.substring(index + 1) : path;
    }

    /** The file name without its extension, e.g. "song" for "/Music/song.mp3". */
    public static String getBaseName(String path) {
        final String name = getFileName(path);
        if (name == null) {
            return null;
        }
        // index > 0 keeps a leading-dot name whole: ".nomedia" has the base name ".nomedia" and,
        // in getExtension, no extension.
        final int index = name.lastIndexOf('.');
        return index > 0 ? name.substring(0, index) : name;
    }

    /** The extension with its dot, e.g. ".mp3"; "" when the name has none. */
    public static String getExtension(String path) {
        final String name = getFileName(path);
        if (name == null) {
            return "";
        }
        final int index = name.lastIndexOf('.');
        return index > 0 ? name.substring(index) : "";
    }

    public static String getParentDir(String path) {
        // Null for a null path or for one with no parent, such as a bare name.
        return path == null ? null : new File(path).getParent();
    }

    /** The absolute form of a path, with duplicate and trailing separators dropped. */
    public static String normalizePath(String path) {
        return path == null ? null : new File(path).getAbsolutePath();
    }

    /**
     * The path in the form the media queries pass through Uri.decode: percent-encoded, the
     * separators kept.
     */
    public static String encodePath(String path) {
        // "/Music/a b.mp3" becomes "/Music/a%20b.mp3", and Uri.decode turns it back into the
        // absolute path, which is the form the _data comparisons use.
        return path == null ? null : Uri.encode(new File(path).getAbsolutePath(), File.separator);
    }

    /**
     * The lowercase extension without its dot: "/x/A.MP3" gives "mp3", while "a." has the
     * extension "." and gives "".
     */
    private static String getLowerExtension(String path) {
        final String extension = getExtension(path);
        return extension.length() > 1 ? extension.substring(1).toLowerCase(Locale.ROOT) : "";
    }

    public static boolean isAudioFile(String path) {
        return AUDIO_EXTENSIONS.contains(getLowerExtension(path));
    }

    public static boolean isVideoFile(String path) {
        return VIDEO_EXTENSIONS.contains(getLowerExtension(path));
    }

    public static boolean isImageFile(String path) {
        return IMAGE_EXTENSIONS.contains(getLowerExtension(path));
    }

    /** 3 video, 2 audio, 1 image, 0 anything else (.3gp counts as video). */
    public static int getMediaType(String path) {
        if (isVideoFile(path)) {
            return 3;
        } else if (isAudioFile(path)) {
            return 2;
        } else if (isImageFile(path)) {
            return 1;
        }
        return 0;
    }

    /** The MIME type the platform maps the extension to, or null. */
    public static String getMimeType(String path) {
        final String extension = getLowerExtension(path);
        if (extension.length() == 0) {
            return null;
        }
        // MimeTypeMap takes the extension without a dot, which getLowerExtension gives.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * Uses the platform MIME map rather than AUDIO_EXTENSIONS, so it can disagree with
     * isAudioFile.
     */
    public static boolean hasAudioMimeType(String path) {
        final String mimeType = getMimeType(path);
        return mimeType != null && mimeType.startsWith("audio/");
    }

    /** e.g. "512 B", "1.5 KB", "3.2 MB". */
    public static String formatSize(long size) {
        // Sizes under 1024 print as bytes, negatives included. Otherwise the value is divided by
        // 1024 until it is below 1024 or reaches TB: 1536 gives "1.5 KB", and 5000000 gives 4882.8
        // KB, then "4.8 MB". Locale.US makes the decimal point a dot.
        if (size < 1024) {
            return size + " B";
        }
        final String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /** Writes to an existing file or folder, or creates a file in the folder that holds it. */
    public static boolean isWritable(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            // An existing file or folder answers by its own write permission.
            return file.canWrite();
        }
        final File parent = file.getParentFile();
        // A missing file is writable when its parent folder exists and can be written.
        return parent != null && parent.isDirectory() && parent.canWrite();
    }

    /** The folder, created with its parents when missing; null when it cannot be. */
    public static File createDirectory(File dir) {
        if (dir == null) {
            return null;
        }
        if (!dir.isDirectory()) {
            // The mkdirs result is not used; the isDirectory check after it decides, so a folder
            // that another caller created in the meantime still counts.
            dir.mkdirs();
        }
        return dir.isDirectory() ? dir : null;
    }

    /** The folder a path names, created when missing; null for an empty path or a file. */
    public static File resolveDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return createDirectory(new File(path));
    }

    /** Deletes a file, or a folder with everything in it. True when nothing is left. */
    public static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.isDirectory()) {
            // clearDirectory calls back into deleteFile for each child, so the recursion goes as
            // deep as the folder tree.
            clearDirectory(file);
        }
        // A file that is already gone also counts as deleted.
        return file.delete() || !file.exists();
    }

    public static boolean deleteFile(String path) {
        // An empty or null path gives false without touching the disk.
        return !TextUtils.isEmpty(path) && deleteFile(new File(path));
    }

    /** Deletes everything inside the folder and keeps the folder. */
    public static void clearDirectory(File dir) {
        // listFiles returns null for a non-folder or on an I/O error, and then nothing is deleted.
        final File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteFile(child);
        }
    }

    /** Copies everything from in to out; closes neither. Returns the byte count. */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        // Reads in 8 KB chunks; out is flushed at the end, but neither stream is closed.
        final byte[] buffer = new byte[8192];
        long total = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            total += read;
        }
        out.flush();
        return total;
    }

    /** Copies an asset (a name, or file:///android_asset/name) to a file. */
    public static boolean copyAsset(Context context, String assetPath, String destinationPath) {
        final String name = assetPath.startsWith(ASSET_PREFIX) ? assetPath.substring(ASSET_PREFIX.length()) : assetPath;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(name);
            out = new FileOutputStream(destinationPath);
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Any exception from close is ignored, not only IOException.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // ignored
        }
    }

    /** The content Uri of the media row for the path (video, audio or any file), or null. */
    public static Uri queryMediaUri(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return null;
        }
        // The media type picks the table: video and audio use their own, and images and other
        // files use the generic Files table.
        final int type = getMediaType(path);
        final Uri contentUri = type == 3 ? MediaStore.Video.Media.getContentUri(volumeName)
                : type == 2 ? MediaStore.Audio.Media.getContentUri(volumeName)
                : MediaStore.Files.getContentUri(volumeName);
        Cursor cursor = null;
        try {
            // _data is matched against the absolute path, since encodePath followed by Uri.decode
            // gives that form; the first matching row's _ID is appended to the table Uri.
            cursor = context.getContentResolver().query(contentUri, new String[]{BaseColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{Uri.decode(encodePath(path))}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(contentUri, cursor.getLong(0));
            }
        } catch (Exception e) {
            // no media row
        } finally {
            closeQuietly(cursor);
        }
        return null;
    }

    /** Drops the media rows for a path. True when a row was removed. */
    public static boolean removeFromMediaStore(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            // The Files table covers every media type, so one delete drops the row whatever kind
            // of file it is.
            return context.getContentResolver().delete(MediaStore.Files.getContentUri(volumeName),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{Uri.decode(encodePath(path))}) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The root of the storage volume holding the path: the primary external storage, or
     * /storage/NAME for another volume. Null when neither holds it.
     */
    public static String getStorageRoot(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        final String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Comparing against primary plus a separator keeps "/storage/emulated/01" from matching
        // the root "/storage/emulated/0".
        if (path.equals(primary) || path.startsWith(primary + File.separator)) {
            return primary;
        }
        final String storage = File.separator + "storage" + File.separator;
        // The first segment under /storage is taken as the volume:
        // "/storage/ABCD-1234/Music/a.mp3" gives "/storage/ABCD-1234". "emulated" and "self" are
        // not volumes, so "/storage/emulated/1/x" gives null.
        if (path.startsWith(storage)) {
            final int end = path.indexOf(File.separatorChar, storage.length());
            final String volume = end < 0 ? path.substring(storage.length()) : path.substring(storage.length(), end);
            if (volume.length() > 0 && !"emulated".equals(volume) && !"self".equals(volume)) {
                return storage + volume;
            }
        }
        return null;
    }

    /** The user-visible name of the volume whose root is the path, or null. */
    public static String getVolumeLabel(Context context, String path) {
        // StorageManager.getStorageVolume(File) exists from API 24 (N) on, hence the version
        // check.
        if (context == null || TextUtils.isEmpty(path) || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return null;
        }
        try {
            final StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            final StorageVolume volume = storageManager.getStorageVolume(new File(path));
            if (volume == null) {
                return null;
            }
            // StorageVolume's getPath is called by reflection; the label is returned only when the
            // path is the volume's root itself, not a folder on it.
            final String root = (String) StorageVolume.class.getMethod("getPath").invoke(volume);
            if (root != null && new File(root).equals(new File(path))) {
                return volume.getDescription(context);
            }
        } catch (Exception e) {
            // no label
        }
        return null;
    }

    /**
     * The root of the removable volume (the folder above Android/data in the app's secondary
     * external files dirs) that holds the path, or null.
     */
    @TargetApi(19)
    private static String findSdCardRoot(Context context, String path) {
        if (context == null || path == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return null;
        }
        // Index 0 of getExternalFilesDirs is the primary storage, so the loop starts at 1; entries
        // can be null for volumes that are not mounted.
        final File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] == null) {
                continue;
            }
            final String dir = dirs[i].getAbsolutePath();
            // The root is everything before /Android/data:
            // "/storage/ABCD-1234/Android/data/x/files" gives "/storage/ABCD-1234". index <= 0
            // skips a dir that has no such part or nothing before it.
            final int index = dir.lastIndexOf(File.separator + "Android" + File.separator + "data");
            if (index <= 0) {
                continue;
            }
            final String root = dir.substring(0, index);
            // A path equal to the root itself also matches.
            if (path.equals(root) || path.startsWith(root + File.separator)) {
                return root;
            }
        }
        return null;
    }
}
