/*
 * Holds an FFmpeg argument list and builds it step by step through Builder. Builder methods append
 * option keys and values as separate list entries, add a leading dash to keys that lack one, trim
 * each entry, and return the builder for chaining. build and Builder.from hand the same list
 * object across without copying, so a builder shares its arguments with the commands it builds or
 * starts from. The list is parceled as a string list.
 */
package app.media2;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class FfmpegCommand implements Parcelable {

    private List<String> args;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.args);
    }

    public List<String> getArgs() {
        return args;
    }

    private FfmpegCommand(List<String> args) {
        this.args = args;
    }

    protected FfmpegCommand(Parcel in) {
        this.args = in.createStringArrayList();
    }

    public static final Parcelable.Creator<FfmpegCommand> CREATOR = new Parcelable.Creator<FfmpegCommand>() {
        @Override
        public FfmpegCommand[] newArray(int size) {
            return new FfmpegCommand[size];
        }

        @Override
        public FfmpegCommand createFromParcel(Parcel source) {
            return new FfmpegCommand(source);
        }
    };

    public static class Builder {
        private List<String> args = new ArrayList<>();

        /**
         * Takes the command's own list rather than a copy, so every later builder call also
         * changes cmd.
         */
        private Builder(FfmpegCommand cmd) {
            this.args = cmd.getArgs();
        }

        public static Builder from(FfmpegCommand ffmpegCmd) {
            return new Builder(ffmpegCmd);
        }

        public Builder() {
        }

        /**
         * Adds "-id3v2_version 3" once if any field is non-empty, then one "-metadata key=value"
         * pair for each non-empty field. Example: title "A" with the rest empty gives
         * -id3v2_version, 3, -metadata, title=A.
         */
        public FfmpegCommand.Builder withMetadata(String title, String artist, String album, String genre) {
            if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(artist) || !TextUtils.isEmpty(album) || !TextUtils.isEmpty(genre)) {

                this.addOption("-id3v2_version", "3");
            }
            if (!TextUtils.isEmpty(title)) {

                this.addOption("-metadata", "title" + '=' + title);
            }
            if (!TextUtils.isEmpty(artist)) {

                this.addOption("-metadata", "artist" + '=' + artist);
            }

            if (!TextUtils.isEmpty(album)) {

                this.addOption("-metadata", "album" + '=' + album);
            }

            if (!TextUtils.isEmpty(genre)) {
                this.addOption("-metadata", "genre" + '=' + genre);
            }


            return this;
        }

        public FfmpegCommand build() {
            // The builder's list is passed straight in, so further calls on this builder still
            // change the returned command.
            return new FfmpegCommand(this.args);
        }

        public FfmpegCommand.Builder removeArg(int index) {

            // Out-of-range indices are ignored instead of throwing.
            if (index >= 0 && index < args.size()) {
                this.args.remove(index);
            }

            return this;
        }

        /**
         * A null key adds nothing. A null value is still added as a null entry after the key.
         */
        public FfmpegCommand.Builder addOption(String key, String value) {
            if (key != null) {
                if (!key.startsWith("-")) {
                    key = "-" + key;
                }

                this.args.add(key.trim());
                this.args.add(value == null ? null : value.trim());
            }

            return this;
        }

        public int size() {
            // Returns 0 when the list is null.
            return this.args != null ? this.args.size() : 0;
        }


        /**
         * Also adds -y ahead of the thread option. With 8 processors, the added entries are -y,
         * -threads, 8.
         */
        public FfmpegCommand.Builder addThreadsAuto() {
            int availableProcessors = Runtime.getRuntime().availableProcessors();

            this.addFlag("-y");
            this.addOption("-" + "threads", "" + availableProcessors);
            return this;
        }


        public FfmpegCommand.Builder addArg(String arg) {
            if (arg != null) {
                this.args.add(arg.trim());
            }

            return this;
        }

        /**
         * When isExperimental is true, -strict experimental is added first, so it precedes arg in
         * the command.
         */
        public FfmpegCommand.Builder addArgWithStrict(String arg, boolean isExperimental) {
            if (isExperimental) {
                this.addOption("-" + "strict", "experimental");
            }
            this.addArg(arg);
            return this;
        }

        public FfmpegCommand.Builder addFlag(String key) {
            if (key != null) {
                if (!key.startsWith("-")) {
                    key = "-" + key;
                }

                this.args.add(key.trim());
            }

            return this;
        }
    }


}
