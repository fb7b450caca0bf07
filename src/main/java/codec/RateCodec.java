/*
 * Abstract Codec subclass that adds nothing, so concrete subclasses implement every abstract
 * member.
 */
package codec;

public abstract class RateCodec extends Codec {
    public RateCodec(String name) {
        super(name);
    }
}
