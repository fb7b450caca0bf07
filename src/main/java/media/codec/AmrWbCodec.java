/*
 * Describes the wideband AMR codec: mono only at 16000 Hz, nine fractional constant bitrates and
 * null quality levels. It shares the amr format with AmrNbCodec.
 */
package media.codec;

import codec.FloatCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.media2.ChannelLayout;

public class AmrWbCodec extends FloatCodec {
    public AmrWbCodec(String codecName) {
        super(codecName);
    }

    @Override
    public List<ChannelLayout> getChannelLayouts() {
        return Arrays.asList(ChannelLayout.MONO);
    }

    @Override
    public List<Integer> getSampleRates() {
        return Arrays.asList(16_000);
    }

    @Override
    public List<Float> getQualityLevels() {
        return null;
    }

    @Override
    public List<String> encoderNames() {
        // Fixed at amr_wb regardless of the constructor argument.
        return new ArrayList<>(Collections.singletonList("amr_wb"));
    }

    @Override
    public List<Float> getCbrBitrates() {
        // A new ArrayList per call, so a caller's changes don't reach the next call.
        return new ArrayList<>(Arrays.asList(6.6f, 8.85f, 12.65f, 14.25f, 15.85f, 18.25f, 19.85f, 23.05f, 23.85f));
    }

    public AmrWbCodec() {
        this("amr_wb");
    }

    @Override
    public String getFormat() {
        return "amr";
    }

    @Override
    public String displayName() {
        return "AMR WB";
    }
}
