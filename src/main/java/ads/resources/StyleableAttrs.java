/*
 * Holds two kinds of plain data with no behaviour: 277 int constants, ATTR_1 to ATTR_277, whose
 * values run from 0 to 64, and 32 int arrays, STYLEABLE_1 to STYLEABLE_32, which the class comment
 * calls attribute id arrays. Nothing in the class ties a constant to a particular array. Used as
 * an index, a value is valid only when it is below the length of the array it is applied to. The
 * comments below give each array's length and the arrays that each range of values fits.
 */
package ads.resources;

/**
 * Styleable attribute indices and attribute id arrays.
 */
public final class StyleableAttrs {

    /**
     * The ATTR constants are compile-time ints, so the compiler copies their values into any class
     * that uses them, and a changed value takes effect there only after recompiling. Many share a
     * value, for example ATTR_2, ATTR_39 and ATTR_45, which are all 2.
     */
    public static final int ATTR_1 = 7;
    /**
     * Index 2 is past the end of every two-entry array (STYLEABLE_2, 7, 9, 11, 18, 19 and 20) and
     * every one-entry array, and is the last slot of the three-entry arrays such as STYLEABLE_8
     * and STYLEABLE_12.
     */
    public static final int ATTR_2 = 2;
    /**
     * Index 10 needs at least 11 entries, which rules out STYLEABLE_16, STYLEABLE_17 and
     * STYLEABLE_26, each exactly 10 long with indices 0 to 9.
     */
    public static final int ATTR_3 = 10;
    public static final int ATTR_4 = 3;
    /**
     * Index 9 is the last slot of the 10-entry arrays STYLEABLE_16, STYLEABLE_17 and STYLEABLE_26.
     */
    public static final int ATTR_5 = 9;
    /**
     * ATTR_6 and ATTR_11 are both 24, and an index of 24 needs at least 25 entries, which only
     * STYLEABLE_5 (42), STYLEABLE_28 (26) and STYLEABLE_31 (65) have.
     */
    public static final int ATTR_6 = 24;
    /**
     * Among the arrays here, only STYLEABLE_31, with 65 entries, is long enough to have index 51.
     */
    public static final int ATTR_7 = 51;
    /**
     * Index 6 is the last slot of STYLEABLE_3 and STYLEABLE_6, which have seven entries each.
     */
    public static final int ATTR_8 = 6;
    public static final int ATTR_9 = 46;
    public static final int ATTR_10 = 32;
    public static final int ATTR_11 = 24;
    /**
     * ATTR_12 and ATTR_13 are 0, the first slot, which exists in every array here because none of
     * them is empty.
     */
    public static final int ATTR_12 = 0;
    public static final int ATTR_13 = 0;
    public static final int ATTR_14 = 11;
    public static final int ATTR_15 = 33;
    public static final int ATTR_16 = 5;
    public static final int ATTR_17 = 3;
    public static final int ATTR_18 = 9;
    public static final int ATTR_19 = 5;
    public static final int ATTR_20 = 3;
    public static final int ATTR_21 = 19;
    /**
     * Index 7 is the last slot of the eight-entry arrays STYLEABLE_1 and STYLEABLE_27, and lies
     * one past the end of the seven-entry STYLEABLE_3 and STYLEABLE_6.
     */
    public static final int ATTR_22 = 7;
    /**
     * Index 1 is the last slot of each two-entry array, and is already out of range for the
     * one-entry arrays STYLEABLE_10, 13, 24, 25 and 30.
     */
    public static final int ATTR_23 = 1;
    public static final int ATTR_24 = 27;
    public static final int ATTR_25 = 1;
    /**
     * Any value from 42 up, such as 43 here, fits only STYLEABLE_31, because the next longest
     * array, STYLEABLE_5, has 42 entries and stops at index 41.
     */
    public static final int ATTR_26 = 43;
    public static final int ATTR_27 = 6;
    public static final int ATTR_28 = 9;
    public static final int ATTR_29 = 1;
    /**
     * Values from 26 to 41, such as 34, fit STYLEABLE_5 and STYLEABLE_31, but not STYLEABLE_28,
     * whose 26 entries end at index 25.
     */
    public static final int ATTR_30 = 34;
    public static final int ATTR_31 = 1;
    public static final int ATTR_32 = 1;
    public static final int ATTR_33 = 5;
    public static final int ATTR_34 = 5;
    public static final int ATTR_35 = 15;
    public static final int ATTR_36 = 40;
    public static final int ATTR_37 = 0;
    public static final int ATTR_38 = 12;
    public static final int ATTR_39 = 2;
    public static final int ATTR_40 = 0;
    public static final int ATTR_41 = 14;
    public static final int ATTR_42 = 0;
    public static final int ATTR_43 = 47;
    public static final int ATTR_44 = 11;
    public static final int ATTR_45 = 2;
    public static final int ATTR_46 = 22;
    public static final int ATTR_47 = 9;
    public static final int ATTR_48 = 10;
    /**
     * Index 20 is the last slot of STYLEABLE_14, which has 21 entries, and is also valid in
     * STYLEABLE_5, STYLEABLE_28 and STYLEABLE_31, while STYLEABLE_4 stops at 17 and STYLEABLE_29
     * stops at 15.
     */
    public static final int ATTR_49 = 20;
    public static final int ATTR_50 = 8;
    public static final int ATTR_51 = 11;
    public static final int ATTR_52 = 6;
    public static final int ATTR_53 = 11;
    public static final int ATTR_54 = 36;
    public static final int ATTR_55 = 20;
    public static final int ATTR_56 = 9;
    /**
     * Index 18 fits STYLEABLE_14 and the three longer arrays, but not STYLEABLE_4, whose 18
     * entries end at index 17.
     */
    public static final int ATTR_57 = 18;
    public static final int ATTR_58 = 15;
    public static final int ATTR_59 = 9;
    public static final int ATTR_60 = 17;
    public static final int ATTR_61 = 8;
    public static final int ATTR_62 = 1;
    public static final int ATTR_63 = 8;
    public static final int ATTR_64 = 22;
    public static final int ATTR_65 = 0;
    public static final int ATTR_66 = 36;
    public static final int ATTR_67 = 0;
    public static final int ATTR_68 = 3;
    public static final int ATTR_69 = 6;
    /**
     * Index 14 is within STYLEABLE_4, 5, 14, 28, 29 and 31, and past the end of every array of 10
     * or fewer entries.
     */
    public static final int ATTR_70 = 14;
    public static final int ATTR_71 = 8;
    public static final int ATTR_72 = 1;
    public static final int ATTR_73 = 1;
    public static final int ATTR_74 = 1;
    public static final int ATTR_75 = 30;
    public static final int ATTR_76 = 0;
    public static final int ATTR_77 = 0;
    public static final int ATTR_78 = 2;
    public static final int ATTR_79 = 13;
    public static final int ATTR_80 = 1;
    public static final int ATTR_81 = 52;
    public static final int ATTR_82 = 41;
    public static final int ATTR_83 = 0;
    public static final int ATTR_84 = 7;
    public static final int ATTR_85 = 5;
    public static final int ATTR_86 = 3;
    public static final int ATTR_87 = 10;
    public static final int ATTR_88 = 3;
    public static final int ATTR_89 = 1;
    public static final int ATTR_90 = 17;
    public static final int ATTR_91 = 18;
    public static final int ATTR_92 = 7;
    public static final int ATTR_93 = 12;
    public static final int ATTR_94 = 10;
    public static final int ATTR_95 = 5;
    public static final int ATTR_96 = 8;
    public static final int ATTR_97 = 34;
    public static final int ATTR_98 = 0;
    public static final int ATTR_99 = 4;
    public static final int ATTR_100 = 1;
    public static final int ATTR_101 = 2;
    public static final int ATTR_102 = 2;
    /**
     * Index 60 falls in the upper part of STYLEABLE_31, the only array that runs past index 41.
     */
    public static final int ATTR_103 = 60;
    public static final int ATTR_104 = 13;
    public static final int ATTR_105 = 23;
    public static final int ATTR_106 = 40;
    public static final int ATTR_107 = 23;
    public static final int ATTR_108 = 1;
    public static final int ATTR_109 = 12;
    public static final int ATTR_110 = 6;
    public static final int ATTR_111 = 45;
    public static final int ATTR_112 = 13;
    /**
     * Index 16 is one past the end of STYLEABLE_29, whose 16 entries end at index 15, but still
     * fits STYLEABLE_4, which reaches 17.
     */
    public static final int ATTR_113 = 16;
    public static final int ATTR_114 = 37;
    public static final int ATTR_115 = 16;
    public static final int ATTR_116 = 16;
    public static final int ATTR_117 = 6;
    public static final int ATTR_118 = 1;
    public static final int ATTR_119 = 7;
    public static final int ATTR_120 = 4;
    public static final int ATTR_121 = 24;
    public static final int ATTR_122 = 1;
    public static final int ATTR_123 = 4;
    public static final int ATTR_124 = 19;
    public static final int ATTR_125 = 20;
    public static final int ATTR_126 = 5;
    public static final int ATTR_127 = 12;
    public static final int ATTR_128 = 1;
    public static final int ATTR_129 = 1;
    public static final int ATTR_130 = 7;
    public static final int ATTR_131 = 5;
    public static final int ATTR_132 = 22;
    public static final int ATTR_133 = 6;
    public static final int ATTR_134 = 42;
    public static final int ATTR_135 = 3;
    public static final int ATTR_136 = 14;
    public static final int ATTR_137 = 3;
    public static final int ATTR_138 = 0;
    public static final int ATTR_139 = 25;
    public static final int ATTR_140 = 20;
    public static final int ATTR_141 = 44;
    public static final int ATTR_142 = 14;
    /**
     * ATTR_143 is 63, the next-to-last index of STYLEABLE_31.
     */
    public static final int ATTR_143 = 63;
    public static final int ATTR_144 = 41;
    public static final int ATTR_145 = 3;
    public static final int ATTR_146 = 0;
    public static final int ATTR_147 = 6;
    public static final int ATTR_148 = 2;
    public static final int ATTR_149 = 0;
    public static final int ATTR_150 = 2;
    public static final int ATTR_151 = 0;
    public static final int ATTR_152 = 31;
    public static final int ATTR_153 = 2;
    public static final int ATTR_154 = 31;
    public static final int ATTR_155 = 29;
    public static final int ATTR_156 = 1;
    public static final int ATTR_157 = 5;
    public static final int ATTR_158 = 0;
    public static final int ATTR_159 = 61;
    public static final int ATTR_160 = 1;
    public static final int ATTR_161 = 0;
    public static final int ATTR_162 = 48;
    public static final int ATTR_163 = 28;
    public static final int ATTR_164 = 3;
    public static final int ATTR_165 = 4;
    public static final int ATTR_166 = 10;
    public static final int ATTR_167 = 1;
    public static final int ATTR_168 = 32;
    public static final int ATTR_169 = 7;
    public static final int ATTR_170 = 0;
    public static final int ATTR_171 = 3;
    public static final int ATTR_172 = 19;
    public static final int ATTR_173 = 1;
    public static final int ATTR_174 = 2;
    /**
     * Values from 21 to 25, such as 21 here, fit STYLEABLE_5, STYLEABLE_28 and STYLEABLE_31, but
     * are one or more past the end of STYLEABLE_14.
     */
    public static final int ATTR_175 = 21;
    public static final int ATTR_176 = 15;
    public static final int ATTR_177 = 9;
    public static final int ATTR_178 = 11;
    public static final int ATTR_179 = 5;
    public static final int ATTR_180 = 2;
    public static final int ATTR_181 = 38;
    public static final int ATTR_182 = 28;
    public static final int ATTR_183 = 2;
    public static final int ATTR_184 = 57;
    public static final int ATTR_185 = 4;
    public static final int ATTR_186 = 59;
    public static final int ATTR_187 = 17;
    public static final int ATTR_188 = 26;
    public static final int ATTR_189 = 1;
    public static final int ATTR_190 = 15;
    public static final int ATTR_191 = 23;
    public static final int ATTR_192 = 37;
    public static final int ATTR_193 = 8;
    public static final int ATTR_194 = 1;
    public static final int ATTR_195 = 30;
    public static final int ATTR_196 = 13;
    public static final int ATTR_197 = 2;
    public static final int ATTR_198 = 5;
    public static final int ATTR_199 = 12;
    public static final int ATTR_200 = 0;
    public static final int ATTR_201 = 4;
    public static final int ATTR_202 = 35;
    public static final int ATTR_203 = 25;
    public static final int ATTR_204 = 12;
    public static final int ATTR_205 = 0;
    public static final int ATTR_206 = 0;
    public static final int ATTR_207 = 15;
    public static final int ATTR_208 = 0;
    public static final int ATTR_209 = 6;
    public static final int ATTR_210 = 4;
    public static final int ATTR_211 = 5;
    public static final int ATTR_212 = 4;
    public static final int ATTR_213 = 0;
    public static final int ATTR_214 = 7;
    public static final int ATTR_215 = 21;
    /**
     * Index 58 again needs STYLEABLE_31, since no other array has more than 42 entries.
     */
    public static final int ATTR_216 = 58;
    public static final int ATTR_217 = 6;
    public static final int ATTR_218 = 53;
    public static final int ATTR_219 = 0;
    public static final int ATTR_220 = 18;
    public static final int ATTR_221 = 4;
    public static final int ATTR_222 = 62;
    public static final int ATTR_223 = 14;
    public static final int ATTR_224 = 16;
    public static final int ATTR_225 = 19;
    public static final int ATTR_226 = 7;
    public static final int ATTR_227 = 7;
    public static final int ATTR_228 = 16;
    public static final int ATTR_229 = 6;
    public static final int ATTR_230 = 39;
    public static final int ATTR_231 = 21;
    public static final int ATTR_232 = 8;
    public static final int ATTR_233 = 0;
    public static final int ATTR_234 = 9;
    public static final int ATTR_235 = 49;
    public static final int ATTR_236 = 2;
    public static final int ATTR_237 = 1;
    public static final int ATTR_238 = 6;
    public static final int ATTR_239 = 35;
    public static final int ATTR_240 = 2;
    public static final int ATTR_241 = 0;
    public static final int ATTR_242 = 2;
    public static final int ATTR_243 = 0;
    public static final int ATTR_244 = 2;
    public static final int ATTR_245 = 7;
    public static final int ATTR_246 = 9;
    public static final int ATTR_247 = 29;
    public static final int ATTR_248 = 0;
    public static final int ATTR_249 = 3;
    public static final int ATTR_250 = 13;
    public static final int ATTR_251 = 1;
    public static final int ATTR_252 = 27;
    public static final int ATTR_253 = 2;
    public static final int ATTR_254 = 2;
    /**
     * Index 14 is the last slot of STYLEABLE_29 minus one, as that array's 16 entries end at 15.
     */
    public static final int ATTR_255 = 14;
    public static final int ATTR_256 = 33;
    public static final int ATTR_257 = 8;
    public static final int ATTR_258 = 4;
    public static final int ATTR_259 = 0;
    public static final int ATTR_260 = 25;
    public static final int ATTR_261 = 3;
    public static final int ATTR_262 = 2;
    public static final int ATTR_263 = 4;
    public static final int ATTR_264 = 1;
    public static final int ATTR_265 = 54;
    public static final int ATTR_266 = 26;
    public static final int ATTR_267 = 4;
    public static final int ATTR_268 = 4;
    public static final int ATTR_269 = 0;
    /**
     * 64 is the highest value in the class and the final index of STYLEABLE_31, whose 65 entries
     * run from 0 to 64.
     */
    public static final int ATTR_270 = 64;
    public static final int ATTR_271 = 50;
    public static final int ATTR_272 = 8;
    public static final int ATTR_273 = 0;
    public static final int ATTR_274 = 10;
    public static final int ATTR_275 = 6;
    public static final int ATTR_276 = 39;
    /**
     * ATTR_277 ends the constants with index 1, which exists in every array of two or more
     * entries.
     */
    public static final int ATTR_277 = 1;

