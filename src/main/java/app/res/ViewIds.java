/*
 * Three integer ID constants, referenced by name instead of literal values.
 */
package app.res;

public final class ViewIds {
    public  static final int viewId1 = 0x7f090228;
    public  static final int viewId2 = 0x7f090121;
    public  static final int viewId3 = 0x7f0902a2;
}
