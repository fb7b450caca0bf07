/*
 * Fixed answers for WAV output: mono or stereo, eight rates from 8000 to 96000 Hz, nine PCM
 * encoder names, and extension wav.
 */
package media.codec;

import codec.RateCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.media2.ChannelLayout;

/**
 * Uncompressed PCM in a WAV file. Every PCM sample layout is listed, so any WAV input is
 * recognised; only pcm_s16le is read directly by the waveform.
 */
public class PcmCodec extends RateCodec {
    public PcmCodec(String codecName) {
        super(codecName);
    }

    public PcmCodec() {
        // The no-argument form names the codec pcm_s16le, the first entry of encoderNames.
        this("pcm_s16le");
    }

    @Override
    public List<ChannelLayout> getChannelLayouts() {
        return Arrays.asList(ChannelLayout.MONO, ChannelLayout.STEREO);
    }

    @Override
    public List<Integer> getSampleRates() {
        return new ArrayList<>(Arrays.asList(8000, 11025, 16000, 22050, 32000, 44100, 48000, 96000));
    }

    @Override
    public List<String> encoderNames() {
        // A new, changeable list on each call, so a caller that edits it does not affect later
        // calls.
        return new ArrayList<>(Arrays.asList("pcm_s16le", "pcm_s16be", "pcm_s24le", "pcm_s32le",
                "pcm_u8", "pcm_f32le", "pcm_f64le", "pcm_alaw", "pcm_mulaw"));
    }

    @Override
    public String getFormat() {
        return "wav";
    }

    @Override
    public String displayName() {
        return "WAV";
    }
}
