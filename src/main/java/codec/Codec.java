package codec;

import media.codec.CodecSpec;

import java.util.List;

import app.media2.ChannelLayout;

/**
 * Abstract codec class with a changeable name
 */
public abstract class Codec implements CodecSpec {
    /**
     * Mutable: CodecRegistry.findCodecForFormat overwrites it on shared instances, so getName()
     * may differ from the constructor argument.
     */
    private String name;
    
    /**
     * Constructor with codec name
     */
    public Codec(String name) {
        this.name = name;
    }
    
    /**
     * Set the codec name
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Get the codec name
     */
    public String getName() {
        return name;
    }
    

    /**
     * Get the channel layouts this codec can encode
     */
    public abstract List<ChannelLayout> getChannelLayouts();
    
    /**
     * Get the sample rates this codec can encode, in Hz
     */
    public abstract List<Integer> getSampleRates();
}
