/*
 * Base type for parcelable media entries, holding name, path, extension, size and durations. It
 * writes and reads its six fields in a fixed order. Subclasses call super first on both sides and
 * append their own fields after.
 */
package app.media2;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class MediaItem implements Parcelable {

    private String name;
    private long duration;
    private long fileSize;
    private String path;
    private String extension;
    private String durationText;

    public MediaItem() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeLong(this.duration);
        dest.writeLong(this.fileSize);
        dest.writeString(this.path);
        dest.writeString(this.extension);
        dest.writeString(this.durationText);
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Null and the literal text "null", in any letter case, are both stored as an empty string, so
     * this setter never stores null.
     */
    public void setExtension(String extension) {
        if (extension == null || extension.equalsIgnoreCase("null")) {
            extension = "";
        }

        this.extension = extension;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getName() {
        return name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Applies the same normalization as setExtension: null or "null" becomes empty.
     */
    public void setDurationText(String durationText) {
        if (durationText == null || durationText.equalsIgnoreCase("null")) {
            durationText = "";
        }
        this.durationText = durationText;
    }

    /**
     * Must read in exactly the order writeToParcel writes, since Parcel values carry no field
     * names.
     */
    protected MediaItem(Parcel in) {
        this.name = in.readString();
        this.duration = in.readLong();
        this.fileSize = in.readLong();
        this.path = in.readString();
        this.extension = in.readString();
        this.durationText = in.readString();
    }

}
