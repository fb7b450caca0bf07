package com.calvoto.bestmp3audioeditor.folderchooser;

import app.media.FileUtils;

import android.content.Context;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;

import androidx.loader.content.AsyncTaskLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A loader which returns a list of files for a given path. A {@link
 * android.os.FileObserver} is used to watch for changes to the directory.
 */
public class FolderListLoader extends AsyncTaskLoader<List<File>> {
  /**
   * The path to load the files list from. Must be a directory.
   */
  private String path;

  /**
   * Last delivered result. It is redelivered on restart and replaced by each new load.
   */
  private List<File> cachedFiles;

  private FileObserver fileObserver;

  /**
   * FileObserver reports events on its own thread, so onContentChanged is posted to the main
   * thread.
   */
  private Handler handler = new Handler(Looper.getMainLooper());

  /**
   * Constructs a new {@link FolderListLoader} with the given path
   *  to load the files list from.
   *
   * @param context The context of the caller
   * @param path    A path of a directory to load
   */
  public FolderListLoader(Context context, String path) {
    super(context);
    this.path = path;
  }

  /**
   * Stops watching the directory for changes. The watch belongs to the loader, not to one result:
   * it ends with the reset (the cached list released there, or a result arriving after it), while
   * a replaced or canceled result leaves it running so later changes still reload.
   *
   * @param files The list of files being released
   */
  private void stopObserving(List<File> files) {
    if (fileObserver != null && (files == cachedFiles || isReset())) {
      fileObserver.stopWatching();
      fileObserver = null;
    }
  }

  @Override
  public List<File> loadInBackground() {
    List<File> files = new ArrayList<>();

    // listFiles returns null when the path is not a readable directory. An empty list is then
    // delivered.
    File[] contents = new File(path).listFiles(FileUtils.FOLDER_FILTER);

    if (contents != null) {
      Arrays.sort(contents, FileUtils.FILE_COMPARATOR);
      List<File> list = Arrays.asList(contents);
      files.addAll(list);
    }

    return files;
  }

  @Override
  protected void onStopLoading() {
    cancelLoad();
  }

  @Override
  public void deliverResult(List<File> files) {
    // A result that arrives after reset is dropped and not cached.
    if (isReset()) {
      // An async query came in while the loader is reset
      stopObserving(files);
      return;
    }

    List<File> oldFiles = cachedFiles;
    cachedFiles = files;

    if (isStarted()) {
      super.deliverResult(files);
    }

    // At this point we can release the resources associated with 'oldFiles'
    // if needed; now that the new result has been delivered we know that it
    // is no longer in use
    if (oldFiles != null && oldFiles != files) {
      stopObserving(oldFiles);
    }
  }

  @Override
  protected void onStartLoading() {
    if (cachedFiles != null) {
      // If there's an existing result, deliver it immediately
      deliverResult(cachedFiles);
    }

    // Created once per loader. The path is fixed at construction, so another directory needs a new
    // loader.
    if (fileObserver == null) {
      // DELETE_SELF and MOVE_SELF also report removal or renaming of the watched directory itself.
      fileObserver = new FileObserver(path, FileObserver.CREATE | FileObserver.DELETE | FileObserver.MODIFY | FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.DELETE_SELF | FileObserver.MOVE_SELF) {
        @Override
        public void onEvent(int event, String relativePath) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              onContentChanged();
            }
          });
        }
      };
    }

    fileObserver.startWatching();

    // A change seen while stopped, or a missing cache, forces a fresh load on start.
    if (takeContentChanged() || cachedFiles == null) {
      // If the data has changed since the last time it was loaded
      // or is not currently available, start a load.
      forceLoad();
    }
  }

  @Override
  public void onCanceled(List<File> files) {
    super.onCanceled(files);

    // Release the resources associated with the canceled result
    stopObserving(files);
  }

  @Override
  protected void onReset() {
    // Ensure the loader is stopped
    onStopLoading();

    // release the observer and any loaded data
    if (cachedFiles != null) {
      // Stops the directory watch as well, so no events follow a reset.
      stopObserving(cachedFiles);
      cachedFiles = null;
    }
  }
}
