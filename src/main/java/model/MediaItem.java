/*
 * Plain holder of one media store row. The constructor sets the id, path, duration in ms and
 * bucket id, and getPath returns the path field unchanged.
 */
package model;

/**
 * One media store row: its id, file path, duration in milliseconds and bucket.
 */
public class MediaItem {

    public long id;
    public String path;
    public long duration;
    public long bucketId;

    public MediaItem(long id, String path, long duration, long bucketId) {
        this.id = id;
        this.path = path;
        this.duration = duration;
        this.bucketId = bucketId;
    }

    public String getPath() {
        return path;
    }
}