    /**
     * Each STYLEABLE array lists its ids in ascending numerical order. The fields are final but
     * their elements are not, so a write through any reference changes the array for every reader.
     * STYLEABLE_1 has 8 entries, with indices 0 to 7.
     */
    public static final int[] STYLEABLE_1 = new int[] {
            16842964, 16843919, 16844096, 2130968875, 2130968898, 2130969100, 2130969101, 2130969359
        };

    /**
     * Two entries, so only indices 0 and 1 are valid.
     */
    public static final int[] STYLEABLE_2 = new int[] {
            2130969098, 2130969099
        };

    /**
     * Seven entries, with indices 0 to 6.
     */
    public static final int[] STYLEABLE_3 = new int[] {
            2130968641, 2130968651, 2130968653, 2130968981, 2130969154, 2130969204, 2130969516
        };

    /**
     * 18 entries, with indices 0 to 17; it contains both ids of STYLEABLE_20 as its last two.
     */
    public static final int[] STYLEABLE_4 = new int[] {
            16843039, 16843840, 2130968649, 2130968660, 2130968661, 2130968662, 2130968663, 2130968664,
            2130968666, 2130968667, 2130968668, 2130968960, 2130969215, 2130969217, 2130969218, 2130969221,
            2130969289, 2130969292
        };

