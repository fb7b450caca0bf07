/*
 * Builds an audio media item from a MediaProbe's raw strings and carries it across Android
 * Parcels. create instantiates the requested subclass reflectively, copies the probe's path,
 * duration and text fields, and turns bitrate, sample rate and channel count into ints through the
 * setters. The parcel format is the MediaItem fields first, then codec, bitrate, channel count and
 * sample rate. The Parcel constructor must read them back in that same order.
 */
package app.media2;

import app.media.FileUtils;

import app.media.MediaStoreUtils;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;

import java.io.File;

public class AudioFile extends MediaItem {


    private int bitrate;
    private String codec;


    private int channelCount;
    private int sampleRate;


    public AudioFile() {
    }


    /**
     * Returns null when probe or clazz is null, or when clazz cannot be instantiated through an
     * accessible no-argument constructor, so callers must check the result.
     */
    public static <T extends AudioFile> T create(Context context, MediaProbe probe, Class<T> clazz) {

        if (probe == null || clazz == null) {
            return null;
        }
        T file;
        try {
            file = clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            return null;
        }

        file.setPath(probe.path);
        file.setName(MediaStoreUtils.getDisplayName(context, probe.path));
        file.setDuration(probe.durationMillis);

        file.setBitrate(probe.bitrate);
        file.setCodec(probe.codec);
        file.setDurationText(probe.durationText);
        file.setSampleRate(probe.sampleRate);
        file.setChannelCount(probe.channels);

        String extension = FileUtils.getExtension(probe.path);

        // strip the leading dot
        if (!TextUtils.isEmpty(extension) && extension.length() > 1) {
            // Example: ".mp3" becomes "mp3", while a one-character value is kept unchanged.
            extension = extension.substring(1);
        }

        file.setExtension(extension);

        // File.length() gives 0 when the path does not exist, so fileSize can be 0 while duration is
        // not.
        file.setFileSize(new File(probe.path).length());

        return file;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(this.codec);
        dest.writeInt(this.bitrate);
        dest.writeInt(this.channelCount);
        dest.writeInt(this.sampleRate);
    }

    /**
     * Accepts text like "128 kb/s". The unit is removed and the rest is parsed as a double and
     * truncated, so "128.7 kb/s" gives 128. Null or unparseable text gives 0.
     */
    public void setBitrate(String bitrate) {

        if (bitrate == null) {
            this.bitrate = 0;
        } else {
            try {
                this.bitrate = (int) Double.parseDouble(bitrate.replace("kb/s", "").trim());
            } catch (NumberFormatException e) {
                this.bitrate = 0;
            }
        }
    }


    public void setCodec(String codec) {
        if (codec == null || codec.equalsIgnoreCase("null")) {
            codec = "";
        }
        this.codec = codec;
    }

    /**
     * Only "mono", in any letter case, gives 1. Every other value, null included, gives 2.
     */
    public void setChannelCount(String value) {
        channelCount = "mono".equalsIgnoreCase(value) ? 1 : 2;
    }

    /**
     * Uses the same scheme as setBitrate with the "hz" suffix: "44100 hz" gives 44100, and null or
     * unparseable text gives 0.
     */
    public void setSampleRate(String value) {
        if (value == null) {
            sampleRate = 0;
        } else {
            try {
                sampleRate = (int) Double.parseDouble(value.replace("hz", "").trim());
            } catch (NumberFormatException e) {
                sampleRate = 0;
            }
        }
    }


    /**
     * Reads this class's fields in the order writeToParcel wrote them, after the base class has
     * consumed its own.
     */
    protected AudioFile(Parcel in) {
        super(in);

        this.codec = in.readString();
        this.bitrate = in.readInt();
        this.channelCount = in.readInt();
        this.sampleRate = in.readInt();
    }

    public static final Creator<AudioFile> CREATOR = new Creator<AudioFile>() {
        @Override
        public AudioFile createFromParcel(Parcel source) {
            return new AudioFile(source);
        }

        @Override
        public AudioFile[] newArray(int size) {
            return new AudioFile[size];
        }
    };
}
