/*
 * Holds 201 int fields and 26 int arrays, all static and final and each assigned exactly once in
 * the static initializer when the class is first initialized. The int fields take small values
 * from 0 to 126; the class comment calls them indices into the arrays, and those values fit within
 * the array lengths declared here. The arrays hold much larger values, and each one is in strictly
 * ascending order. A reader picks an array and reads one entry through a position field, so a
 * position only works for an array that has more entries than the position value.
 */
package app.resources;

/**
 * Attribute indices and the attribute arrays they index into.
 */
public final class Attributes {
    /**
     * This field has no initializer and is set in the static block, so it is not a compile-time
     * constant. Other classes read it at run time instead of inlining it, and it cannot be used as
     * a switch case label or an annotation value. The same holds for every field in this class.
     */
    public static final int attr1;

    public static final int attr2;

    public static final int attr3;

    public static final int attr4;

    public static final int attr5;

    public static final int attr6;

    public static final int attr7;

    public static final int attr8;

    public static final int attr9;

    public static final int attr10;

    public static final int attr11;

    public static final int attr12;

    public static final int attr13;

    public static final int attr14;

    public static final int attr15;

    public static final int attr16;

    public static final int attr17;

    public static final int attr18;

    public static final int attr19;

    public static final int attr20;

    public static final int attr21;

    public static final int attr22;

    public static final int attr23;

    public static final int attr24;

    public static final int attr25;

    public static final int attr26;

    public static final int attr27;

    public static final int attr28;

    public static final int attr29;

    public static final int attr30;

    public static final int attr31;

    public static final int attr32;

    public static final int attr33;

    public static final int attr34;

    public static final int attr35;

    public static final int attr36;

    public static final int attr37;

    public static final int attr38;

    public static final int attr39;

    public static final int attr40;

    public static final int attr41;

    public static final int attr42;

    public static final int attr43;

    public static final int attr44;

    public static final int attr45;

    public static final int attr46;

    public static final int attr47;

    public static final int attr48;

    public static final int attr49;

    public static final int attr50;

    public static final int attr51;

    public static final int attr52;

    public static final int attr53;

    public static final int attr54;

    public static final int attr55;

    public static final int attr56;

    public static final int attr57;

    public static final int attr58;

    public static final int attr59;

    public static final int attr60;

    public static final int attr61;

    public static final int attr62;

    public static final int attr63;

    public static final int attr64;

    public static final int attr65;

    public static final int attr66;

    public static final int attr67;

    public static final int attr68;

    public static final int attr69;

    public static final int attr70;

    public static final int attr71;

    public static final int attr72;

    public static final int attr73;

    public static final int attr74;

    public static final int attr75;

    public static final int attr76;

    public static final int attr77;

    public static final int attr78;

    public static final int attr79;

    public static final int attr80;

    public static final int attr81;

    public static final int attr82;

    public static final int attr83;

    public static final int attr84;

    public static final int attr85;

    public static final int attr86;

    public static final int attr87;

    public static final int attr88;

    public static final int attr89;

    public static final int attr90;

    public static final int attr91;

    public static final int attr92;

    public static final int attr93;

    public static final int attr94;

    public static final int attr95;

    public static final int attr96;

    public static final int attr97;

    public static final int attr98;

    public static final int attr99;

    public static final int attr100;

    public static final int attr101;

    public static final int attr102;

    public static final int attr103;

    public static final int attr104;

    public static final int attr105;

    public static final int attr106;

    public static final int attr107;

    public static final int attr108;

    public static final int attr109;

    public static final int attr110;

    public static final int attr111;

    public static final int attr112;

    public static final int attr113;

    public static final int attr114;

    public static final int attr115;

    public static final int attr116;

    public static final int attr117;

    public static final int attr118;

    public static final int attr119;

    public static final int attr120;

    public static final int attr121;

    public static final int attr122;

    public static final int attr123;

    public static final int attr124;

    public static final int attr125;

    public static final int attr126;

