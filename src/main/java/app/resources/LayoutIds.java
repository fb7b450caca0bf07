/*
 * Keeps 20 int constants whose values match the numbers in their names; 19 of them lie between
 * 2131492864 and 2131492891, while one sits apart at 2131493028.
 */
package app.resources;

public final class LayoutIds {
    public static final int resId2131492866 = 2131492866;
    public static final int resId2131492875 = 2131492875;
    public static final int resId2131492882 = 2131492882;
    public static final int resId2131492878 = 2131492878;
    public static final int resId2131492864 = 2131492864;
    public static final int resId2131492891 = 2131492891;
    public static final int resId2131492886 = 2131492886;
    public static final int resId2131492879 = 2131492879;
    public static final int resId2131492880 = 2131492880;
    public static final int resId2131492869 = 2131492869;
    public static final int resId2131492887 = 2131492887;
    public static final int resId2131492889 = 2131492889;
    public static final int resId2131492877 = 2131492877;
    public static final int resId2131492885 = 2131492885;
    public static final int resId2131492867 = 2131492867;
    /**
     * Far above its neighbours at 2131493028, yet still a compile-time constant; changing its
     * value without renaming it would break the rule that each name states its own value.
     */
    public static final int resId2131493028 = 2131493028;
    public static final int resId2131492881 = 2131492881;
    public static final int resId2131492888 = 2131492888;
    public static final int resId2131492883 = 2131492883;
    public static final int resId2131492876 = 2131492876;
}
