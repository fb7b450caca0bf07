/*
 * Holds the state of one FFmpeg conversion job (its command, display name, status, progress
 * counters and media type) so it can be passed between components as a Parcel or copied.
 */
package app.media2;

import android.os.Parcel;
import android.os.Parcelable;

public class ConversionTask implements Parcelable {


    public Status status;
    public int duration;

    public int elapsed;
    public String id;

    public FfmpegCommand command;
    public String name;
    public int mediaType;


    public ConversionTask() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.command, flags);
        dest.writeString(this.name);
        dest.writeInt(this.duration);
        dest.writeInt(this.elapsed);
        dest.writeString(this.id);
        // Status travels as its enum ordinal, with -1 for null, so reordering or inserting Status
        // constants changes what already-parceled values decode to.
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
        dest.writeInt(this.mediaType);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    protected ConversionTask(Parcel in) {
        this.command = in.readParcelable(FfmpegCommand.class.getClassLoader());
        this.name = in.readString();
        this.duration = in.readInt();
        this.elapsed = in.readInt();
        this.id = in.readString();
        int tmpStatus = in.readInt();
        // A value of -1 restores null. Any other value indexes Status.values(), and an
        // out-of-range value throws ArrayIndexOutOfBoundsException.
        this.status = tmpStatus == -1 ? null : Status.values()[tmpStatus];
        this.mediaType = in.readInt();
    }

    public static final Creator<ConversionTask> CREATOR = new Creator<ConversionTask>() {
        @Override
        public ConversionTask createFromParcel(Parcel source) {
            return new ConversionTask(source);
        }

        @Override
        public ConversionTask[] newArray(int size) {
            return new ConversionTask[size];
        }
    };


    /**
     * Makes a shallow copy: the new task shares the same FfmpegCommand object, so changing that
     * command's argument list affects both tasks. Returns null for null input.
     */
    public static ConversionTask copyOf(ConversionTask other) {

        if (other == null) {
            return null;
        }

        ConversionTask task = new ConversionTask();
        task.status = other.status;

        task.duration = other.duration;
        task.elapsed = other.elapsed;
        task.id = other.id;

        task.command = other.command;
        task.name = other.name;

        task.mediaType = other.mediaType;

        return task;

    }

    public enum Status {
        SUCCESS, FAIL, NO_LEFT_SPACE_ERROR, CANCEL, RUNNING, PENDING, DELETED
    }
}
