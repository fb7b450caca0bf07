/*
 * Plain holder for the results of probing one media file, mostly as raw text. AudioFile.create
 * reads its path, duration, codec, bitrate, sample rate and channel fields and turns the text into
 * numbers. The video fields are not used there.
 */
package app.media2;

public class MediaProbe {


    public String path;

    public String channels;

    public String videoDimensions;
    public long durationMillis;

    public String frameRate;
    public String durationText;

    public String codec;
    public String bitrate;
    public String sampleRate;
    public String videoCodec;
    public String rotation;


    public String videoBitrate;
    public boolean hasVideo;
    public boolean hasAudio;

    public MediaProbe(String path) {
        this.path = path;
    }

    public boolean hasVideo() {
        return hasVideo;
    }


    public boolean hasAudio() {
        return hasAudio;
    }

}
