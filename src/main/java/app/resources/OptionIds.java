/*
 * Holds one int constant, 2131034112, named after its own value.
 */
package app.resources;

public final class OptionIds {
    public static final int resId2131034112 = 2131034112;
}
