package resources;

/**
 * Class containing styleable attributes used in the application.
 */
public final class StyleableAttrs {
    /**
     * Index into styleableAttrs; 0 selects its only entry.
     */
    public static final int styleableIndex = 0;
    public static final int[] styleableAttrs = { 0x7f040181 };
}
