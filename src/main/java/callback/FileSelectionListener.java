/*
 * Declares one callback that hands chosen file paths, as varargs, to a host.
 */
package callback;

/**
 * Implemented by the screens that host the song, album, artist and browse lists. True means the
 * picked paths were taken.
 */
public interface FileSelectionListener {
    boolean onFilesSelected(String... paths);
}
