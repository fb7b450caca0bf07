package media.codec;

import codec.CodecInfo;
import codec.FloatCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.media2.ChannelLayout;

public class OpusCodec extends FloatCodec implements CodecInfo {
    public OpusCodec(String codecName) {
        super(codecName);
    }

    @Override
    public List<ChannelLayout> getChannelLayouts() {
        return Arrays.asList(ChannelLayout.MONO, ChannelLayout.STEREO, new ChannelLayout(6, "5.1"));
    }

    @Override
    public List<Float> getQualityLevels() {
        // Same values as getVbrBitrates and getCbrBitrates, as floats; change all three together.
        return new ArrayList<>(Arrays.asList(8f, 9f, 10f, 12f, 14f, 16f, 20f, 24f, 28f, 32f, 40f,
                48f, 56f, 64f, 72f, 80f, 88f, 96f, 104f, 112f, 120f, 128f, 144f, 160f, 176f, 192f, 208f, 224f, 240f, 256f));
    }

    @Override
    public List<Integer> getVbrBitrates() {
        // Thirty values from 8 to 256; no second array maps them to other values.
        return new ArrayList<>(Arrays.asList(8, 9, 10, 12, 14, 16, 20, 24, 28, 32, 40, 48, 56, 64,
                72, 80, 88, 96, 104, 112, 120, 128, 144, 160, 176, 192, 208, 224, 240, 256));
    }
    
    @Override
    public List<Integer> getSampleRates() {
        return Arrays.asList(8000, 12000, 16000, 24000, 48000);
    }

    @Override
    public List<String> encoderNames() {
        return new ArrayList<>(Collections.singletonList("libopus"));
    }

    @Override
    public List<Float> getCbrBitrates() {
        return new ArrayList<>(Arrays.asList(8f, 9f, 10f, 12f, 14f, 16f, 20f, 24f, 28f, 32f, 40f,
                48f, 56f, 64f, 72f, 80f, 88f, 96f, 104f, 112f, 120f, 128f, 144f, 160f, 176f, 192f, 208f, 224f, 240f, 256f));
    }

    public OpusCodec() {
        this("libopus");
    }

    @Override
    public String getFormat() {
        return "opus";
    }

    @Override
    public String getVbrOption() {
        // The same option AacCodec uses
        return "-vbr";
    }

    // The value is passed to the encoder unchanged
    @Override
    public int getNearestRate(int value) {
        // No lookup or range check, so a value outside getVbrBitrates is returned as it is and
        // nothing throws.
        return value;
    }


    @Override
    public String displayName() {
        return "OPUS";
    }
}
