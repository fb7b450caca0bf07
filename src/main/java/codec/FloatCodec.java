package codec;

import java.util.List;

/**
 * Base for codecs configured by float quality levels and CBR bitrates.
 */
public abstract class FloatCodec extends Codec {
    public FloatCodec(String name) {
        super(name);
    }

    public abstract List<Float> getQualityLevels();

    public abstract List<Float> getCbrBitrates();

    /** Position of the entry of values closest to value; the first one on a tie. */
    protected static int nearestIndex(List<Integer> values, int value) {
        int index = 0;
        for (int i = 1; i < values.size(); i++) {
            if (Math.abs(values.get(i) - value) < Math.abs(values.get(index) - value))
                index = i;
        }
        return index;
    }

}
