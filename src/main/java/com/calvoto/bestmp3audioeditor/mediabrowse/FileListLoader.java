/*
 * Builds the entry list for one folder in a loader's background load. Watching and caching come
 * from FolderListLoader; only the listing and the filter are replaced here. Non-hidden folders are
 * always kept so the user can go deeper, while files must pass accepts.
 */
package com.calvoto.bestmp3audioeditor.mediabrowse;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.media.FileUtils;

import com.calvoto.bestmp3audioeditor.folderchooser.FolderListLoader;

/**
 * Lists one folder: its sub-folders and the files of the wanted kind (the given extensions, or
 * audio or video files when none are given). Hidden entries are left out. The folder is watched
 * and the result cached as FolderListLoader does.
 */
class FileListLoader extends FolderListLoader {

    private final String path;
    private final BrowseMediaActivity.MediaType mediaType;
    private final String[] extensions;

    FileListLoader(Context context, String path, BrowseMediaActivity.MediaType mediaType, String[] extensions) {
        super(context, path);
        this.path = path;
        this.mediaType = mediaType;
        this.extensions = extensions;
    }

    @Override
    public List<File> loadInBackground() {
        List<File> result = new ArrayList<>();
        File[] children = new File(path).listFiles();
        // listFiles gives null when the path is not a folder or cannot be read; the result is then
        // empty.
        if (children == null) return result;
        for (File child : children) {
            // Names that start with a dot are skipped, for folders and files alike.
            if (child.getName().startsWith(".")) continue;
            if (child.isDirectory() || (child.isFile() && accepts(child.getAbsolutePath()))) {
                result.add(child);
            }
        }
        return result;
    }

    private boolean accepts(String filePath) {
        // Given extensions replace the media-type test. A missing dot is added and both sides are
        // lower-cased, so mp3 and .MP3 both match an extension of .mp3.
        if (extensions != null && extensions.length > 0) {
            String extension = FileUtils.getExtension(filePath).toLowerCase(Locale.US);
            for (String wanted : extensions) {
                String normalized = wanted.startsWith(".") ? wanted : "." + wanted;
                if (normalized.toLowerCase(Locale.US).equals(extension)) return true;
            }
            return false;
        }
        // With no extensions given, the media type chooses which FileUtils test applies.
        return mediaType == BrowseMediaActivity.MediaType.VIDEO
                ? FileUtils.isVideoFile(filePath) : FileUtils.isAudioFile(filePath);
    }
}