    /**
     * 42 entries, the second longest array, with indices 0 to 41.
     */
    public static final int[] STYLEABLE_5 = new int[] {
            16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968712, 2130968713,
            2130968716, 2130968717, 2130968719, 2130968720, 2130968721, 2130968723, 2130968724, 2130968725,
            2130968726, 2130968727, 2130968728, 2130968729, 2130968734, 2130968735, 2130968736, 2130968738,
            2130968746, 2130968747, 2130968748, 2130968749, 2130968750, 2130968751, 2130968752, 2130968887,
            2130968972, 2130968984, 2130968988, 2130969274, 2130969289, 2130969292, 2130969318, 2130969434,
            2130969438
        };

    /**
     * Seven entries; it shares 2130969287 and 2130969325 with STYLEABLE_15.
     */
    public static final int[] STYLEABLE_6 = new int[] {
            2130968711, 2130968730, 2130968731, 2130968732, 2130969287, 2130969324, 2130969325
        };

    /**
     * Two entries, with indices 0 and 1.
     */
    public static final int[] STYLEABLE_7 = new int[] {
            2130968742, 2130968745
        };

    /**
     * Three entries; its middle id 2130969146 is also the only entry of STYLEABLE_24.
     */
    public static final int[] STYLEABLE_8 = new int[] {
            2130968743, 2130969146, 2130969288
        };

