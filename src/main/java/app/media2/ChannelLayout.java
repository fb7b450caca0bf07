/*
 * Describes an audio channel layout by channel count, display name and bit mask, and lets lists of
 * layouts be shown by name and searched. The one- and two-argument constructors derive the missing
 * name and mask from the channel count, so new ChannelLayout(6) yields name "5.1" and mask 63.
 * Layouts travel through Parcels as channels, name and mask, in that order.
 */
package app.media2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ChannelLayout implements Parcelable {


    private String name;
    private int channels;
    private int mask;


    /**
     * Both constants go through nameFor and maskFor, so MONO is named "Mono" with mask 4, and
     * STEREO is named "Stereo" with mask 3.
     */
    public static final ChannelLayout MONO = new ChannelLayout(1);
    public static final ChannelLayout STEREO = new ChannelLayout(2);


    public ChannelLayout(int channels, String name) {
        this(channels, name, maskFor(channels));
    }

    /**
     * Names come out in list order, and a layout with a null name adds a null entry.
     */
    public static List<String> toNames(List<ChannelLayout> list) {
        List<String> names = new ArrayList<>();
        for(ChannelLayout layout : list) {
            names.add(layout.getName());
        }
        return names;
    }

    /**
     * Matches on channel count alone, so a layout with the same count but a different name or mask
     * still counts as found. Returns the first such index, or -1. A null current throws
     * NullPointerException.
     */
    public static int indexOf(List<ChannelLayout> list, ChannelLayout current) {
        int size = list.size();
        for(int i = 0; i< size; i++) {
            ChannelLayout layout = list.get(i);
            if(current.getChannels() == layout.getChannels()) {
                return i;
            }
        }

        return -1;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.channels);
        dest.writeString(this.name);
        dest.writeInt(this.mask);
    }

    public int getMask() {
        return mask;
    }

    public int getChannels() {
        return channels;
    }

    public String getName() {
        return name;
    }


    public ChannelLayout(int channels) {
        this(channels, nameFor(channels));
    }

    public ChannelLayout(int channels, String name, int mask) {
        this.channels = channels;
        this.name = name;
        this.mask = mask;
    }

    // FFmpeg channel layout bit masks; mono maps to the front center channel
    private static int maskFor(int channels) {
        switch (channels) {
            case 1:
                return 4;
            case 2:
                return 3;

            case 3:
                return 7;
            case 4:
                return 15;
            case 5:
                return 55;
            case 6:
                return 63;
            case 7:
                return 1591;
            case 8:
                return 1599;

        }
        // Counts outside 1 to 8 fall back to the mono mask, matching the fallback to "Mono" in
        // nameFor.
        return 4;
    }

    private static String nameFor(int channels) {
        switch (channels) {
            case 1:
                return "Mono";
            case 2:
                return "Stereo";

            case 3:
                return "3.0";
            case 4:
                return "3.1";
            case 5:
                return "5.0";
            case 6:
                return "5.1";
            case 7:
                return "7.0";
            case 8:
                return "7.1";

        }
        // This is the fallback for counts outside 1 to 8. The channel count itself is kept as
        // given, so such a layout reports its real count under the mono name.
        return "Mono";
    }


    public static final Creator<ChannelLayout> CREATOR = new Creator<ChannelLayout>() {
        @Override
        public ChannelLayout[] newArray(int size) {
            return new ChannelLayout[size];
        }

        @Override
        public ChannelLayout createFromParcel(Parcel source) {
            return new ChannelLayout(source);
        }
    };

    /**
     * The read order must stay in step with writeToParcel.
     */
    protected ChannelLayout(Parcel in) {
        this.channels = in.readInt();
        this.name = in.readString();
        this.mask = in.readInt();
    }
}