    public static final int attr127;

    public static final int attr128;

    public static final int attr129;

    public static final int attr130;

    public static final int attr131;

    public static final int attr132;

    public static final int attr133;

    public static final int attr134;

    public static final int attr135;

    public static final int attr136;

    public static final int attr137;

    public static final int attr138;

    public static final int attr139;

    public static final int attr140;

    public static final int attr141;

    public static final int attr142;

    public static final int attr143;

    public static final int attr144;

    public static final int attr145;

    public static final int attr146;

    public static final int attr147;

    public static final int attr148;

    public static final int attr149;

    public static final int attr150;

    public static final int attr151;

    public static final int attr152;

    public static final int attr153;

    public static final int attr154;

    public static final int attr155;

    public static final int attr156;

    public static final int attr157;

    public static final int attr158;

    public static final int attr159;

    public static final int attr160;

    public static final int attr161;

    public static final int attr162;

    public static final int attr163;

    public static final int attr164;

    public static final int attr165;

    public static final int attr166;

    public static final int attr167;

    public static final int attr168;

    public static final int attr169;

    public static final int attr170;

    public static final int attr171;

    public static final int attr172;

    public static final int attr173;

    public static final int attr174;

    public static final int attr175;

    public static final int attr176;

    public static final int attr177;

    public static final int attr178;

    public static final int attr179;

    public static final int attr180;

    public static final int attr181;

    public static final int attr182;

    public static final int attr183;

    public static final int attr184;

    public static final int attr185;

    public static final int attr186;

    public static final int attr187;

    public static final int attr188;

    public static final int attr189;

    public static final int attr190;

    public static final int attr191;

    public static final int attr192;

    public static final int attr193;

    public static final int attr194;

    public static final int attr195;

    public static final int attr196;

    public static final int attr197;

    public static final int attr198;

    public static final int attr199;

    public static final int attr200;

    public static final int attr201;

    /**
     * The array fields are blank finals too. Here final fixes only which array each field refers
     * to; every reader of the field shares the same entries.
     */
    public static final int[] styleable1;
    public static final int[] styleable2;
    public static final int[] styleable3;
    public static final int[] styleable4;
    public static final int[] styleable5;

    public static final int[] styleable6;

    public static final int[] styleable7;

    public static final int[] styleable8;

    public static final int[] styleable9;

    public static final int[] styleable10;

    public static final int[] styleable11;

    public static final int[] styleable12;

    public static final int[] styleable13;

    public static final int[] styleable14;

    public static final int[] styleable15;

    public static final int[] styleable16;

    public static final int[] styleable17;

    public static final int[] styleable18;

    public static final int[] styleable19;

    public static final int[] styleable20;

    public static final int[] styleable21;

    public static final int[] styleable22;

    public static final int[] styleable23;

    public static final int[] styleable24;

    public static final int[] styleable25;

    public static final int[] styleable26;

