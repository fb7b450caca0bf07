/*
 * Describes the Vorbis codec for libvorbis, written as ogg: mono, stereo and 5.1 layouts, seven
 * sample rates, a list of quality levels, null constant bitrates, and a mapping from a target
 * variable bitrate to a quality level. getNearestRate looks up the closest bitrateTable entry
 * through getVbrBitrates and returns indexTable at the same position.
 */
package media.codec;

import codec.CodecInfo;
import codec.FloatCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.media2.ChannelLayout;

public class VorbisCodec extends FloatCodec implements CodecInfo {
    // Values paired by position with the encoder quality levels in indexTable
    private Integer[] bitrateTable = {45, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    /**
     * Shifted by one against positions, so the lowest entry 45 yields -1, and a target of 50 is
     * nearer 45 than 64 and also gives -1.
     */
    private Integer[] indexTable = {-1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9};

    public VorbisCodec(String codecName) {
        super(codecName);
    }

    @Override
    public int getNearestRate(int value) {
        // The closest entry of bitrateTable is taken; for example 128 gives 4, and so does 130.
        int index = nearestIndex(getVbrBitrates(), value);
        return indexTable[index];
    }

    @Override
    public List<ChannelLayout> getChannelLayouts() {
        return Arrays.asList(ChannelLayout.MONO, ChannelLayout.STEREO, new ChannelLayout(6, "5.1"));
    }

    @Override
    public List<Float> getQualityLevels() {
        // These values differ from bitrateTable and play no part in getNearestRate.
        return new ArrayList<>(Arrays.asList(48f, 56f, 64f, 96f, 128f, 160f, 192f, 208f, 224f, 240f, 256f, 320f));
    }

    @Override
    public List<Integer> getVbrBitrates() {
        return new ArrayList<>(Arrays.asList(bitrateTable));
    }

    @Override
    public List<Integer> getSampleRates() {
        return Arrays.asList(8000, 11025, 16000, 22050, 32000, 44100, 48000);
    }

    @Override
    public List<String> encoderNames() {
        return new ArrayList<>(Collections.singleton("libvorbis"));
    }

    @Override
    public List<Float> getCbrBitrates() {
        return null;
    }

    public VorbisCodec() {
        this("libvorbis");
    }

    @Override
    public String getFormat() {
        return "ogg";
    }

    @Override
    public String getVbrOption() {
        return "-q:a";
    }

    @Override
    public String displayName() {
        return "OGG";
    }
}
