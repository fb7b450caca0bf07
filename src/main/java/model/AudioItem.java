/*
 * Holds the extra values one audio row needs on top of FileItem's path, name and duration. All
 * fields are public, unchecked and set directly by whoever fills the row.
 */
package model;

/**
 * An audio file of the output folder, as OutAudioAdapter shows it.
 */
public class AudioItem extends FileItem {

    /** File name without its extension, shown as the row's title. */
    public String title;

    /** Last modification time in ms, shown as the row's date. */
    public long dateModified;

    /** Length in bytes. */
    public long size;

    public String mimeType;

    /** Extension without the dot, e.g. "mp3". */
    public String extension;

    /** Whether the row is part of the multi-selection. */
    public boolean isSelected;
}
