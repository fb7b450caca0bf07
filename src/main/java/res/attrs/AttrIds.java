/*
 * Holds eight fixed integer ID arrays that the static initializer fills once, when the class is
 * first loaded. The values are kept in the order they are written.
 */
package res.attrs;

public final class AttrIds {
    public static final int[] textAppearanceAttrs;
    public static final int[] chipAttrs;
    public static final int[] barAttrs;
    public static final int[] dividerAttrs;
    public static final int[] progressAttrs;
    public static final int[] rippleAttrs;
    public static final int[] iconAttrs;
    public static final int[] tabAttrs;

    static {
        // The final fields only fix which array each name refers to; any caller can still
        // overwrite elements.
        textAppearanceAttrs = new int[] {
                2130968983,
                2130969460
        };

        chipAttrs = new int[] {
                2130969326
        };

        barAttrs = new int[] {
                2130968840
        };

        dividerAttrs = new int[] {
                2130969272,
                2130969273
        };

        progressAttrs = new int[] {
                2130969266,
                2130969267,
                2130969268,
                2130969269,
                2130969270,
                2130969271
        };

        rippleAttrs = new int[] {
                16843037,
                2130969338,
                2130969339,
                2130969340,
                2130969341,
                2130969342,
                2130969343,
                2130969344
        };

        iconAttrs = new int[] {
                2130968923
        };

        tabAttrs = new int[] {
                2130969458
        };
    }
}
