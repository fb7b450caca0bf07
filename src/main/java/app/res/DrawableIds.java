/*
 * Six integer resource ID constants, referenced by name in place of literal IDs.
 */
package app.res;

public final class DrawableIds {
    public  static final int iconId1 = 2130837508;
    public  static final int iconId2 = 2130837511;
    public  static final int iconId3 = 2130837507;
    public  static final int iconId4 = 2130837510;
    public  static final int iconId5 = 2130837509;
    public  static final int iconId6 = 2130837512;
}
