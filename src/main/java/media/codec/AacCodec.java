/*
 * Describes the AAC codec for the libfdk_aac encoder: fixed lists of channel layouts, sample rates
 * and constant bitrates, plus a mapping from a target variable bitrate to a quality level.
 * getNearestRate searches the copy of bitrateTable returned by getVbrBitrates, then reads
 * indexTable at the position it finds, so both arrays must keep the same length and order. Quality
 * levels are reported as null.
 */
package media.codec;

import codec.CodecInfo;
import codec.FloatCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.media2.ChannelLayout;

public class AacCodec extends FloatCodec implements CodecInfo {
    // Values paired by position with the encoder quality levels in indexTable
    private Integer[] bitrateTable = {64, 80, 96, 128, 192};
    /**
     * Same length as bitrateTable, because a position found in one is used directly as an index
     * into the other.
     */
    private Integer[] indexTable = {1, 2, 3, 4, 5};

    public AacCodec() {
        super("libfdk_aac");
    }

    @Override
    public int getNearestRate(int value) {
        // The closest entry of bitrateTable is taken; for example 96 is at position 2 and yields
        // 3, and so does 100.
        int index = nearestIndex(getVbrBitrates(), value);
        // A target of 70 is nearer 64 than 80 and gives 1, and any target above 192 settles on 5.
        return indexTable[index];
    }

    @Override
    public List<ChannelLayout> getChannelLayouts() {
        return Arrays.asList(ChannelLayout.MONO, ChannelLayout.STEREO, new ChannelLayout(6, "5.1"));
    }

    @Override
    public List<Integer> getVbrBitrates() {
        return new ArrayList<>(Arrays.asList(bitrateTable));
    }

    @Override
    public List<Integer> getSampleRates() {
        return Arrays.asList(8000, 11025, 12000, 16000, 22050, 24000, 32000, 44100, 48000, 64000, 88200, 96000);
    }

    @Override
    public List<Float> getQualityLevels() {
        return null;
    }

    @Override
    public List<String> encoderNames() {
        return new ArrayList<>(Collections.singleton("libfdk_aac"));
    }

    @Override
    public List<Float> getCbrBitrates() {
        return new ArrayList<>(Arrays.asList(6f, 8f, 16f, 24f, 32f, 40f, 48f, 56f, 64f, 80f, 96f, 112f, 128f, 160f, 192f, 224f, 256f, 320f));
    }

    @Override
    public String getFormat() {
        return "aac";
    }

    @Override
    public String getVbrOption() {
        return "-vbr";
    }

    @Override
    public String displayName() {
        return "AAC";
    }
}
