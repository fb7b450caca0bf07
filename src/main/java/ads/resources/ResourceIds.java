/*
 * Declares twenty int constants that the class comment calls string resource ids; no value
 * repeats, and they are not declared in value order.
 */
package ads.resources;

/**
 * String resource ids.
 */
public final class ResourceIds {
    /**
     * As compile-time constants, these ints are copied into any class that reads them, so a
     * changed value reaches that class only when it is recompiled.
     */
    public static final int STRING_7F110184 = 2131820932;
    public static final int STRING_7F11022D = 2131821101;
    public static final int STRING_7F11028E = 2131821198;
    public static final int STRING_7F110277 = 2131821175;
    public static final int STRING_7F110149 = 2131820873;
    public static final int STRING_7F1102E7 = 2131821287;
    public static final int STRING_7F1102A6 = 2131821222;
    public static final int STRING_7F110278 = 2131821176;
    public static final int STRING_7F110279 = 2131821177;
    public static final int STRING_7F1101B2 = 2131820978;
    public static final int STRING_7F1102A7 = 2131821223;
    public static final int STRING_7F1102AF = 2131821231;
    public static final int STRING_7F110271 = 2131821169;
    public static final int STRING_7F11029C = 2131821212;
    public static final int STRING_7F110185 = 2131820933;
    public static final int STRING_7F1102EC = 2131821292;
    public static final int STRING_7F110285 = 2131821189;
    public static final int STRING_7F1102AE = 2131821230;
    public static final int STRING_7F1102A0 = 2131821216;
    public static final int STRING_7F11026F = 2131821167;
}
