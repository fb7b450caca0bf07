/*
 * Defines 39 int constants, each named after its own value, spanning 2130968578 to 2130969475, the
 * lowest values among the classes in this package. As compile-time constants they are inlined into
 * callers, so code comparing against them keeps the old number until rebuilt.
 */
package app.resources;

public final class MainIds {
    /**
     * Field order is arbitrary; the smallest value sits at resId2130968578 further down and the
     * largest at resId2130969475, so the first field shows neither bound.
     */
    public static final int resId2130969223 = 2130969223;
    public static final int resId2130968579 = 2130968579;
    public static final int resId2130968584 = 2130968584;
    public static final int resId2130969112 = 2130969112;
    public static final int resId2130968608 = 2130968608;
    public static final int resId2130969433 = 2130969433;
    public static final int resId2130969257 = 2130969257;
    public static final int resId2130968764 = 2130968764;
    public static final int resId2130969113 = 2130969113;
    public static final int resId2130968766 = 2130968766;
    public static final int resId2130968765 = 2130968765;
    public static final int resId2130968588 = 2130968588;
    public static final int resId2130968578 = 2130968578;
    public static final int resId2130968761 = 2130968761;
    public static final int resId2130969255 = 2130969255;
    public static final int resId2130968619 = 2130968619;
    public static final int resId2130968781 = 2130968781;
    public static final int resId2130969284 = 2130969284;
    public static final int resId2130968600 = 2130968600;
    public static final int resId2130968849 = 2130968849;
    public static final int resId2130969335 = 2130969335;
    public static final int resId2130968604 = 2130968604;
    public static final int resId2130968583 = 2130968583;
    public static final int resId2130968633 = 2130968633;
    public static final int resId2130968874 = 2130968874;
    public static final int resId2130968709 = 2130968709;
    public static final int resId2130969283 = 2130969283;
    public static final int resId2130968586 = 2130968586;
    public static final int resId2130968618 = 2130968618;
    /**
     * These two neighbours differ by one, 2130969475 versus 2130969474, and hold the largest
     * values here; since names equal values, neither value can change without its name changing
     * too.
     */
    public static final int resId2130969475 = 2130969475;
    public static final int resId2130969474 = 2130969474;
    public static final int resId2130968581 = 2130968581;
    public static final int resId2130968763 = 2130968763;
    public static final int resId2130968607 = 2130968607;
    public static final int resId2130968696 = 2130968696;
    public static final int resId2130968617 = 2130968617;
    public static final int resId2130968869 = 2130968869;
    public static final int resId2130968585 = 2130968585;
    /**
     * A new constant needs a name distinct from every existing one, which under the naming rule
     * also keeps its value distinct.
     */
    public static final int resId2130968992 = 2130968992;
}
