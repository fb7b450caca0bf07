/*
 * AacCodec with its codec lists and rate mapping, labelled m4a format.
 */
package media.codec;

public class M4aCodec extends AacCodec {

    @Override
    public String getFormat() {
        return "m4a";
    }

    @Override
    public String displayName() {
        return "M4A";
    }
}
