/*
 * Describes the AC3 encoder: mono through 5.1 layouts, three sample rates and constant bitrates
 * from 32 to 320. No variable-bitrate mapping is defined here, and quality levels are null.
 */
package media.codec;

import codec.FloatCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.media2.ChannelLayout;

public class Ac3Codec extends FloatCodec {
    public Ac3Codec() {
        super("ac3");
    }

    @Override
    public List<ChannelLayout> getChannelLayouts() {
        // The 3.0, 3.1 and 5.0 layouts are built anew on each call, and the returned list is
        // fixed-size, so adding or removing throws.
        return Arrays.asList(ChannelLayout.MONO, ChannelLayout.STEREO, new ChannelLayout(3, "3.0"),
                new ChannelLayout(4, "3.1"), new ChannelLayout(5, "5.0"), new ChannelLayout(6, "5.1"));
    }

    @Override
    public List<Integer> getSampleRates() {
        return Arrays.asList(32000, 44100, 48000);
    }

    @Override
    public List<String> encoderNames() {
        return new ArrayList<>(Collections.singleton("ac3"));
    }

    @Override
    public List<Float> getCbrBitrates() {
        // A new ArrayList on each call, so a caller's edits don't reach the next call.
        return new ArrayList<>(Arrays.asList(32f, 40f, 48f, 56f, 64f, 80f, 96f, 112f, 128f, 160f, 192f, 224f, 256f, 320f));
    }

    @Override
    public String getFormat() {
        return "ac3";
    }

    @Override
    public List<Float> getQualityLevels() {
        return null;
    }

    @Override
    public String displayName() {
        return "AC3";
    }
}
