/*
 * Holds two attribute ID arrays, where the short array is the full one without its middle entry.
 * It also holds integer index constants in the range 0 to 2.
 */
package app.res;

public final class AttrStyleables {
    public static final int attrIndex1 = 0;
    public static final int attrIndex2 = 2;
    public static final int attrIndex3 = 1;
    public static final int attrIndex4 = 1;
    public static final int attrIndex5 = 0;
    public static final int[] styleableAttrsFull = {0x01010003, 0x010100d0, 0x010100d1};
    public static final int[] styleableAttrsShort = {0x01010003, 0x010100d1};
}
