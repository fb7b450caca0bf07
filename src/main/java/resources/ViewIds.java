/*
 * Holds fixed int identifiers for views as static final constants. Because they are compile-time
 * constants, their values are inlined wherever they are read, so changing one requires recompiling
 * the code that uses it.
 */
package resources;

/**
 * Class containing view IDs used in the application.
 */
public final class ViewIds {
    public static final int idAudioBar = 0x7f090090;
    public static final int idBitrate = 0x7f09016b;
    public static final int idChannel = 0x7f0901d6;
    public static final int idCodec = 0x7f090084;
    public static final int idDuration = 0x7f090205;
    public static final int idFormat = 0x7f090135;
    public static final int idLayout = 0x7f0901ca;
    public static final int idLabel = 0x7f0900ce;
    public static final int idSampleRate = 0x7f090197;
}
