package app.media;

import document.SafDocument;
import util.FileHelper;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;

public final class FileUtils {

    private static final String PRIMARY_VOLUME_NAME = "primary";

    /**
     * Returns false on null arguments, on any exception, or when no write route applies on
     * versions before KitKat.
     */
    public static boolean copyFile(Context context, File sourceFile, File destinationFile) {
        if (sourceFile == null || destinationFile == null) {
            return false;
        }
        FileInputStream in = null;
        OutputStream out = null;
        FileChannel source = null;
        FileChannel destination = null;
        try {
            in = new FileInputStream(sourceFile);
            // Write routes are tried in order: plain file stream, then the granted SAF tree on API
            // 21+, then the content resolver on a file Uri on API 19 only.
            final boolean isWritable = isDirectlyWritable(destinationFile);
            if  (isWritable) {
                out = new FileOutputStream(destinationFile);
                source = in.getChannel();
                destination = ((FileOutputStream) out).getChannel();
                // Copies the whole source from position 0 in a single transferTo call.
                source.transferTo(0, source.size(), destination);
            } else if (isLollipopOrLater()) { // SDK 21 and above
                // Creates missing parent folders and the file itself inside the granted tree.
                final SafDocument df = getDocumentFile(context, destinationFile, false, true);
                if (df != null) {
                    final ContentResolver resolver = context.getContentResolver();
                    final Uri docUri = df.getUri();
                    out = resolver.openOutputStream(docUri);
                    if (out != null) {
                        FileHelper.copy(in, out);
                    }
                }
            } else if (isKitKat()) {
                final Uri uri = Uri.fromFile(new File(destinationFile
                        .getAbsolutePath()));
                if (uri != null) {
                    final ContentResolver resolver = context.getContentResolver();
                    out = resolver.openOutputStream(uri);
                    if (out != null) {
                        FileHelper.copy(in, out);
                    }
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            FileHelper.closeQuietly(in);
            FileHelper.closeQuietly(out);
            FileHelper.closeQuietly(source);
            FileHelper.closeQuietly(destination);
        }
        return true;
    }

    /**
     * Check for write permissions on given {@code treeUri}
     *
     * @return true if you can write to SD card on given {@code treeUri}
     */
    public static boolean canWriteToTree(Context context, String strTreeUri) {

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
        // Probes write access by creating TMPFILE0, TMPFILE1 and so on. It takes the first free
        // name, writes three bytes, then deletes the file.
        boolean found = false;
        SafDocument tree = SafDocument.fromTreeUri(context, treeUri);
        int i = 0;
        while (!found) {
            try {
                String tmpFileName = "TMPFILE" + i;
                SafDocument tmpFile = tree.findFile(tmpFileName);
                if (tmpFile == null) {
                    tmpFile = tree.createFile("text/plain", tmpFileName);
                    if (tmpFile != null) {
                        ContentResolver resolver = context.getContentResolver();
                        Uri docUri = tmpFile.getUri();
                        OutputStream out = resolver.openOutputStream(docUri);
                        if (out != null) {
                            out.write("...".getBytes());
                            out.close();
                        }
                    } else {
                        // A failed create means the tree is not writable.
                        return false;
                    }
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

    public static boolean moveFile(Context context, File sourceFile, File targetFile) {
        // Rename works only within one filesystem. Otherwise the file is copied and the source is
        // deleted; a failed delete leaves both copies and returns false.
        boolean renamed = sourceFile.renameTo(targetFile);
        if (!renamed) {
            renamed = copyFile(context, sourceFile, targetFile);
            if (renamed) {
                renamed = deleteFile(context, sourceFile);
            }
        }
        return renamed;
    }

    @TargetApi(21)
    private static String getTreeRelativePath(Uri treeUri) {
        // Tree document ids have the form volume:path, so "primary:Music/Out" gives "Music/Out".
        // An id with no path part gives the separator.
        final String docId = DocumentsContract.getTreeDocumentId(treeUri);
        final String[] split = docId.split(":");
        String relPath = File.separator;
        if ((split.length >= 2) && (split[1] != null)) {
            relPath = split[1];
        }
        return relPath;
    }

    public static boolean isKitKat() {
        // True for API 19 only, not for later versions.
        return (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT);
    }

    public static String getTreeUri(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("tree_uri", null);
    }

    @TargetApi(21)
    private static String getTreeVolumeId(Uri treeUri) {
        // Returns the text before the first colon, which is the volume id.
        final String docId = DocumentsContract.getTreeDocumentId(treeUri);
        final String[] split = docId.split(":");
        if (split.length > 0) {
            return split[0];
        } else {
            return null;
        }
    }

    private static String getVolumePath(Context context, String volumeId) {
        // Volumes are read through reflection on StorageVolume. Any reflective failure, or no
        // matching volume, yields null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return null;
        try {
            final StorageManager mStorageManager =
                    (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

            final Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");

            final Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList");
            final Method getUuid = storageVolumeClazz.getMethod("getUuid");
            final Method getPath = storageVolumeClazz.getMethod("getPath");
            final Method isPrimary = storageVolumeClazz.getMethod("isPrimary");
            final Object result = getVolumeList.invoke(mStorageManager);

            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                final Object storageVolumeElement = Array.get(result, i);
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
    private static SafDocument getDocumentFile(Context context, File file, boolean isDirectory, boolean createDirectories) {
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
            fullPath = file.getCanonicalPath();
        } catch (IOException e) {
            return null;
        }
        String baseFolder = getTreePath(context, treeUri);
        // The tree's path is used only when the file lies under it; otherwise the SD card root
        // found for the file is used.
        if (baseFolder == null || !fullPath.startsWith(baseFolder)) {
            baseFolder = null;
        }
        if (baseFolder == null) {
            baseFolder = getSdCardFolder(context, file);
        }
        if (baseFolder == null) {
            return null;
        }
        // Adding 1 skips the separator after the base folder. Base "/storage/X" and file
        // "/storage/X/a/b.mp3" give "a/b.mp3".
        String relativePath = fullPath.substring(baseFolder.length() + 1);
        SafDocument document = SafDocument.fromTreeUri(context, treeUri);
        if (document == null) {
            return null;
        }
        // Walks one segment at a time. Missing intermediate folders are created only when
        // createDirectories is set, and the last segment becomes a folder or a file per
        // isDirectory.
        String[] parts = relativePath.split("\\/");
        for (int i = 0; i < parts.length; i++) {
            // Catches a null from a failed create in the previous step.
            if (document == null) {
                return null;
            }
            SafDocument nextDocument = document.findFile(parts[i]);
            if (nextDocument == null) {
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

    public static void scanFile(Context context, String path) {
        // Any exception from scanning is swallowed.
        try {
            scanMediaFile(context, path);
        } catch (Exception ex) {
            // don't care
        }
    }

    /**
     * Joins the volume path and tree-relative path with exactly one separator, trimming trailing
     * ones. "/storage/X/" and "Music/" give "/storage/X/Music".
     */
    private static String getTreePath(Context context, Uri treeUri) {
        if (treeUri == null) {
            return null;
        }
        final String volumeId = getTreeVolumeId(treeUri);
        final String volumePath = getVolumePath(context, volumeId);
        if (volumePath == null) {
            // An unresolved volume yields the root separator, which every absolute path starts
            // with.
            return File.separator;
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
        return FileHelper.isWritable(file);
    }

    public static boolean deleteFile(Context context, File file) {
        // A direct delete is tried first. On API 21+ the result is true if the file is already
        // gone or the SAF document deletes.
        FileHelper.delete(file.getAbsolutePath());
        if (isLollipopOrLater()) {
            final SafDocument document = getDocumentFile(context, file, false, true);
            return !file.exists() || (document != null && document.delete());
        }
        if (isKitKat()) {
            // On KitKat the MediaStore entry is also removed.
            FileHelper.removeFromMediaStore(context, file.getAbsolutePath());
        }
        return !file.exists();
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    private static void scanMediaFile(Context context, String path) {
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Existing files are scanned; a missing file has its MediaStore entry removed instead.
            if (file.exists()) {
                MediaScannerConnection.scanFile(context,
                        new String[]{path}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {

                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
            } else {
                FileHelper.removeFromMediaStore(context, path);
            }
        } else {
            // Before KitKat, the app rebroadcasts MEDIA_MOUNTED for the mount point, or for
            // external storage when no mount point is found.
            final String mountPoint = FileHelper.getMountPoint(path);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.fromFile(
                            !TextUtils.isEmpty(mountPoint) ?
                            new File(mountPoint) :
                            Environment.getExternalStorageDirectory()
                    )
            ));
        }
    }

    @TargetApi(19)
    public static boolean isOnExtSdCard(Context context, File folder) {
        final String sdcardFolder = getSdCardFolder(context, folder);
        // True whenever an SD card root containing the folder is found.
        return sdcardFolder != null ;
    }

    @TargetApi(19)
    public static String getSdCardFolder(Context context, File folder) {
        return FileHelper.findSdCardRoot(context, folder.getAbsolutePath());
    }
}
