/*
 * Describes the MP3 codec for libmp3lame: mono and stereo, nine sample rates, constant bitrates
 * from 32 to 320, and a mapping from a target variable bitrate to a quality level. getNearestRate
 * finds the closest entry in the copy of bitrateTable returned by getVbrBitrates and returns the
 * indexTable value at that position, so the two arrays must stay aligned.
 */
package media.codec;

import codec.CodecInfo;
import codec.FloatCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.media2.ChannelLayout;

public class Mp3Codec extends FloatCodec implements CodecInfo {
    // Values paired by position with the encoder quality levels in indexTable
    private Integer[] bitrateTable = {254, 225, 190, 175, 165, 130, 115, 100, 85, 65};
    /**
     * bitrateTable is in descending order, so a higher target gives a lower level: 254 gives 0 and
     * 65 gives 9.
     */
    private Integer[] indexTable = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};

    public Mp3Codec(String codecName) {
        super(codecName);
    }

    @Override
    public int getNearestRate(int value) {
        // Finds the closest entry of bitrateTable and returns the indexTable entry at the same
        // position, e.g. 190 (or 192) is at position 2, giving 2.
        int index = nearestIndex(getVbrBitrates(), value);
        return indexTable[index];
    }

    @Override
    public List<ChannelLayout> getChannelLayouts() {
        return Arrays.asList(ChannelLayout.MONO, ChannelLayout.STEREO);
    }

    @Override
    public List<Float> getQualityLevels() {
        // Identical to the getCbrBitrates list, though kept as a separate literal.
        return new ArrayList<>(Arrays.asList(32f, 40f, 48f, 56f, 64f, 80f, 96f, 112f, 128f, 160f, 192f, 224f, 256f, 320f));
    }

    @Override
    public List<Integer> getVbrBitrates() {
        return new ArrayList<>(Arrays.asList(bitrateTable));
    }

    @Override
    public List<Integer> getSampleRates() {
        return Arrays.asList(8000, 11025, 12000, 16000, 22050, 24000, 32000, 44100, 48000);
    }


    @Override
    public List<String> encoderNames() {
        // Fixed at libmp3lame even when another name was given to the constructor.
        return new ArrayList<>(Collections.singleton("libmp3lame"));
    }

    @Override
    public List<Float> getCbrBitrates() {
        return new ArrayList<>(Arrays.asList(32f, 40f, 48f, 56f, 64f, 80f, 96f, 112f, 128f, 160f, 192f, 224f, 256f, 320f));
    }

    public Mp3Codec() {
        this("libmp3lame");
    }

    @Override
    public String getFormat() {
        return "mp3";
    }

    @Override
    public String getVbrOption() {
        return "-q:a";
    }

    @Override
    public String displayName() {
        return "MP3";
    }
}
