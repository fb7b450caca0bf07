/*
 * AmrNbCodec with its mono 8000 Hz settings, labelled 3gp format.
 */
package media.codec;

public class ThreeGpCodec extends AmrNbCodec {
    @Override
    public String getFormat() {
        return "3gp";
    }

    @Override
    public String displayName() {
        return "3GP";
    }
}
