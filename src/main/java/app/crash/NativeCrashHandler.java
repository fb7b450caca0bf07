/*
 * Operations a native crash component offers: opening sessions, logging messages and reporting
 * per-session crash files.
 */
package app.crash;

import session.SessionInfo;

public interface NativeCrashHandler {

    void openSession(String sessionId, String generator, long time, SessionInfo info);

    boolean hasCrashDataFor(String sessionId);

    CrashFileSource getFilesForSession(String sessionId);

    boolean isAvailable();

    void log(String msg);
}