    static {
        // Repeated values are expected, because a position names a slot, not an entry. Two fields
        // that both hold 0 each pick the first entry of whatever array they are used with.
        attr1 = 1;
        attr2 = 4;
        // 0 is a valid position for every array here, since none of the 26 arrays is empty.
        attr3 = 0;
        attr4 = 0;
        attr5 = 13;
        // 24 is in range only for arrays with at least 25 entries: styleable10 (127), styleable23
        // (30) and styleable1 (29). styleable16 has 23 entries, so it stops at 22.
        attr6 = 24;
        attr7 = 18;
        attr8 = 1;
        attr9 = 3;
        attr10 = 3;
        attr11 = 4;
        attr12 = 0;
        attr13 = 7;
        attr14 = 12;
        attr15 = 5;
        attr16 = 16;
        // 122 is larger than every array length except the 127 entries of styleable10, so only
        // styleable10 can be read at this position. The same goes for every other value from 30
        // up: 86 and 116 to 126.
        attr17 = 122;
        attr18 = 11;
        attr19 = 0;
        attr20 = 8;
        attr21 = 2;
        attr22 = 4;
        attr23 = 10;
        attr24 = 15;
        attr25 = 14;
        attr26 = 6;
        attr27 = 7;
        attr28 = 13;
        attr29 = 5;
        attr30 = 121;
        attr31 = 6;
        attr32 = 6;
        attr33 = 15;
        attr34 = 6;
        attr35 = 4;
        attr36 = 10;
        attr37 = 2;
        // 86 is the only value between 30 and 115, and it still lies inside the range of
        // styleable10, which is 0 to 126.
        attr38 = 86;
        attr39 = 13;
        attr40 = 0;
        // 28 is the last position of styleable1, which has 29 entries.
        attr41 = 28;
        attr42 = 2;
        attr43 = 120;
        attr44 = 0;
        attr45 = 3;
        attr46 = 1;
        attr47 = 10;
        attr48 = 124;
        attr49 = 10;
        attr50 = 9;
        attr51 = 18;
        attr52 = 0;
        attr53 = 19;
        attr54 = 6;
        attr55 = 12;
        attr56 = 119;
        attr57 = 1;
        attr58 = 28;
        attr59 = 5;
        attr60 = 23;
        attr61 = 16;
        attr62 = 16;
        attr63 = 1;
        attr64 = 0;
        attr65 = 3;
        attr66 = 3;
        attr67 = 1;
        attr68 = 9;
        attr69 = 0;
        attr70 = 8;
        attr71 = 22;
        attr72 = 1;
        attr73 = 4;
        attr74 = 4;
        attr75 = 2;
        attr76 = 118;
        attr77 = 0;
        attr78 = 8;
        attr79 = 3;
        attr80 = 1;
        attr81 = 116;
        attr82 = 11;
        // 29 is the highest position in styleable23, which has 30 entries, and it is also in range
        // for styleable10. styleable1, with 29 entries, stops at 28.
        attr83 = 29;
        attr84 = 2;
        attr85 = 5;
        attr86 = 12;
        attr87 = 0;
        attr88 = 12;
        attr89 = 8;
        attr90 = 14;
        attr91 = 2;
        attr92 = 0;
        attr93 = 3;
        attr94 = 1;
        attr95 = 3;
        attr96 = 1;
        attr97 = 1;
        attr98 = 0;
        attr99 = 12;
        attr100 = 2;
        attr101 = 0;
        attr102 = 5;
        attr103 = 13;
        attr104 = 2;
        attr105 = 2;
        attr106 = 1;
        attr107 = 25;
        attr108 = 2;
        attr109 = 17;
        attr110 = 17;
        attr111 = 0;
        attr112 = 3;
        attr113 = 2;
        attr114 = 0;
        attr115 = 0;
        attr116 = 12;
        attr117 = 13;
        attr118 = 1;
        attr119 = 2;
        attr120 = 18;
        attr121 = 5;
        attr122 = 21;
        attr123 = 4;
        attr124 = 11;
        attr125 = 123;
        attr126 = 0;
        attr127 = 22;
        attr128 = 2;
        attr129 = 0;
        attr130 = 0;
        attr131 = 5;
        attr132 = 6;
        attr133 = 7;
        attr134 = 21;
        attr135 = 8;
        attr136 = 14;
        attr137 = 14;
        attr138 = 4;
        attr139 = 11;
        // 126 is the largest position here and exactly the last slot of styleable10, whose 127
        // entries give positions 0 to 126. Adding an entry to that array or removing one shifts
        // what these high positions select.
        attr140 = 126;
        attr141 = 25;
        attr142 = 3;
        attr143 = 27;
        attr144 = 3;
        attr145 = 15;
        attr146 = 1;
        attr147 = 10;
        attr148 = 19;
        attr149 = 125;
        attr150 = 9;
        attr151 = 17;
        attr152 = 20;
        attr153 = 20;
        attr154 = 4;
        attr155 = 2;
        attr156 = 7;
        attr157 = 2;
        attr158 = 11;
        attr159 = 0;
        attr160 = 15;
        attr161 = 9;
        attr162 = 117;
        attr163 = 5;
        attr164 = 0;
        attr165 = 1;
        attr166 = 7;
        attr167 = 6;
        attr168 = 1;
        attr169 = 5;
        attr170 = 1;
        attr171 = 2;
        attr172 = 4;
        attr173 = 15;
        attr174 = 7;
        attr175 = 1;
        attr176 = 2;
        attr177 = 14;
        attr178 = 0;
        attr179 = 13;
        attr180 = 14;
        attr181 = 26;
        attr182 = 26;
        attr183 = 8;
        attr184 = 3;
        attr185 = 27;
        attr186 = 17;
        attr187 = 1;
        attr188 = 2;
        attr189 = 9;
        attr190 = 20;
        attr191 = 3;
        attr192 = 3;
        attr193 = 10;
        attr194 = 22;
        attr195 = 7;
        attr196 = 4;
        attr197 = 5;
        attr198 = 3;
        attr199 = 5;
        attr200 = 4;
        attr201 = 7;
        // This array has 29 entries, positions 0 to 28. Like every array in this class, its
        // entries are strictly ascending with no repeats. Inserting an entry anywhere but the end
        // moves every later entry up by one slot and changes what each existing position field
        // selects from it.
        styleable1 = new int[] {
            2130968640, 2130968647, 2130968648, 2130968790, 2130968791, 2130968792, 2130968793, 2130968794,
            2130968795, 2130968833, 2130968850, 2130968851, 2130968875, 2130968966, 2130968973, 2130968979,
            2130968980, 2130968983, 2130968994, 2130969012, 2130969121, 2130969199, 2130969244, 2130969251,
            2130969252, 2130969365, 2130969369, 2130969460, 2130969472 };
        // This array and the next have a single entry each, so 0 is their only valid position.
        // Reading at any other value throws ArrayIndexOutOfBoundsException.
        styleable2 = new int[] {
            16842931 };
        styleable3 = new int[] {
            16843071 };
        // This array starts with the same two values as styleable1, so positions 0 and 1 agree
        // between the two arrays. From position 2 they part: 2130968753 here, 2130968648 in
        // styleable1.
        styleable4 = new int[] {
            2130968640, 2130968647, 2130968753, 2130968966, 2130969369, 2130969472 };
        styleable5 = new int[] {
            16842994, 2130968694, 2130968695, 2130969110, 2130969111, 2130969195, 2130969321, 2130969323 };
        styleable6 = new int[] {
            16843033, 2130969337, 2130969457, 2130969459 };
        styleable7 = new int[] {
            16843074, 2130969453, 2130969454, 2130969455 };
        // This array has seven entries, all below 17000000. It shares its first value, 16842804,
        // with styleable9.
        styleable8 = new int[] {
            16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
        // This array has 21 entries, positions 0 to 20. 2130968945 sits at position 15 here but at
        // position 12 in styleable22, so a position that is right for one array does not carry
        // over to another array holding the same value.
        styleable9 = new int[] {
            16842804, 2130968634, 2130968635, 2130968636, 2130968637, 2130968638, 2130968859, 2130968860,
            2130968861, 2130968862, 2130968864, 2130968865, 2130968866, 2130968867, 2130968922, 2130968945,
            2130968954, 2130969034, 2130969103, 2130969409, 2130969437 };
        // This is the longest array: 127 entries, positions 0 to 126, and the only one long enough
        // for the position values from 30 up. Its first two entries are below 17000000 and the
        // other 125 are above 2130968575, all in ascending order.
        styleable10 = new int[] {
            16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581,
            2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590,
            2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598,
            2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606,
            2130968607, 2130968608, 2130968612, 2130968616, 2130968617, 2130968618, 2130968619, 2130968633,
            2130968670, 2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968696, 2130968697,
            2130968709, 2130968718, 2130968761, 2130968762, 2130968763, 2130968764, 2130968765, 2130968766,
            2130968767, 2130968774, 2130968775, 2130968781, 2130968805, 2130968847, 2130968848, 2130968849,
            2130968852, 2130968854, 2130968869, 2130968870, 2130968872, 2130968873, 2130968874, 2130968979,
            2130968992, 2130969106, 2130969107, 2130969108, 2130969109, 2130969112, 2130969113, 2130969114,
            2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969222, 2130969223,
            2130969224, 2130969243, 2130969245, 2130969255, 2130969257, 2130969258, 2130969259, 2130969283,
            2130969284, 2130969285, 2130969286, 2130969334, 2130969335, 2130969376, 2130969420, 2130969422,
            2130969423, 2130969424, 2130969426, 2130969427, 2130969428, 2130969429, 2130969432, 2130969433,
            2130969474, 2130969475, 2130969476, 2130969477, 2130969517, 2130969526, 2130969527, 2130969528,
            2130969529, 2130969530, 2130969531, 2130969532, 2130969533, 2130969534, 2130969535 };
        styleable11 = new int[] {
            2130968620 };
        styleable12 = new int[] {
            16843015, 2130968692, 2130968698, 2130968699 };
        styleable13 = new int[] {
            16842927, 16842948, 16843046, 16843047, 16843048, 2130968851, 2130968853, 2130969160,
            2130969317 };
        styleable14 = new int[] {
            16843436, 16843437 };
        styleable15 = new int[] {
            16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
        // This array has 23 entries: thirteen values below 17000000 at positions 0 to 12, then ten
        // larger ones at positions 13 to 22.
        styleable16 = new int[] {
            16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968611, 2130968622, 2130968789,
            2130968989, 2130968990, 2130969205, 2130969315, 2130969479 };
        styleable17 = new int[] {
            16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969249, 2130969363 };
        styleable18 = new int[] {
            16843126, 16843465, 2130969212 };
        styleable19 = new int[] {
            2130969214, 2130969220 };
        // This array has 17 entries: four small values at positions 0 to 3, followed by thirteen
        // large ones at positions 4 to 16.
        styleable20 = new int[] {
            16842970, 16843039, 16843296, 16843364, 2130968746, 2130968782, 2130968842, 2130968962,
            2130968991, 2130969035, 2130969253, 2130969254, 2130969281, 2130969282, 2130969364, 2130969373,
            2130969519 };
        styleable21 = new int[] {
            16842930, 16843126, 16843131, 16843362, 2130969244 };
        // This array has 16 entries: twelve small values, then four larger ones that also appear
        // near the end of styleable9. Here those four sit at positions 12 to 15; in styleable9
        // they sit at 15, 16, 19 and 20.
        styleable22 = new int[] {
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130968945, 2130968954, 2130969409, 2130969437 };
        // This array has 30 entries, positions 0 to 29. Many of its values also appear in
        // styleable1 at other slots; for example, 2130968790 is position 5 here and position 3 in
        // styleable1.
        styleable23 = new int[] {
            16842927, 16843072, 2130968693, 2130968754, 2130968755, 2130968790, 2130968791, 2130968792,
            2130968793, 2130968794, 2130968795, 2130969121, 2130969122, 2130969153, 2130969161, 2130969196,
            2130969197, 2130969244, 2130969365, 2130969367, 2130969368, 2130969460, 2130969464, 2130969465,
            2130969466, 2130969467, 2130969468, 2130969469, 2130969470, 2130969471 };
        styleable24 = new int[] {
            16842752, 16842970, 2130969216, 2130969219, 2130969439 };
        styleable25 = new int[] {
            16842964, 2130968649, 2130968650 };
        // This is the last assignment in the block: three small values at positions 0 to 2.
        // Because the static initializer runs once, when the class is first initialized, other
        // classes see every field above already set.
        styleable26 = new int[] {
            16842960, 16842994, 16842995 };
    }
}
