package codec;

import java.util.List;

/**
 * Base for codecs configured by float quality levels and frame sizes.
 */
public abstract class FloatCodec extends Codec {
    public FloatCodec(String name) {
        super(name);
    }

    public abstract List<Float> getQualityLevels();

    public abstract List<Float> getFrameSizes();

}
