package provider;

/** The handler that a SyncResult keeps. */
public interface Handler {
}
