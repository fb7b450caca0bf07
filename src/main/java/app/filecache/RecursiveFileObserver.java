/*
 * Watches a set of directories and every folder beneath them, using one FileObserver per folder,
 * and reports each event to a single listener as an event code and a File. startWatching walks the
 * tree and registers a sub-observer for each folder it finds. When a sub-observer sees a folder
 * created inside its own, it registers that folder too, and when its own folder is deleted it
 * unregisters itself. The map of sub-observers is used from the caller's thread and from the
 * observer threads, so every change to it holds its lock.
 */
package app.filecache;

import android.os.FileObserver;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class RecursiveFileObserver extends FileObserver {

    public interface Listener {
        void onFileEvent( int event, File file );
    }

    private String paths[];
    private int mask;
    private Listener listener;

    private static String[] toPaths( File files[] ) {
        String paths[] = new String[files.length];

        for( int i = 0, l = files.length; i < l; i++ )
            paths[i] = files[i].getPath();

        return paths;
    }

    /**
     * Watches for changes only: reading a file (opening, accessing, closing unwritten) is no change,
     * so a listener that reads the files it is told of is not called again by its own reads.
     */
    public RecursiveFileObserver( File files[] ) {
        this( toPaths(files), FileObserver.CREATE | FileObserver.DELETE | FileObserver.CLOSE_WRITE
                | FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.DELETE_SELF | FileObserver.MOVE_SELF );
    }

    /**
     * Keyed by path, with at most one observer per key, because startWatchingPath stops and
     * replaces any existing entry.
     */
    private final Map<String,FileObserver> observers = new HashMap<String,FileObserver>();

    private void startWatchingPath(String path) {
        synchronized( observers ) {
            FileObserver observer = observers.remove(path);
            if( observer != null ) {
                observer.stopWatching();
            }

            observer = new SubObserver(path, mask);
            observer.startWatching();
            observers.put(path, observer);
        }
    }

    private void stopWatchingPath(String path) {
        synchronized( observers ) {
            FileObserver observer = observers.remove(path);
            if( observer != null ) {
                observer.stopWatching();
            }
        }
    }

    /**
     * Plain files never get a sub-observer; their events arrive through the observer of the folder
     * that holds them.
     */
    private boolean isWatchable( File file ) {
        return file.isDirectory()
                && !file.getName().equals(".")
                && !file.getName().equals("..");
    }

    private void notifyListener( int event, File file ) {
        if( listener != null ) {
            // Masking with ALL_EVENTS strips flag bits outside the event range, so listeners can
            // compare the code against single constants such as CREATE.
            listener.onFileEvent(event & FileObserver.ALL_EVENTS, file);
        }
    }

    private class SubObserver extends FileObserver {

        private String path;

        public SubObserver(String path, int mask) {
            super( path, mask );

            this.path = path;
        }

        @Override
        public void onEvent(int event, String path) {
            File file;
            // A null name means the event concerns the watched folder itself, as with DELETE_SELF.
            if (path == null) {
                file = new File(this.path);
            } else {
                file = new File(this.path, path);
            }

            switch (event & FileObserver.ALL_EVENTS) {
                // A new folder is registered at once so events inside it are caught from then on.
                case FileObserver.CREATE:
                    if( isWatchable(file) ) {
                        startWatchingPath(file.getAbsolutePath());
                    }
                    break;

                // The watched folder itself is gone, so its observer is removed from the map and
                // stopped.
                case FileObserver.DELETE_SELF:
                    stopWatchingPath(this.path);
                    break;
            }

            notifyListener(event, file);
        }
    }

    @Override
    public void onEvent( int event, String path ) {
        File file;

        if( path == null ) {
            file = new File(paths[0]);
        } else {
            file = new File(path);
        }

        notifyListener(event, file);
    }

    public RecursiveFileObserver( String parents[], int mask ) {
        // parents needs at least one entry, since the first is passed to the base observer. CREATE
        // and DELETE_SELF are always added to the mask because the sub-observers rely on them to
        // follow the tree, and those events are then forwarded to the listener even if the caller
        // left them out.
        super( parents[0], mask );
        this.paths = parents;
        this.mask = mask | FileObserver.CREATE | FileObserver.DELETE_SELF;
    }

    @Override
    public void startWatching() {
        // An explicit stack gives a depth-first walk without recursion, so a deep tree cannot
        // overflow the call stack.
        Stack<String> stack = new Stack<String>();

        for( String path : paths ) {
            if( isWatchable(new File(path) ) ) {
                stack.push(path);
            }
        }

        while( !stack.empty() ) {
            String parent = stack.pop();
            startWatchingPath( parent );

            // Folders already inside are watched too, down to the deepest level.
            File children[] = new File(parent).listFiles();
            // listFiles returns null when the folder cannot be read or no longer exists, and then
            // its subtree is skipped.
            if( children != null ) {
                for( File child : children ) {
                    if( isWatchable(child) ) {
                        stack.push(child.getPath());
                    }
                }
            }
        }
    }

    @Override
    public void stopWatching() {
        // Only sub-observers are stopped and forgotten; a later startWatching rebuilds them from
        // the starting paths.
        synchronized( observers ) {
            for( FileObserver observer : observers.values() ) {
                observer.stopWatching();
            }
            observers.clear();
        }
    }

    public void setListener( Listener listener ) {
        this.listener = listener;
    }
}
