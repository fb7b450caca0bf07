package app.util;

import android.os.Looper;

public final class MainThreads {
    /**
     * Returns whether the calling thread is the main thread.
     */
    public static boolean isMainThread() {
        // A thread without a Looper gets null from myLooper, so this returns false.
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
