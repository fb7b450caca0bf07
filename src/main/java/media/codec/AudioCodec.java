/*
 * Fixed answers for a generic audio choice: mono or stereo, seven rates from 8000 to 48000 Hz,
 * encoders mp2 and alac, and extension mka.
 */
package media.codec;

import codec.RateCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.media2.ChannelLayout;

/**
 * Last entry of the registry: audio streams no other codec names (MP2, ALAC), kept in a Matroska
 * audio file.
 */
public class AudioCodec extends RateCodec {
    public AudioCodec(String codecName) {
        super(codecName);
    }

    public AudioCodec() {
        // The no-argument form uses mp2 as the codec name.
        this("mp2");
    }

    @Override
    public List<ChannelLayout> getChannelLayouts() {
        // Arrays.asList is fixed size: adding or removing throws UnsupportedOperationException,
        // unlike the copied lists below, which callers may change freely.
        return Arrays.asList(ChannelLayout.MONO, ChannelLayout.STEREO);
    }

    @Override
    public List<Integer> getSampleRates() {
        return new ArrayList<>(Arrays.asList(8000, 11025, 16000, 22050, 32000, 44100, 48000));
    }

    @Override
    public List<String> encoderNames() {
        return new ArrayList<>(Arrays.asList("mp2", "alac"));
    }

    @Override
    public String getFormat() {
        return "mka";
    }

    @Override
    public String displayName() {
        return "Audio";
    }
}
