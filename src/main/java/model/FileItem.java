package model;

/**
 * A file shown in a list, with the values ComparatorFactory sorts on.
 */
public class FileItem {

    /** Absolute path of the file. */
    public String path;

    /** File name with its extension; the name sort compares it. */
    public String name;

    /** Play length in ms; the duration sort compares it. */
    public long duration;
}
