/*
 * Stands in for the native crash handler until it exists. The constructor registers
 * onNativeAvailable with the deferred provider, and that callback is the only place the
 * AtomicReference gets filled. Queries read the reference and return empty answers until then. log
 * and openSession are instead handed to the provider as callbacks that forward to the real
 * handler.
 */
package app.crash;

import inject.DeferredProvider;
import inject.DeferredValue;

import session.SessionInfo;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

// Forwards calls to the native crash handler once it becomes available.
public final class DeferredNativeCrashHandler implements NativeCrashHandler {

    /**
     * Shared source whose getters all return null, given out while no handler is set.
     */
    private static final CrashFileSource NO_FILES = new NoOpFileSource();
    private final DeferredProvider<NativeCrashHandler> deferredHandler;
    /**
     * Null until onNativeAvailable stores the handler; each query reads it once into a local so
     * the null check and the call see the same value.
     */
    private final AtomicReference<NativeCrashHandler> handler = new AtomicReference<>(null);

    public DeferredNativeCrashHandler(DeferredProvider<NativeCrashHandler> deferredHandler) {
        this.deferredHandler = deferredHandler;

        deferredHandler.whenAvailable(this::onNativeAvailable);
    }

    private static void forwardLog(String msg, DeferredValue<NativeCrashHandler> handler) {
        handler.get().log(msg);
    }

    private void onNativeAvailable(DeferredValue<NativeCrashHandler> handler) {
        CrashLogger.getInstance().debug("Crashlytics native component now available.");
        this.handler.set(handler.get());
    }

    private static void forwardOpenSession(
            String sessionId,
            String generator,
            long time,
            SessionInfo info,
            DeferredValue<NativeCrashHandler> handler) {
        handler.get().openSession(sessionId, generator, time, info);
    }

    @Override
    public CrashFileSource getFilesForSession(String sessionId) {
        NativeCrashHandler tmpHandler = handler.get();
        // Before the handler is set, callers get NO_FILES, so each file getter returns null rather
        // than throwing.
        return tmpHandler == null ? NO_FILES : tmpHandler.getFilesForSession(sessionId);
    }

    @Override
    public boolean hasCrashDataFor(String sessionId) {
        NativeCrashHandler tmpHandler = handler.get();
        // False while unset, otherwise the real handler's answer; isAvailable below follows the
        // same rule.
        return tmpHandler != null && tmpHandler.hasCrashDataFor(sessionId);
    }

    @Override
    public void log(String msg) {
        // Unlike the queries, this does not check the reference; the message reaches the handler
        // only when the provider runs this callback.
        deferredHandler.whenAvailable((deferred) -> forwardLog(msg, deferred));
    }

    @Override
    public void openSession(
            String sessionId,
            String generator,
            long time,
            SessionInfo info) {
        CrashLogger.getInstance().verbose("Deferring native open session: " + sessionId);
        // The arguments are captured in the lambda, so the session opens on the real handler with
        // these values once the provider invokes it.
        deferredHandler.whenAvailable((deferred) -> forwardOpenSession(sessionId, generator, time, info, deferred));
    }

    @Override
    public boolean isAvailable() {
        NativeCrashHandler tmpHandler = handler.get();
        return tmpHandler != null && tmpHandler.isAvailable();
    }

    // Used while the native component is not yet available.
    private static final class NoOpFileSource implements CrashFileSource {

        @Override
        public File getMetadataFile() {
            return null;
        }

        @Override
        public File getBinaryImagesFile() {
            return null;
        }

        @Override
        public File getSessionFile() {
            return null;
        }

        @Override
        public File getAppFile() {
            return null;
        }

        @Override
        public File getDeviceFile() {
            return null;
        }

        @Override
        public File getMinidumpFile() {
            return null;
        }

    }
}
