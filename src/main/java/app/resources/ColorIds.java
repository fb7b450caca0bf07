/*
 * Holds eight int constants, each equal to the number spelled in its name, so no two share a
 * value; they run from 2131099653 to 2131099672.
 */
package app.resources;

public final class ColorIds {
    public static final int resId2131099654 = 2131099654;
    public static final int resId2131099669 = 2131099669;
    public static final int resId2131099672 = 2131099672;
    public static final int resId2131099653 = 2131099653;
    public static final int resId2131099668 = 2131099668;
    public static final int resId2131099671 = 2131099671;
    public static final int resId2131099667 = 2131099667;
    public static final int resId2131099670 = 2131099670;
}
