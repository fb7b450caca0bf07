/*
 * Holds four int constants equal to their names; 2131820550 lies well below the other three.
 */
package app.resources;

public final class TextIds {
    public static final int resId2131820954 = 2131820954;
    public static final int resId2131820550 = 2131820550;
    public static final int resId2131820967 = 2131820967;
    public static final int resId2131820966 = 2131820966;
}
