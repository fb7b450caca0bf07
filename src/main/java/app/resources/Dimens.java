/*
 * Holds fifteen distinct int values, each a blank static final assigned once in the static
 * initializer. Because they are set there rather than at declaration, they are not compile-time
 * constants and are read from this class at run time.
 */
package app.resources;

/**
 * Resource values of a single resource type.
 */
public final class Dimens {
    public static final int dimen1;
    public static final int dimen2;
    public static final int dimen3;
    public static final int dimen4;
    public static final int dimen5;
    public static final int dimen6;
    public static final int dimen7;
    public static final int dimen8;
    public static final int dimen9;
    public static final int dimen10;
    public static final int dimen11;
    public static final int dimen12;
    public static final int dimen13;
    public static final int dimen14;
    public static final int dimen15;

    static {
        // The assignments follow no numeric order. The values lie between 2131165193 (dimen5) and
        // 2131165650 (dimen6).
        dimen1 = 2131165194;
        dimen2 = 2131165225;
        dimen3 = 2131165646;
        dimen4 = 2131165239;
        dimen5 = 2131165193;
        dimen6 = 2131165650;
        dimen7 = 2131165243;
        dimen8 = 2131165244;
        dimen9 = 2131165207;
        dimen10 = 2131165238;
        dimen11 = 2131165649;
        dimen12 = 2131165206;
        dimen13 = 2131165245;
        dimen14 = 2131165647;
        dimen15 = 2131165226;
    }
}
