/*
 * Holds one int constant, 2131296927, in its own subpackage.
 */
package app.resources.legacy;

public final class LegacyIds {
    public static final int resId2131296927 = 2131296927;
}
