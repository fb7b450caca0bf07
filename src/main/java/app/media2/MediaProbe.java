package app.media2;

/**
 * Raw probe results kept as text. AudioFile parses bitrate, sampleRate and channels from these
 * strings.
 */
public class MediaProbe {


    public String path;

    public String channels;

    public String artist;
    public long size;

    public String genre;
    public String displayName;

    public String codec;
    public String bitrate;
    public String sampleRate;
    public String mimeType;
    public String album;


    public String extension;
    public boolean audio;
    public boolean video;

    public MediaProbe(String path) {
        this.path = path;
    }

    public boolean getAudio() {
        return audio;
    }


    public boolean getVideo() {
        return video;
    }

}
