/*
 * Provides 12 int constants named after their values: ten form the unbroken run 2131755016 to
 * 2131755025, with 2131755009 and 2131755029 lying outside it.
 */
package app.resources;

public final class StringIds {
    public static final int resId2131755016 = 2131755016;
    public static final int resId2131755019 = 2131755019;
    /**
     * 2131755029 is the top value; no field holds 2131755026 through 2131755028.
     */
    public static final int resId2131755029 = 2131755029;
    public static final int resId2131755022 = 2131755022;
    public static final int resId2131755009 = 2131755009;
    public static final int resId2131755023 = 2131755023;
    public static final int resId2131755024 = 2131755024;
    public static final int resId2131755018 = 2131755018;
    public static final int resId2131755021 = 2131755021;
    public static final int resId2131755017 = 2131755017;
    public static final int resId2131755025 = 2131755025;
    public static final int resId2131755020 = 2131755020;
}
