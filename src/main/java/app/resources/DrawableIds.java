/*
 * Supplies 45 int constants for other code to reference by name; each holds exactly the number
 * spelled in its name, so resId2131230788 equals 2131230788 and no two fields share a value.
 * Because every field is static final with a literal initializer, Java treats it as a compile-time
 * constant and copies its value into each class that uses it, so a changed value here reaches
 * callers only once they are recompiled.
 */
package app.resources;

public final class DrawableIds {
    /**
     * Declaration order carries no meaning; values across the class fall between 2131230726 and
     * 2131230803, leaving gaps such as 2131230727 that no field uses.
     */
    public static final int resId2131230788 = 2131230788;
    public static final int resId2131230728 = 2131230728;
    public static final int resId2131230733 = 2131230733;
    public static final int resId2131230786 = 2131230786;
    public static final int resId2131230745 = 2131230745;
    public static final int resId2131230795 = 2131230795;
    public static final int resId2131230790 = 2131230790;
    public static final int resId2131230763 = 2131230763;
    public static final int resId2131230787 = 2131230787;
    public static final int resId2131230775 = 2131230775;
    public static final int resId2131230774 = 2131230774;
    public static final int resId2131230736 = 2131230736;
    public static final int resId2131230726 = 2131230726;
    public static final int resId2131230798 = 2131230798;
    public static final int resId2131230756 = 2131230756;
    public static final int resId2131230789 = 2131230789;
    public static final int resId2131230750 = 2131230750;
    public static final int resId2131230776 = 2131230776;
    public static final int resId2131230792 = 2131230792;
    public static final int resId2131230741 = 2131230741;
    public static final int resId2131230802 = 2131230802;
    public static final int resId2131230803 = 2131230803;
    public static final int resId2131230777 = 2131230777;
    public static final int resId2131230793 = 2131230793;
    public static final int resId2131230742 = 2131230742;
    /**
     * Every value stays below Integer.MAX_VALUE of 2147483647, so the literals compile as int
     * without overflow, and constant fields like these can serve as switch case labels.
     */
    public static final int resId2131230801 = 2131230801;
    public static final int resId2131230730 = 2131230730;
    public static final int resId2131230752 = 2131230752;
    public static final int resId2131230784 = 2131230784;
    public static final int resId2131230799 = 2131230799;
    public static final int resId2131230755 = 2131230755;
    public static final int resId2131230791 = 2131230791;
    public static final int resId2131230735 = 2131230735;
    public static final int resId2131230747 = 2131230747;
    public static final int resId2131230797 = 2131230797;
    public static final int resId2131230796 = 2131230796;
    public static final int resId2131230729 = 2131230729;
    public static final int resId2131230757 = 2131230757;
    public static final int resId2131230743 = 2131230743;
    public static final int resId2131230753 = 2131230753;
    public static final int resId2131230800 = 2131230800;
    public static final int resId2131230746 = 2131230746;
    public static final int resId2131230778 = 2131230778;
    public static final int resId2131230734 = 2131230734;
    public static final int resId2131230785 = 2131230785;
}
