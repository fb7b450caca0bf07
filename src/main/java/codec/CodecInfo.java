package codec;

import java.util.List;

/**
 * Интерфейс для информации о кодеке
 */
public interface CodecInfo {
    /**
     * Получение имени кодека
     */
    String getCodecName();
    
    /**
     * VBR bitrates offered, in kb/s
     */
    List<Integer> getVbrBitrates();
    
    /**
     * Encoder value for the VBR bitrate closest to the one asked for
     * @param bitrate VBR bitrate in kb/s
     * @return the value passed with getCodecName's option
     */
    int getNearestRate(int bitrate);
}