    /**
     * Two entries, and the first is the sole entry of STYLEABLE_10.
     */
    public static final int[] STYLEABLE_9 = new int[] {
            2130968658, 2130968659
        };

    /**
     * One entry, so only index 0 is valid.
     */
    public static final int[] STYLEABLE_10 = new int[] {
            2130968658
        };

    /**
     * Two entries, with indices 0 and 1.
     */
    public static final int[] STYLEABLE_11 = new int[] {
            2130969021, 2130969104
        };

    /**
     * Three entries, with indices 0 to 2.
     */
    public static final int[] STYLEABLE_12 = new int[] {
            16843017, 16843264, 2130968957
        };

    /**
     * One entry, so only index 0 is valid.
     */
    public static final int[] STYLEABLE_13 = new int[] {
            16843296
        };

    /**
     * 21 entries, with indices 0 to 20; it also contains the four ids that open STYLEABLE_17.
     */
    public static final int[] STYLEABLE_14 = new int[] {
            16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968649, 2130968650, 2130968812,
            2130968875, 2130968983, 2130968985, 2130968986, 2130968987, 2130968989, 2130968990, 2130969274,
            2130969289, 2130969292, 2130969361, 2130969362
        };

    /**
     * Three entries, with indices 0 to 2.
     */
    public static final int[] STYLEABLE_15 = new int[] {
            2130968710, 2130969287, 2130969325
        };

