/*
 * Static helpers that pass a tag and message straight to android.util.Log; log, debug and d all
 * write at debug level.
 */
package log;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into the text null before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
