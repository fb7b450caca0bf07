/*
 * Caches one loaded result and reloads it in the background whenever the watched files change.
 * Starting the loader delivers any cached result, starts a recursive file watcher over the given
 * files and forces a load if there is no result yet or a change was flagged. The watcher's
 * callbacks post onContentChanged to the main thread, where the loader framework turns it into a
 * new load while started. Stopping or resetting cancels the running load, drops the cached result
 * and stops the watcher.
 */
package app.filecache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.loader.content.AsyncTaskLoader;

import java.io.File;

public abstract class FileWatchLoader<T> extends AsyncTaskLoader<T> {

    private final File[] files;
    private      T              data;
    private FileWatcher watcher;
    /**
     * Bound to the main looper so change callbacks, which arrive on the file observer's own
     * thread, run onContentChanged on the main thread.
     */
    private Handler     handler = new Handler(Looper.getMainLooper());

    public FileWatchLoader(Context context, File[] files) {
        super(context);
        this.files = files;
    }

    private void releaseData() {
        data = null;

        if (watcher != null) {
            watcher.stopWatching();
            watcher = null;
        }
    }

    protected File[] getFiles() {
        return files;
    }

    @Override
    public void onCanceled(T data) {
        // The canceled result was never cached; the delivered data and the watcher stay.
        super.onCanceled(data);
    }

    @Override
    protected void onReset() {
        cancelLoad();
        // A loader that is restarted or destroyed while started gets no stop, so the watcher
        // ends here too.
        releaseData();
    }

    @Override
    protected void onStartLoading() {
        try {
            if (data != null) {
                deliverResult(data);
            }

            // Stopping sets the watcher to null through releaseData, so each start after a stop
            // builds a new watcher.
            if (watcher == null) {
                watcher = new FileWatcher();
            }

            watcher.startWatching();

            // takeContentChanged also clears the flag, so a change recorded while stopped triggers
            // one reload here.
            if (takeContentChanged() || data == null) {
                forceLoad();
            }
        } catch (IllegalStateException ex) {
            // Ignored: loading is simply not started.
        }
    }

    @Override
    protected void onStopLoading() {
        onReset();
    }

    @Override
    public void deliverResult(T data) {
        // A result that finishes after reset is discarded rather than cached.
        if (isReset()) {
            releaseData();
            return;
        }

        // The new result replaces the cached one; the watcher keeps running so later changes
        // reload again.
        this.data = data;

        if (isStarted())
            super.deliverResult(data);
    }

    private class FileWatcher extends RecursiveFileObserver {

        private final Listener changeListener = new Listener() {
            @Override
            public void onFileEvent(int event, File file) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onContentChanged();
                    }
                });
            }
        };

        private FileWatcher() {
            super(FileWatchLoader.this.files);

            Handler handler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message message) {
                    if (message.what == 1)
                        onContentChanged();
                }
            };

            setListener(changeListener);
        }
    }
}
