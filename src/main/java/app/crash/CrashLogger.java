/*
 * Wraps android.util.Log with one fixed tag and a minimum level, so each message is written only
 * when that level or the platform's per-tag setting allows it.
 */
package app.crash;

import android.util.Log;

public class CrashLogger {

    static final CrashLogger DEFAULT = new CrashLogger("FirebaseCrashlytics");
    private final String tag;
    /**
     * Threshold compared against each message's priority; it starts at Log.INFO and nothing shown
     * changes it.
     */
    private int level;

    public CrashLogger(String tag) {
        this.tag = tag;
        this.level = Log.INFO;
    }

    private boolean isLoggable(int level) {
        // Either check is enough: with the default INFO (4), a DEBUG (3) message fails 4 <= 3 and
        // prints only if Log.isLoggable enables DEBUG for the tag.
        return this.level <= level || Log.isLoggable(tag, level);
    }

    public static CrashLogger getInstance() {
        return DEFAULT;
    }

    public void debug(String msg) {
        debug(msg, null);
    }

    public void debug(String msg, Throwable tr) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(tag, msg, tr);
        }
    }

    public void verbose(String msg) {
        verbose(msg, null);
    }

    public void verbose(String msg, Throwable tr) {
        if (isLoggable(Log.VERBOSE)) {
            Log.v(tag, msg, tr);
        }
    }

    public void info(String msg) {
        info(msg, null);
    }

    public void info(String msg, Throwable tr) {
        if (isLoggable(Log.INFO)) {
            Log.i(tag, msg, tr);
        }
    }

    public void warn(String msg) {
        warn(msg, null);
    }

    public void warn(String msg, Throwable tr) {
        if (isLoggable(Log.WARN)) {
            Log.w(tag, msg, tr);
        }
    }

    public void error(String msg) {
        error(msg, null);
    }

    public void error(String msg, Throwable tr) {
        if (isLoggable(Log.ERROR)) {
            Log.e(tag, msg, tr);
        }
    }
}
