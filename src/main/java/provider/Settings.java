package provider;

/** The settings that a SyncResult keeps. */
public interface Settings {
}
