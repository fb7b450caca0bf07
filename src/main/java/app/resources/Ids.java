/*
 * Holds 42 int values, each a blank static final assigned exactly once in the static initializer.
 * They are therefore read at run time and cannot serve as switch case labels. All 42 values are
 * distinct, so a given value matches at most one field.
 */
package app.resources;

/**
 * View id resource values.
 */
public final class Ids {
    public static final int id1;

    public static final int id2;

    public static final int id3;

    public static final int id4;

    public static final int id5;

    public static final int id6;

    public static final int id7;

    public static final int id8;

    public static final int id9;

    public static final int id10;

    public static final int id11;

    public static final int id12;

    public static final int id13;

    public static final int id14;

    public static final int id15;

    public static final int id16;

    public static final int id17;

    public static final int id18;

    public static final int id19;

    public static final int id20;

    public static final int id21;

    public static final int id22;

    public static final int id23;

    public static final int id24;

    public static final int id25;

    public static final int id26;

    public static final int id27;

    public static final int id28;

    public static final int id29;

    public static final int id30;

    public static final int id31;

    public static final int id32;

    public static final int id33;

    public static final int id34;

    public static final int id35;

    public static final int id36;

    public static final int id37;

    public static final int id38;

    public static final int id39;

    public static final int id40;

    public static final int id41;

    public static final int id42;

    static {
        // The assignments are not in numeric order. The values span 2131296304 (id13) to
        // 2131296884 (id38), and some fields hold consecutive values, such as id8, id11 and id10
        // at 2131296759, 2131296760 and 2131296761. When a value is changed, it must not be one
        // already used by another field, or a comparison by value could match two fields.
        id1 = 2131296772;
        id2 = 2131296305;
        id3 = 2131296310;
        id4 = 2131296770;
        id5 = 2131296455;
        id6 = 2131296860;
        id7 = 2131296807;
        id8 = 2131296759;
        id9 = 2131296771;
        id10 = 2131296761;
        id11 = 2131296760;
        id12 = 2131296328;
        id13 = 2131296304;
        id14 = 2131296879;
        id15 = 2131296621;
        id16 = 2131296786;
        id17 = 2131296464;
        id18 = 2131296765;
        id19 = 2131296835;
        id20 = 2131296329;
        id21 = 2131296766;
        id22 = 2131296836;
        id23 = 2131296358;
        id24 = 2131296309;
        id25 = 2131296472;
        id26 = 2131296768;
        id27 = 2131296880;
        id28 = 2131296553;
        id29 = 2131296816;
        id30 = 2131296326;
        id31 = 2131296463;
        id32 = 2131296878;
        id33 = 2131296861;
        id34 = 2131296306;
        id35 = 2131296692;
        id36 = 2131296422;
        id37 = 2131296505;
        id38 = 2131296884;
        id39 = 2131296456;
        id40 = 2131296767;
        id41 = 2131296314;
        id42 = 2131296769;
    }
}
