package session;

/** The session details that NativeCrashHandler.openSession passes through. */
public interface SessionInfo {
}
