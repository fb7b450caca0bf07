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
     * Получение списка поддерживаемых частот дискретизации
     */
    List<Integer> getSampleRates();
    
    /**
     * Получение ближайшей поддерживаемой частоты дискретизации
     * @param sampleRate Запрошенная частота дискретизации
     * @return Ближайшая поддерживаемая частота
     */
    int getNearestRate(int sampleRate);
}