    /**
     * Ten entries, with indices 0 to 9.
     */
    public static final int[] STYLEABLE_16 = new int[] {
            16843277, 2130968836, 2130968837, 2130968838, 2130968839, 2130969203, 2130969256, 2130969536,
            2130969537, 2130969538
        };

    /**
     * Ten entries, with indices 0 to 9; its first four ids also appear in STYLEABLE_14.
     */
    public static final int[] STYLEABLE_17 = new int[] {
            16843191, 16843192, 16843193, 16843194, 2130969005, 2130969014, 2130969015, 2130969022,
            2130969023, 2130969027
        };

    /**
     * STYLEABLE_18 and STYLEABLE_19 hold the same two ids in the same order but are separate array
     * objects, so == between them is false while Arrays.equals is true.
     */
    public static final int[] STYLEABLE_18 = new int[] {
            2130968698, 2130969514
        };

    public static final int[] STYLEABLE_19 = new int[] {
            2130968698, 2130969514
        };

    /**
     * Both ids here also appear in STYLEABLE_4, STYLEABLE_5, STYLEABLE_14 and STYLEABLE_31.
     */
    public static final int[] STYLEABLE_20 = new int[] {
            2130969289, 2130969292
        };

    /**
     * Three entries; it shares its last two ids with STYLEABLE_22 and differs only in the first.
     */
    public static final int[] STYLEABLE_21 = new int[] {
            16843958, 16844159, 2130969103
        };

