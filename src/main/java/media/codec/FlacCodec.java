/*
 * Fixed answers for FLAC output: mono or stereo, eight rates from 8000 to 96000 Hz, one encoder,
 * and extension flac.
 */
package media.codec;

import codec.RateCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.media2.ChannelLayout;

/**
 * Lossless FLAC: no bitrate choice, only sample rate and channels.
 */
public class FlacCodec extends RateCodec {
    public FlacCodec(String codecName) {
        super(codecName);
    }

    public FlacCodec() {
        this("flac");
    }

    @Override
    public List<ChannelLayout> getChannelLayouts() {
        // Fixed-size list; callers cannot add or remove layouts.
        return Arrays.asList(ChannelLayout.MONO, ChannelLayout.STEREO);
    }

    @Override
    public List<Integer> getSampleRates() {
        return new ArrayList<>(Arrays.asList(8000, 11025, 16000, 22050, 32000, 44100, 48000, 96000));
    }

    @Override
    public List<String> encoderNames() {
        // Copied into an ArrayList so the caller gets a list it can change; singletonList alone is
        // immutable.
        return new ArrayList<>(Collections.singletonList("flac"));
    }

    @Override
    public String getFormat() {
        return "flac";
    }

    @Override
    public String displayName() {
        return "FLAC";
    }
}
