/*
 * Wraps each Task in a Runnable on one shared executor. The Runnable calls doInBackground and
 * hands any Throwable, Errors included, to onError on that same background thread.
 */
package tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs tasks on a small pool of background threads. A task that throws is handed its error.
 */
public final class TaskRunner {

    /**
     * A cached pool creates threads as needed and reuses idle ones, with no upper bound. Daemon
     * threads do not keep the JVM alive, and every thread is named "TaskRunner".
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "TaskRunner");
            thread.setDaemon(true);
            return thread;
        }
    });

    private TaskRunner() {
    }

    public static void execute(final Task task) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.doInBackground();
                } catch (Throwable t) {
                    // onError runs on the pool thread too, so it must post to MainThread itself
                    // for UI work. A Throwable it throws escapes to the executor.
                    task.onError(t);
                }
            }
        });
    }

    public abstract static class Task {
        public abstract void doInBackground();

        public abstract void onError(Throwable t);
    }
}