    /**
     * Three entries, with indices 0 to 2.
     */
    public static final int[] STYLEABLE_22 = new int[] {
            16842804, 16844159, 2130969103
        };

    /**
     * Three entries, with indices 0 to 2.
     */
    public static final int[] STYLEABLE_23 = new int[] {
            2130969198, 2130969366, 2130969461
        };

    /**
     * One entry, so only index 0 is valid.
     */
    public static final int[] STYLEABLE_24 = new int[] {
            2130969146
        };

    /**
     * One entry, so only index 0 is valid.
     */
    public static final int[] STYLEABLE_25 = new int[] {
            2130968665
        };

    /**
     * Ten entries, with indices 0 to 9.
     */
    public static final int[] STYLEABLE_26 = new int[] {
            2130968807, 2130968808, 2130968809, 2130968810, 2130968811, 2130968813, 2130968814, 2130968815,
            2130968816, 2130968817
        };

    /**
     * Eight entries, with indices 0 to 7.
     */
    public static final int[] STYLEABLE_27 = new int[] {
            16843039, 2130968610, 2130968625, 2130968646, 2130968649, 2130968650, 2130968875, 2130969152
        };

    /**
     * 26 entries, with indices 0 to 25; the ids run consecutively from 2130969378 to 2130969404,
     * with only 2130969401 absent.
     */
    public static final int[] STYLEABLE_28 = new int[] {
            2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385,
            2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393,
            2130969394, 2130969395, 2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969402,
            2130969403, 2130969404
        };

    /**
     * 16 entries, with indices 0 to 15.
     */
    public static final int[] STYLEABLE_29 = new int[] {
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130968945, 2130968954, 2130969409, 2130969437
        };

    /**
     * One entry, so only index 0 is valid.
     */
    public static final int[] STYLEABLE_30 = new int[] {
            2130969435
        };

    /**
     * 65 entries, the longest array, with indices 0 to 64, and the only one that can take ATTR
     * values from 42 to 64.
     */
    public static final int[] STYLEABLE_31 = new int[] {
            16842766, 16842906, 16843039, 16843071, 16843088, 2130968675, 2130968676, 2130968677, 2130968678,
            2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968818,
            2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130968879, 2130968880, 2130968881,
            2130968882, 2130968883, 2130968884, 2130968888, 2130968889, 2130968890, 2130968891, 2130968892,
            2130968893, 2130968894, 2130968899, 2130968967, 2130968968, 2130968969, 2130968970, 2130968975,
            2130968976, 2130968977, 2130968978, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229,
            2130969238, 2130969239, 2130969240, 2130969246, 2130969247, 2130969248, 2130969289, 2130969292,
            2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969370, 2130969371, 2130969372
        };

    /**
     * Three entries, with indices 0 to 2.
     */
    public static final int[] STYLEABLE_32 = new int[] {
            16842804, 2130968885, 2130968886
        };
}
