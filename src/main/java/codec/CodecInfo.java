package codec;

import java.util.List;

/**
 * Интерфейс для информации о кодеке
 */
public interface CodecInfo {
    /**
     * The encoder option that takes the VBR value, such as "-q:a"
     */
    String getVbrOption();
    
    /**
     * VBR bitrates offered, in kb/s
     */
    List<Integer> getVbrBitrates();
    
    /**
     * Encoder value for the VBR bitrate closest to the one asked for
     * @param bitrate VBR bitrate in kb/s
     * @return the value passed with getVbrOption
     */
    int getNearestRate(int bitrate);
}
