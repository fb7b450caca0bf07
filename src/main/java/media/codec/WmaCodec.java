/*
 * Describes the WMA codec for the wmav2 encoder: mono and stereo, seven sample rates and twelve
 * constant bitrates from 24 to 320. Quality levels are null, and no variable-bitrate mapping is
 * defined here.
 */
package media.codec;

import codec.FloatCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.media2.ChannelLayout;

public class WmaCodec extends FloatCodec {
    public WmaCodec(String codecName) {
        super(codecName);
    }

    @Override
    public List<ChannelLayout> getChannelLayouts() {
        return Arrays.asList(ChannelLayout.MONO, ChannelLayout.STEREO);
    }

    @Override
    public List<Integer> getSampleRates() {
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove rates.
        return Arrays.asList(8000, 11025, 16000, 22050, 32000, 44100, 48000);
    }

    @Override
    public List<Float> getQualityLevels() {
        return null;
    }

    @Override
    public List<String> encoderNames() {
        // Stays wmav2 whatever name the constructor received.
        return new ArrayList<>(Collections.singletonList("wmav2"));
    }

    @Override
    public List<Float> getCbrBitrates() {
        return new ArrayList<>(Arrays.asList(24f, 32f, 40f, 48f, 56f, 64f, 96f, 128f, 160f, 192f, 256f, 320f));
    }

    public WmaCodec() {
        this("wmav2");
    }

    @Override
    public String getFormat() {
        return "wma";
    }

    @Override
    public String displayName() {
        return "WMA";
    }
}
