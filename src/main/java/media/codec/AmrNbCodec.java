/*
 * Describes the narrowband AMR codec, written in the amr format: mono only, 8000 Hz only, four
 * constant bitrates and null quality levels.
 */
package media.codec;

import codec.FloatCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.media2.ChannelLayout;

public class AmrNbCodec extends FloatCodec {
    public AmrNbCodec(String codecName) {
        super(codecName);
    }


    @Override
    public List<ChannelLayout> getChannelLayouts() {
        return Arrays.asList(ChannelLayout.MONO);
    }

    @Override
    public List<Integer> getSampleRates() {
        return Arrays.asList(8000);
    }

    @Override
    public List<Float> getQualityLevels() {
        return null;
    }

    @Override
    public List<String> encoderNames() {
        // Returns amr_nb whatever name was given to the constructor.
        return new ArrayList<>(Collections.singletonList("amr_nb"));
    }

    @Override
    public List<Float> getCbrBitrates() {
        return new ArrayList<>(Arrays.asList(7.4f, 7.95f, 10.2f, 12.2f));
    }

    /**
     * Delegates to the one-argument constructor with amr_nb, which ThreeGpCodec relies on through
     * its implicit super call.
     */
    public AmrNbCodec() {
        this("amr_nb");
    }

    @Override
    public String getFormat() {
        return "amr";
    }

    @Override
    public String displayName() {
        return "AMR NB";
    }
}
