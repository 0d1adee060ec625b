/*
 * Holds fixed tables of integer identifiers. Each table is a public static int array, and
 * alongside them sit small int constants, from 0 to 64, that fit as positions inside those arrays.
 * Nothing here computes anything: callers read a whole array, or read one element at a position
 * given by a constant. A position means something only for the array whose entry order it was
 * chosen against. The same identifier often sits at different positions in different arrays, and
 * several arrays have identical contents, so a position must never be carried from one array to
 * another.
 */
package app.resources2;

/**
 * Styleable attribute arrays and the indexes of attributes within them.
 */
public final class ResourceIds {

  /**
   * Entries ascend numerically, and adding or removing one shifts every later entry by one place.
   * Any position constant pointing past the change would then pick a different identifier. Worked
   * case: 2130969049 sits at position 12 here, after twelve smaller entries, but at position 3 in
   * STYLEABLE_k and at 0 in STYLEABLE_R1. With 29 entries, valid positions run from 0 to 28, and
   * 29 or more throws ArrayIndexOutOfBoundsException.
   */
  public static final int[] STYLEABLE_a = new int[] {
    2130968655,
    2130968662,
    2130968663,
    2130968943,
    2130968944,
    2130968945,
    2130968946,
    2130968947,
    2130968948,
    2130968988,
    2130969015,
    2130969016,
    2130969049,
    2130969163,
    2130969170,
    2130969178,
    2130969179,
    2130969183,
    2130969203,
    2130969226,
    2130969354,
    2130969489,
    2130969544,
    2130969562,
    2130969563,
    2130969714,
    2130969718,
    2130969853,
    2130969866
  };

  /**
   * The only valid position is 0; any other throws ArrayIndexOutOfBoundsException. The same value
   * also opens STYLEABLE_O1, STYLEABLE_t2 and STYLEABLE_n4 at position 0, which is the only place
   * where those arrays line up with this one.
   */
  public static final int[] STYLEABLE_b = new int[] {
    16842931
  };

  /**
   * The single value here is found at position 0 of STYLEABLE_v0, at 3 in STYLEABLE_Y5, at 4 in
   * STYLEABLE_p7, at 11 in STYLEABLE_J1 and STYLEABLE_M1, and at 16 in STYLEABLE_K1. Finding a
   * value in one array says nothing about its position in another.
   */
  public static final int[] STYLEABLE_c = new int[] {
    16843071
  };

  /**
   * The length is 0, so every position, 0 included, throws ArrayIndexOutOfBoundsException. A loop
   * over it runs zero times, and code that wants a first entry must test the length before
   * indexing.
   */
  public static final int[] STYLEABLE_d = new int[] {};

  /**
   * Four of these six values also occur in STYLEABLE_a. The first two sit at positions 0 and 1 in
   * both arrays, but 2130969163 is at 3 here and at 13 there, and 2130969866 is at 5 here and at
   * 28 there. A constant holding 13 would be in range for STYLEABLE_a but would throw here.
   */
  public static final int[] STYLEABLE_e = new int[] {
    2130968655,
    2130968662,
    2130968865,
    2130969163,
    2130969718,
    2130969866
  };

  public static final int[] STYLEABLE_f = new int[] {
    2130969076,
    2130969209
  };

  /**
   * The first entry is smaller than every later one, so the ascending order puts it at position 0,
   * and the seven larger values follow at positions 1 to 7.
   */
  public static final int[] STYLEABLE_g = new int[] {
    16842994,
    2130968719,
    2130968720,
    2130969342,
    2130969343,
    2130969485,
    2130969657,
    2130969669
  };

  /**
   * Holds the same six values in the same order as STYLEABLE_b5, but as a separate array object.
   * So h == b5 is false while java.util.Arrays.equals(h, b5) is true, and editing the source of
   * one leaves the other unchanged.
   */
  public static final int[] STYLEABLE_h = new int[] {
    16843036,
    16843156,
    16843157,
    16843158,
    16843532,
    16843533
  };

  /**
   * 16843161 sits at position 1 here, at position 0 in STYLEABLE_j, and is the only entry of
   * STYLEABLE_c5. A constant of 1 is valid here, points at a different value in STYLEABLE_j, and
   * throws for STYLEABLE_c5.
   */
  public static final int[] STYLEABLE_i = new int[] {
    16842960,
    16843161
  };

  public static final int[] STYLEABLE_j = new int[] {
    16843161,
    16843849,
    16843850,
    16843851
  };

  /**
   * 2130969049 lands at position 3 because three smaller values come before it. Valid positions
   * are 0 to 7.
   */
  public static final int[] STYLEABLE_k = new int[] {
    16842964,
    16843919,
    16844096,
    2130969049,
    2130969077,
    2130969332,
    2130969333,
    2130969704
  };

  /**
   * Values skip 2130969700, so 2130969701 is at position 2 even though it is three above the first
   * entry. Positions cannot be computed as a value minus the first value; they depend only on
   * which values are present.
   */
  public static final int[] STYLEABLE_t = new int[] {
    2130969698,
    2130969699,
    2130969701,
    2130969702
  };

  public static final int[] STYLEABLE_u = new int[] {
    2130969328,
    2130969329,
    2130969330
  };

  /**
   * As in STYLEABLE_z, one smaller value comes first and three larger ones follow at positions 1
   * to 3.
   */
  public static final int[] STYLEABLE_y = new int[] {
    16843033,
    2130969689,
    2130969851,
    2130969852
  };

  public static final int[] STYLEABLE_z = new int[] {
    16843074,
    2130969846,
    2130969847,
    2130969848
  };

  /**
   * 16842804 at position 0 also opens STYLEABLE_B, STYLEABLE_S3, STYLEABLE_k7, STYLEABLE_p7 and
   * STYLEABLE_x0. Because it is the smallest value in each of them, it stays at 0 in every one.
   */
  public static final int[] STYLEABLE_A = new int[] {
    16842804,
    16843117,
    16843118,
    16843119,
    16843120,
    16843666,
    16843667
  };

  /**
   * With 22 entries, valid positions are 0 to 21. The last four values equal the last four of
   * STYLEABLE_I5, but at positions 18 to 21 here against 12 to 15 there. For example, 2130969148
   * is at 17 here and at 13 in STYLEABLE_I5.
   */
  public static final int[] STYLEABLE_B = new int[] {
    16842804,
    2130968648,
    2130968649,
    2130968650,
    2130968651,
    2130968652,
    2130969028,
    2130969029,
    2130969030,
    2130969031,
    2130969033,
    2130969034,
    2130969035,
    2130969036,
    2130969053,
    2130969108,
    2130969139,
    2130969148,
    2130969254,
    2130969335,
    2130969767,
    2130969822
  };

  /**
   * The largest array, with 127 entries and positions 0 to 126. Within the long run starting at
   * 2130968578 (position 2), 2130968590 sits at 14 and 2130968592 at 15, because 2130968591 is
   * absent here; that value is in STYLEABLE_c4 at position 13. One missing value is enough to
   * shift every later position.
   */
  public static final int[] STYLEABLE_C = new int[] {
    16842839,
    16842926,
    2130968578,
    2130968579,
    2130968580,
    2130968581,
    2130968582,
    2130968583,
    2130968584,
    2130968585,
    2130968586,
    2130968587,
    2130968588,
    2130968589,
    2130968590,
    2130968592,
    2130968593,
    2130968594,
    2130968595,
    2130968596,
    2130968597,
    2130968598,
    2130968599,
    2130968600,
    2130968601,
    2130968602,
    2130968603,
    2130968604,
    2130968605,
    2130968606,
    2130968607,
    2130968608,
    2130968609,
    2130968610,
    2130968614,
    2130968621,
    2130968622,
    2130968623,
    2130968624,
    2130968647,
    2130968693,
    2130968712,
    2130968713,
    2130968714,
    2130968715,
    2130968716,
    2130968722,
    2130968723,
    2130968814,
    2130968823,
    2130968878,
    2130968879,
    2130968880,
    2130968882,
    2130968883,
    2130968884,
    2130968885,
    2130968902,
    2130968904,
    2130968915,
    2130968958,
    2130969006,
    2130969011,
    2130969012,
    2130969018,
    2130969023,
    2130969040,
    2130969041,
    2130969045,
    2130969046,
    2130969048,
    2130969178,
    2130969197,
    2130969338,
    2130969339,
    2130969340,
    2130969341,
    2130969344,
    2130969345,
    2130969346,
    2130969347,
    2130969348,
    2130969349,
    2130969350,
    2130969351,
    2130969352,
    2130969517,
    2130969518,
    2130969519,
    2130969543,
    2130969545,
    2130969570,
    2130969572,
    2130969573,
    2130969574,
    2130969629,
    2130969632,
    2130969634,
    2130969635,
    2130969680,
    2130969681,
    2130969731,
    2130969790,
    2130969792,
    2130969793,
    2130969794,
    2130969796,
    2130969797,
    2130969798,
    2130969799,
    2130969810,
    2130969811,
    2130969868,
    2130969869,
    2130969872,
    2130969873,
    2130969920,
    2130969935,
    2130969936,
    2130969937,
    2130969938,
    2130969939,
    2130969940,
    2130969941,
    2130969942,
    2130969943,
    2130969944
  };

  public static final int[] STYLEABLE_D = new int[] {
    2130968656,
    2130968666,
    2130968667,
    2130968669,
    2130968670,
    2130968671,
    2130969180,
    2130969181,
    2130969405,
    2130969496,
    2130969918,
    2130969919
  };

  public static final int[] STYLEABLE_Q = new int[] {
    16843065,
    2130969168,
    2130969204,
    2130969435,
    2130969649,
    2130969651,
    2130969882,
    2130969885,
    2130969887
  };

  /**
   * 2130969510 is at position 9 here, at 13 in STYLEABLE_b0 and at 0 in STYLEABLE_l2. The three
   * values following it here recur in the same order in both of those arrays, each time offset by
   * that array's own starting point.
   */
  public static final int[] STYLEABLE_Z = new int[] {
    2130968664,
    2130969049,
    2130969096,
    2130969097,
    2130969098,
    2130969099,
    2130969100,
    2130969171,
    2130969488,
    2130969510,
    2130969512,
    2130969513
  };

  /**
   * 16843072 comes first here but second, at position 1, in STYLEABLE_v0, where 16843071 precedes
   * it.
   */
  public static final int[] STYLEABLE_a0 = new int[] {
    16843072,
    2130969220
  };

  /**
   * The three smaller values fill positions 0 to 2, so the larger ones start at 3. The pair
   * 2130969639 and 2130969642 ends the array at 17 and 18. 2130968685 is absent between positions
   * 8 and 9; it is the only entry of STYLEABLE_z4.
   */
  public static final int[] STYLEABLE_b0 = new int[] {
    16843039,
    16843040,
    16843840,
    2130968664,
    2130968680,
    2130968681,
    2130968682,
    2130968683,
    2130968684,
    2130968686,
    2130968687,
    2130968688,
    2130969157,
    2130969510,
    2130969512,
    2130969513,
    2130969516,
    2130969639,
    2130969642
  };

  public static final int[] STYLEABLE_u0 = new int[] {
    2130968628
  };

  /**
   * This array skips 2130968951 and 2130968954, which STYLEABLE_N4 keeps. So 2130968952 is at
   * position 10 here but at 3 in STYLEABLE_N4, and 2130968955 is at 12 here against 6 there.
   */
  public static final int[] STYLEABLE_v0 = new int[] {
    16843071,
    16843072,
    2130968737,
    2130968738,
    2130968739,
    2130968742,
    2130968743,
    2130968746,
    2130968949,
    2130968950,
    2130968952,
    2130968953,
    2130968955
  };

  /**
   * Has 42 entries, positions 0 to 41. 2130968817 sits at 7 here because seven smaller values
   * precede it, while in STYLEABLE_u3 only one smaller value comes first, so it is at 2.
   */
  public static final int[] STYLEABLE_x0 = new int[] {
    16842804,
    16842901,
    16842904,
    16842923,
    16843039,
    16843087,
    16843237,
    2130968817,
    2130968818,
    2130968821,
    2130968822,
    2130968824,
    2130968825,
    2130968826,
    2130968828,
    2130968829,
    2130968830,
    2130968831,
    2130968832,
    2130968833,
    2130968834,
    2130968839,
    2130968840,
    2130968841,
    2130968843,
    2130968858,
    2130968859,
    2130968860,
    2130968861,
    2130968862,
    2130968863,
    2130968864,
    2130969065,
    2130969169,
    2130969184,
    2130969189,
    2130969587,
    2130969639,
    2130969642,
    2130969653,
    2130969812,
    2130969827
  };

  /**
   * Shares 2130969636 and 2130969672 with STYLEABLE_W2, at positions 4 and 6 here and 1 and 2
   * there. 2130969670 sits between them here at 5, and that extra entry is what widens the gap.
   */
  public static final int[] STYLEABLE_m1 = new int[] {
    2130968816,
    2130968835,
    2130968836,
    2130968837,
    2130969636,
    2130969670,
    2130969672
  };

  public static final int[] STYLEABLE_u1 = new int[] {
    2130969205,
    2130969207,
    2130969208
  };

  public static final int[] STYLEABLE_y1 = new int[] {
    2130968854,
    2130968857
  };

  /**
   * 2130969393 at position 1 is also the sole entry of STYLEABLE_t4, where it is at 0.
   */
  public static final int[] STYLEABLE_B1 = new int[] {
    2130968855,
    2130969393,
    2130969637
  };

  /**
   * Has 23 entries. 2130969853 is at 18 here, at 27 in STYLEABLE_a and at 21 in STYLEABLE_o7. The
   * same identifier needs three different positions depending on the array read.
   */
  public static final int[] STYLEABLE_F1 = new int[] {
    2130968869,
    2130968870,
    2130968871,
    2130968956,
    2130969079,
    2130969080,
    2130969081,
    2130969082,
    2130969083,
    2130969084,
    2130969085,
    2130969086,
    2130969095,
    2130969150,
    2130969409,
    2130969619,
    2130969621,
    2130969705,
    2130969853,
    2130969855,
    2130969856,
    2130969863,
    2130969867
  };

  public static final int[] STYLEABLE_G1 = new int[] {
    2130969266,
    2130969267
  };

  /**
   * 16843173 opens this array and STYLEABLE_j2 at position 0, and sits at position 2 in
   * STYLEABLE_k4, where two smaller values come first.
   */
  public static final int[] STYLEABLE_H1 = new int[] {
    16843173,
    16843551,
    16844359,
    2130968629,
    2130969250
  };

  /**
   * 2130968724 is at position 1 here, after the single smaller value, and at position 0 in
   * STYLEABLE_E3 and STYLEABLE_I3.
   */
  public static final int[] STYLEABLE_I1 = new int[] {
    16843015,
    2130968717,
    2130968724,
    2130968725
  };

  /**
   * Has 124 entries, positions 0 to 123. Its first thirteen entries match STYLEABLE_M1. From there
   * M1 inserts 16843189 and 16843190, so 16843551 is at 13 here but at 15 in M1. Further on, the
   * two arrays each hold values the other lacks, so the offset between them changes more than
   * once.
   */
  public static final int[] STYLEABLE_J1 = new int[] {
    16842948,
    16842960,
    16842972,
    16842996,
    16842997,
    16842999,
    16843000,
    16843001,
    16843002,
    16843039,
    16843040,
    16843071,
    16843072,
    16843551,
    16843552,
    16843553,
    16843554,
    16843555,
    16843556,
    16843557,
    16843558,
    16843559,
    16843560,
    16843701,
    16843702,
    16843770,
    16843840,
    2130968633,
    2130968634,
    2130968675,
    2130968676,
    2130968677,
    2130968808,
    2130968938,
    2130968939,
    2130969027,
    2130969119,
    2130969120,
    2130969121,
    2130969122,
    2130969123,
    2130969124,
    2130969125,
    2130969126,
    2130969127,
    2130969128,
    2130969129,
    2130969130,
    2130969131,
    2130969133,
    2130969134,
    2130969135,
    2130969136,
    2130969137,
    2130969159,
    2130969268,
    2130969269,
    2130969270,
    2130969271,
    2130969272,
    2130969273,
    2130969274,
    2130969275,
    2130969276,
    2130969277,
    2130969278,
    2130969279,
    2130969280,
    2130969281,
    2130969282,
    2130969283,
    2130969284,
    2130969285,
    2130969286,
    2130969287,
    2130969288,
    2130969289,
    2130969290,
    2130969291,
    2130969292,
    2130969293,
    2130969294,
    2130969295,
    2130969296,
    2130969297,
    2130969298,
    2130969299,
    2130969300,
    2130969301,
    2130969302,
    2130969303,
    2130969304,
    2130969305,
    2130969306,
    2130969307,
    2130969308,
    2130969309,
    2130969310,
    2130969311,
    2130969312,
    2130969313,
    2130969315,
    2130969316,
    2130969317,
    2130969318,
    2130969319,
    2130969320,
    2130969321,
    2130969322,
    2130969323,
    2130969326,
    2130969331,
    2130969468,
    2130969469,
    2130969525,
    2130969533,
    2130969541,
    2130969564,
    2130969565,
    2130969566,
    2130969890,
    2130969892,
    2130969894,
    2130969925
  };

  /**
   * Has 115 entries, positions 0 to 114, and largely overlaps STYLEABLE_J1 and STYLEABLE_M1 with
   * different offsets. Among these arrays, 2130969327 occurs only here, between 2130969326 and
   * 2130969331.
   */
  public static final int[] STYLEABLE_K1 = new int[] {
    16842948,
    16842965,
    16842966,
    16842967,
    16842968,
    16842969,
    16842972,
    16842996,
    16842997,
    16842998,
    16842999,
    16843000,
    16843001,
    16843002,
    16843039,
    16843040,
    16843071,
    16843072,
    16843699,
    16843700,
    16843701,
    16843702,
    16843840,
    16844091,
    16844092,
    2130968675,
    2130968676,
    2130968677,
    2130968808,
    2130968847,
    2130968848,
    2130968849,
    2130968850,
    2130968851,
    2130968935,
    2130968938,
    2130968939,
    2130969119,
    2130969120,
    2130969121,
    2130969122,
    2130969123,
    2130969124,
    2130969125,
    2130969126,
    2130969127,
    2130969128,
    2130969129,
    2130969130,
    2130969131,
    2130969133,
    2130969134,
    2130969135,
    2130969136,
    2130969137,
    2130969159,
    2130969260,
    2130969268,
    2130969269,
    2130969270,
    2130969271,
    2130969272,
    2130969273,
    2130969274,
    2130969275,
    2130969276,
    2130969277,
    2130969278,
    2130969279,
    2130969280,
    2130969281,
    2130969282,
    2130969283,
    2130969284,
    2130969285,
    2130969286,
    2130969287,
    2130969288,
    2130969289,
    2130969290,
    2130969291,
    2130969292,
    2130969293,
    2130969294,
    2130969295,
    2130969296,
    2130969297,
    2130969298,
    2130969299,
    2130969300,
    2130969301,
    2130969302,
    2130969303,
    2130969304,
    2130969305,
    2130969306,
    2130969307,
    2130969308,
    2130969309,
    2130969310,
    2130969311,
    2130969312,
    2130969313,
    2130969315,
    2130969316,
    2130969317,
    2130969318,
    2130969319,
    2130969320,
    2130969321,
    2130969322,
    2130969323,
    2130969326,
    2130969327,
    2130969331
  };

  public static final int[] STYLEABLE_L1 = new int[] {
    2130968941,
    2130969537
  };

  /**
   * Has 122 entries. It lacks 2130969286 and 2130969309, both present in STYLEABLE_J1. Every entry
   * after each gap therefore moves one place closer to J1's position for it, partly cancelling the
   * two-place lead from 16843189 and 16843190.
   */
  public static final int[] STYLEABLE_M1 = new int[] {
    16842948,
    16842960,
    16842972,
    16842996,
    16842997,
    16842999,
    16843000,
    16843001,
    16843002,
    16843039,
    16843040,
    16843071,
    16843072,
    16843189,
    16843190,
    16843551,
    16843552,
    16843553,
    16843554,
    16843555,
    16843556,
    16843557,
    16843558,
    16843559,
    16843560,
    16843701,
    16843702,
    16843770,
    16843840,
    2130968633,
    2130968634,
    2130968675,
    2130968676,
    2130968677,
    2130968808,
    2130968934,
    2130968938,
    2130968939,
    2130969005,
    2130969027,
    2130969119,
    2130969120,
    2130969121,
    2130969122,
    2130969123,
    2130969124,
    2130969125,
    2130969126,
    2130969127,
    2130969128,
    2130969129,
    2130969130,
    2130969131,
    2130969133,
    2130969134,
    2130969135,
    2130969136,
    2130969137,
    2130969159,
    2130969268,
    2130969269,
    2130969270,
    2130969271,
    2130969272,
    2130969273,
    2130969274,
    2130969275,
    2130969276,
    2130969277,
    2130969278,
    2130969279,
    2130969280,
    2130969281,
    2130969282,
    2130969283,
    2130969284,
    2130969285,
    2130969287,
    2130969288,
    2130969289,
    2130969290,
    2130969291,
    2130969292,
    2130969293,
    2130969294,
    2130969295,
    2130969296,
    2130969297,
    2130969298,
    2130969299,
    2130969300,
    2130969301,
    2130969302,
    2130969303,
    2130969304,
    2130969305,
    2130969306,
    2130969307,
    2130969308,
    2130969310,
    2130969311,
    2130969312,
    2130969313,
    2130969315,
    2130969316,
    2130969317,
    2130969318,
    2130969319,
    2130969320,
    2130969321,
    2130969322,
    2130969323,
    2130969326,
    2130969331,
    2130969468,
    2130969469,
    2130969525,
    2130969533,
    2130969541,
    2130969566,
    2130969892,
    2130969894
  };

  public static final int[] STYLEABLE_N1 = new int[] {
    2130969249,
    2130969703
  };

  /**
   * Starts with 16842931, the sole entry of STYLEABLE_b; the six larger values follow at positions
   * 1 to 6.
   */
  public static final int[] STYLEABLE_O1 = new int[] {
    16842931,
    2130969263,
    2130969264,
    2130969265,
    2130969314,
    2130969324,
    2130969325
  };

  public static final int[] STYLEABLE_P1 = new int[] {
    2130968645,
    2130968981,
    2130968982,
    2130968983,
    2130968984,
    2130968985,
    2130968987,
    2130968989,
    2130968990,
    2130968991,
    2130969432
  };

  public static final int[] STYLEABLE_Q1 = new int[] {
    2130968641,
    2130968642,
    2130968672,
    2130968877,
    2130969032,
    2130969156,
    2130969679,
    2130969834
  };

  /**
   * Its single value, 2130969049, also appears in STYLEABLE_a (12), k (3), Z (1), S1 (1), W1 (4),
   * C2 (9), l4 (1), n4 (8) and Q4 (6). Only position 0 is valid here.
   */
  public static final int[] STYLEABLE_R1 = new int[] {
    2130969049
  };

  public static final int[] STYLEABLE_S1 = new int[] {
    2130968868,
    2130969049,
    2130969087,
    2130969169,
    2130969653,
    2130969667
  };

  public static final int[] STYLEABLE_T1 = new int[] {
    2130968678,
    2130968679
  };

  public static final int[] STYLEABLE_W1 = new int[] {
    16842766,
    2130968664,
    2130968665,
    2130968692,
    2130969049,
    2130969065,
    2130969101,
    2130969102,
    2130969169,
    2130969182,
    2130969408,
    2130969561,
    2130969587,
    2130969639,
    2130969642,
    2130969653,
    2130969911
  };

  /**
   * Its only value equals position 0 of STYLEABLE_T1, which adds 2130968679 at position 1.
   */
  public static final int[] STYLEABLE_X1 = new int[] {
    2130968678
  };

  public static final int[] STYLEABLE_Z1 = new int[] {
    2130969237,
    2130969336
  };

  /**
   * Seven consecutive values at positions 0 to 6. The next three values in numeric order, up to
   * 2130969149, appear in STYLEABLE_d2 at positions 6 to 8, after five smaller entries.
   */
  public static final int[] STYLEABLE_c2 = new int[] {
    2130969140,
    2130969141,
    2130969142,
    2130969143,
    2130969144,
    2130969145,
    2130969146
  };

  /**
   * Five smaller values occupy positions 0 to 4, so 2130969138 is at 5. 2130969148 is at 7 here,
   * at 17 in STYLEABLE_B and at 13 in STYLEABLE_I5.
   */
  public static final int[] STYLEABLE_d2 = new int[] {
    16844082,
    16844083,
    16844095,
    16844143,
    16844144,
    2130969138,
    2130969147,
    2130969148,
    2130969149,
    2130969899
  };

  public static final int[] STYLEABLE_e2 = new int[] {
    16843017,
    16843264,
    2130969151
  };

  public static final int[] STYLEABLE_i2 = new int[] {
    16843165,
    16843166,
    16843169,
    16843170,
    16843171,
    16843172,
    16843265,
    16843275,
    16844048,
    16844049,
    16844050,
    16844051
  };

  public static final int[] STYLEABLE_j2 = new int[] {
    16843173,
    16844052
  };

  public static final int[] STYLEABLE_k2 = new int[] {
    2130968631,
    2130968689,
    2130968710,
    2130968957,
    2130968978,
    2130969198,
    2130969199,
    2130969200,
    2130969201,
    2130969508,
    2130969589,
    2130969590,
    2130969616,
    2130969927
  };

  /**
   * The four values recur consecutively in STYLEABLE_b0 at positions 13 to 16. The first three
   * also recur in STYLEABLE_Z at 9 to 11.
   */
  public static final int[] STYLEABLE_l2 = new int[] {
    2130969510,
    2130969512,
    2130969513,
    2130969516
  };

  /**
   * Positions 0 to 9 hold ten consecutive values, 16843551 to 16843560. STYLEABLE_n2 and
   * STYLEABLE_p2 skip 16843552 and 16843553, so from 16843554 on their positions are two lower
   * than here.
   */
  public static final int[] STYLEABLE_m2 = new int[] {
    16843551,
    16843552,
    16843553,
    16843554,
    16843555,
    16843556,
    16843557,
    16843558,
    16843559,
    16843560,
    16843770,
    16843840,
    2130968980,
    2130969155,
    2130969468,
    2130969470,
    2130969890,
    2130969892,
    2130969894
  };

  /**
   * Matches STYLEABLE_p2 for positions 0 to 15. Then the tails differ by one value: 2130969929 is
   * at 16 here and at 17 in p2, and 2130969933 exists only here, at 20.
   */
  public static final int[] STYLEABLE_n2 = new int[] {
    16843551,
    16843554,
    16843555,
    16843556,
    16843557,
    16843558,
    16843559,
    16843560,
    16843770,
    16843840,
    2130968980,
    2130969155,
    2130969468,
    2130969470,
    2130969892,
    2130969894,
    2130969929,
    2130969930,
    2130969931,
    2130969932,
    2130969933
  };

  public static final int[] STYLEABLE_o2 = new int[] {
    2130968980,
    2130969027,
    2130969155,
    2130969247,
    2130969470,
    2130969525,
    2130969527,
    2130969528,
    2130969529,
    2130969530,
    2130969673,
    2130969892
  };

  /**
   * The final five values run 2130969928 to 2130969932, starting one value earlier than
   * STYLEABLE_n2's tail. That is why equal identifiers sit one position later here.
   */
  public static final int[] STYLEABLE_p2 = new int[] {
    16843551,
    16843554,
    16843555,
    16843556,
    16843557,
    16843558,
    16843559,
    16843560,
    16843770,
    16843840,
    2130968980,
    2130969155,
    2130969468,
    2130969470,
    2130969892,
    2130969894,
    2130969928,
    2130969929,
    2130969930,
    2130969931,
    2130969932
  };

  /**
   * 2130969155 is at 0 here, at 11 in STYLEABLE_n2 and STYLEABLE_p2, and at 13 in STYLEABLE_m2.
   */
  public static final int[] STYLEABLE_q2 = new int[] {
    2130969155,
    2130969470,
    2130969471,
    2130969472,
    2130969498,
    2130969500,
    2130969501,
    2130969896,
    2130969897,
    2130969898,
    2130969922,
    2130969923,
    2130969924
  };

  /**
   * Has 76 entries, positions 0 to 75. After 2130969331 it ends with four values that none of
   * STYLEABLE_J1, K1 or M1 holds in that place, so its tail positions have no counterpart there.
   */
  public static final int[] STYLEABLE_r2 = new int[] {
    16842948,
    16842996,
    16842997,
    16842999,
    16843000,
    16843001,
    16843002,
    16843701,
    16843702,
    2130968675,
    2130968676,
    2130968677,
    2130968808,
    2130968938,
    2130968939,
    2130969159,
    2130969268,
    2130969269,
    2130969270,
    2130969271,
    2130969272,
    2130969273,
    2130969274,
    2130969275,
    2130969276,
    2130969277,
    2130969278,
    2130969279,
    2130969280,
    2130969281,
    2130969282,
    2130969283,
    2130969284,
    2130969285,
    2130969286,
    2130969287,
    2130969288,
    2130969289,
    2130969290,
    2130969291,
    2130969292,
    2130969293,
    2130969294,
    2130969295,
    2130969296,
    2130969297,
    2130969298,
    2130969299,
    2130969300,
    2130969301,
    2130969303,
    2130969304,
    2130969305,
    2130969306,
    2130969307,
    2130969308,
    2130969309,
    2130969310,
    2130969311,
    2130969312,
    2130969313,
    2130969315,
    2130969316,
    2130969317,
    2130969318,
    2130969319,
    2130969320,
    2130969321,
    2130969322,
    2130969323,
    2130969326,
    2130969331,
    2130969406,
    2130969411,
    2130969434,
    2130969438
  };

  public static final int[] STYLEABLE_s2 = new int[] {
    16842927,
    16842948,
    16843046,
    16843047,
    16843048,
    2130969016,
    2130969021,
    2130969413,
    2130969652
  };

  public static final int[] STYLEABLE_t2 = new int[] {
    16842931,
    16842996,
    16842997,
    16843137
  };

  public static final int[] STYLEABLE_u2 = new int[] {
    2130969202,
    2130969206
  };

  public static final int[] STYLEABLE_x2 = new int[] {
    16843436,
    16843437
  };

  /**
   * Four consecutive values, so position equals the value minus the first value only because no
   * value in between is missing.
   */
  public static final int[] STYLEABLE_y2 = new int[] {
    2130968657,
    2130968658,
    2130968659,
    2130968660
  };

  public static final int[] STYLEABLE_z2 = new int[] {
    2130969365,
    2130969366,
    2130969367,
    2130969368,
    2130969369,
    2130969370
  };

  public static final int[] STYLEABLE_A2 = new int[] {
    16843296
  };

  public static final int[] STYLEABLE_C2 = new int[] {
    16842964,
    16843191,
    16843192,
    16843193,
    16843194,
    16843237,
    2130968664,
    2130968665,
    2130968966,
    2130969049,
    2130969183,
    2130969185,
    2130969186,
    2130969187,
    2130969190,
    2130969191,
    2130969587,
    2130969639,
    2130969642,
    2130969706,
    2130969707
  };

  public static final int[] STYLEABLE_W2 = new int[] {
    2130968815,
    2130969636,
    2130969672
  };

  public static final int[] STYLEABLE_a3 = new int[] {
    16843277,
    2130968993,
    2130968994,
    2130968995,
    2130968996,
    2130969495,
    2130969571,
    2130969950,
    2130969951,
    2130969952
  };

  /**
   * The first four values, 16843191 to 16843194, are at 0 to 3 here and at 1 to 4 in STYLEABLE_C2,
   * where 16842964 comes first.
   */
  public static final int[] STYLEABLE_j3 = new int[] {
    16843191,
    16843192,
    16843193,
    16843194,
    2130969218,
    2130969230,
    2130969231,
    2130969238,
    2130969239,
    2130969243
  };

  public static final int[] STYLEABLE_u3 = new int[] {
    16843237,
    2130968740,
    2130968817,
    2130968819,
    2130968820,
    2130968821,
    2130969587,
    2130969639,
    2130969642,
    2130969700,
    2130969706,
    2130969707
  };

  /**
   * Identical in content and order to STYLEABLE_I3 but a distinct array object. Its second value
   * is also the sole entry of STYLEABLE_f5.
   */
  public static final int[] STYLEABLE_E3 = new int[] {
    2130968724,
    2130969912
  };

  public static final int[] STYLEABLE_H3 = new int[] {
    2130969017,
    2130969019,
    2130969020,
    2130969022
  };

  public static final int[] STYLEABLE_I3 = new int[] {
    2130968724,
    2130969912
  };

  /**
   * The pair 2130969639 and 2130969642 fills positions 0 and 1 here, positions 7 and 8 in
   * STYLEABLE_N4 and 17 and 18 in STYLEABLE_b0. The pair keeps its order everywhere, but its
   * position depends on how many smaller values each array holds.
   */
  public static final int[] STYLEABLE_L3 = new int[] {
    2130969639,
    2130969642
  };

  /**
   * Shares its last two values with STYLEABLE_S3 at the same positions 1 and 2; only position 0
   * differs between the two arrays.
   */
  public static final int[] STYLEABLE_O3 = new int[] {
    16843958,
    16844159,
    2130969335
  };

  public static final int[] STYLEABLE_S3 = new int[] {
    16842804,
    16844159,
    2130969335
  };

  public static final int[] STYLEABLE_W3 = new int[] {
    2130968856,
    2130969248
  };

  public static final int[] STYLEABLE_X3 = new int[] {
    2130969488,
    2130969715,
    2130969854
  };

  public static final int[] STYLEABLE_b4 = new int[] {
    16842766,
    16842960,
    16843156,
    16843230,
    16843231,
    16843232
  };

  /**
   * Has 23 entries. Thirteen smaller values come first, so 2130968591 is at 13.
   */
  public static final int[] STYLEABLE_c4 = new int[] {
    16842754,
    16842766,
    16842960,
    16843014,
    16843156,
    16843230,
    16843231,
    16843233,
    16843234,
    16843235,
    16843236,
    16843237,
    16843375,
    2130968591,
    2130968611,
    2130968613,
    2130968630,
    2130968942,
    2130969190,
    2130969191,
    2130969497,
    2130969650,
    2130969875
  };

  public static final int[] STYLEABLE_d4 = new int[] {
    16842926,
    16843052,
    16843053,
    16843054,
    16843055,
    16843056,
    16843057,
    2130969560,
    2130969708
  };

  public static final int[] STYLEABLE_e4 = new int[] {
    2130969439,
    2130969440,
    2130969441,
    2130969442,
    2130969443,
    2130969444
  };

  public static final int[] STYLEABLE_f4 = new int[] {
    2130968633,
    2130968634,
    2130969027,
    2130969467,
    2130969469,
    2130969525,
    2130969564,
    2130969565,
    2130969566,
    2130969892
  };

  public static final int[] STYLEABLE_g4 = new int[] {
    2130969499,
    2130969502
  };

  public static final int[] STYLEABLE_h4 = new int[] {
    2130968639,
    2130968979,
    2130969260,
    2130969445,
    2130969468,
    2130969654
  };

  public static final int[] STYLEABLE_i4 = new int[] {
    2130968997,
    2130969261
  };

  public static final int[] STYLEABLE_j4 = new int[] {
    2130969764,
    2130969765,
    2130969766
  };

  public static final int[] STYLEABLE_k4 = new int[] {
    16843093,
    16843097,
    16843173,
    2130969357,
    2130969639
  };

  /**
   * 2130968664 and 2130969049 open this array at 0 and 1, the same values that sit at 0 and 1 in
   * STYLEABLE_Z.
   */
  public static final int[] STYLEABLE_l4 = new int[] {
    2130968664,
    2130969049,
    2130969216,
    2130969217,
    2130969222,
    2130969223,
    2130969227,
    2130969228,
    2130969229,
    2130969241,
    2130969242,
    2130969243,
    2130969253,
    2130969430
  };

  public static final int[] STYLEABLE_m4 = new int[] {
    2130969162,
    2130969225,
    2130969431
  };

  public static final int[] STYLEABLE_n4 = new int[] {
    16842931,
    16842964,
    16842973,
    16843039,
    2130968695,
    2130969019,
    2130969020,
    2130969038,
    2130969049,
    2130969162,
    2130969217,
    2130969219,
    2130969221,
    2130969222,
    2130969223,
    2130969224,
    2130969230,
    2130969231,
    2130969232,
    2130969233,
    2130969234,
    2130969235,
    2130969236,
    2130969240,
    2130969243,
    2130969244,
    2130969430,
    2130969639,
    2130969642,
    2130969709,
    2130969710,
    2130969711,
    2130969712,
    2130969876
  };

  public static final int[] STYLEABLE_o4 = new int[] {
    2130968853,
    2130969763
  };

  public static final int[] STYLEABLE_p4 = new int[] {
    2130968646,
    2130969024,
    2130969025,
    2130969026,
    2130969334,
    2130969402,
    2130969410,
    2130969473,
    2130969493,
    2130969504,
    2130969588,
    2130969684,
    2130969685,
    2130969686,
    2130969687,
    2130969688,
    2130969877,
    2130969878,
    2130969879
  };

  public static final int[] STYLEABLE_q4 = new int[] {
    16843126,
    16843465,
    2130969507
  };

  public static final int[] STYLEABLE_r4 = new int[] {
    2130969697
  };

  public static final int[] STYLEABLE_s4 = new int[] {
    16842972,
    16843551,
    2130969302,
    2130969468,
    2130969925
  };

  public static final int[] STYLEABLE_t4 = new int[] {
    2130969393
  };

  public static final int[] STYLEABLE_v4 = new int[] {
    2130969436,
    2130969917
  };

  public static final int[] STYLEABLE_w4 = new int[] {
    2130969509,
    2130969515
  };

  public static final int[] STYLEABLE_x4 = new int[] {
    16842948,
    16842987,
    16842993,
    2130969103,
    2130969104,
    2130969105,
    2130969106,
    2130969107,
    2130969262,
    2130969586,
    2130969678,
    2130969690
  };

  public static final int[] STYLEABLE_y4 = new int[] {
    2130969211
  };

  /**
   * Holds the value that STYLEABLE_b0 skips between 2130968684 and 2130968686.
   */
  public static final int[] STYLEABLE_z4 = new int[] {
    2130968685
  };

  public static final int[] STYLEABLE_B4 = new int[] {
    16842970,
    16843039,
    16843296,
    16843364,
    2130968858,
    2130968932,
    2130968998,
    2130969158,
    2130969192,
    2130969259,
    2130969567,
    2130969568,
    2130969627,
    2130969628,
    2130969713,
    2130969722,
    2130969926
  };

  /**
   * Skips 2130968966 between positions 4 and 5. That value sits in STYLEABLE_C2 at position 8, so
   * the five later entries here are each one position lower than a gapless run would give.
   */
  public static final int[] STYLEABLE_C4 = new int[] {
    2130968961,
    2130968962,
    2130968963,
    2130968964,
    2130968965,
    2130968967,
    2130968968,
    2130968969,
    2130968970,
    2130968971
  };

  /**
   * Seven consecutive values fill positions 0 to 6. STYLEABLE_v0 holds five of them, at 8 to 12.
   */
  public static final int[] STYLEABLE_N4 = new int[] {
    2130968949,
    2130968950,
    2130968951,
    2130968952,
    2130968953,
    2130968954,
    2130968955,
    2130969639,
    2130969642,
    2130969706,
    2130969707
  };

  public static final int[] STYLEABLE_O4 = new int[] {
    16842766,
    16842788,
    16843078,
    16843486,
    16843487,
    2130969160,
    2130969161,
    2130969251,
    2130969252,
    2130969835,
    2130969836,
    2130969837,
    2130969838,
    2130969839,
    2130969843,
    2130969844,
    2130969845,
    2130969849,
    2130969882,
    2130969883,
    2130969884,
    2130969886
  };

  public static final int[] STYLEABLE_P4 = new int[] {
    2130969675,
    2130969676,
    2130969677
  };

  public static final int[] STYLEABLE_Q4 = new int[] {
    16843039,
    2130968612,
    2130968635,
    2130968661,
    2130968664,
    2130968665,
    2130969049,
    2130969403
  };

  public static final int[] STYLEABLE_Z4 = new int[] {
    16842930,
    16843126,
    16843131,
    16843362,
    2130969544
  };

  public static final int[] STYLEABLE_a5 = new int[] {
    16842960,
    2130968940
  };

  /**
   * Same six values in the same order as STYLEABLE_h, so a position valid in one picks the same
   * value in the other. They are still two separate arrays.
   */
  public static final int[] STYLEABLE_b5 = new int[] {
    16843036,
    16843156,
    16843157,
    16843158,
    16843532,
    16843533
  };

  public static final int[] STYLEABLE_c5 = new int[] {
    16843161
  };

  public static final int[] STYLEABLE_d5 = new int[] {
    2130968999
  };

  public static final int[] STYLEABLE_e5 = new int[] {
    16843044,
    16843045,
    16843074,
    2130969656,
    2130969683,
    2130969727,
    2130969728,
    2130969732,
    2130969840,
    2130969841,
    2130969842,
    2130969881,
    2130969888,
    2130969889
  };

  public static final int[] STYLEABLE_f5 = new int[] {
    2130969912
  };

  public static final int[] STYLEABLE_g5 = new int[] {
    16842754,
    16842994,
    16843087
  };

  /**
   * Has 26 entries covering 2130969735 to 2130969762 without 2130969757 and 2130969759. 2130969756
   * is at 21, 2130969758 at 22, and 2130969760 at 23.
   */
  public static final int[] STYLEABLE_h5 = new int[] {
    2130969735,
    2130969736,
    2130969737,
    2130969738,
    2130969739,
    2130969740,
    2130969741,
    2130969742,
    2130969743,
    2130969744,
    2130969745,
    2130969746,
    2130969747,
    2130969748,
    2130969749,
    2130969750,
    2130969751,
    2130969752,
    2130969753,
    2130969754,
    2130969755,
    2130969756,
    2130969758,
    2130969760,
    2130969761,
    2130969762
  };

  /**
   * Twelve smaller values fill positions 0 to 11. The four larger ones at 12 to 15 match the last
   * four of STYLEABLE_B.
   */
  public static final int[] STYLEABLE_I5 = new int[] {
    16842901,
    16842902,
    16842903,
    16842904,
    16842906,
    16842907,
    16843105,
    16843106,
    16843107,
    16843108,
    16843692,
    16844165,
    2130969139,
    2130969148,
    2130969767,
    2130969822
  };

  public static final int[] STYLEABLE_W5 = new int[] {
    2130969817
  };

  /**
   * Has 65 entries, positions 0 to 64. 16843071 is at 3 because three smaller values precede it.
   * 2130969639 and 2130969642 are at 55 and 56.
   */
  public static final int[] STYLEABLE_Y5 = new int[] {
    16842766,
    16842906,
    16843039,
    16843071,
    16843088,
    2130968699,
    2130968700,
    2130968701,
    2130968702,
    2130968703,
    2130968704,
    2130968705,
    2130968706,
    2130968707,
    2130968708,
    2130968709,
    2130968972,
    2130968973,
    2130968974,
    2130968975,
    2130968976,
    2130968977,
    2130969057,
    2130969058,
    2130969059,
    2130969060,
    2130969061,
    2130969062,
    2130969069,
    2130969070,
    2130969071,
    2130969072,
    2130969073,
    2130969074,
    2130969075,
    2130969078,
    2130969164,
    2130969165,
    2130969166,
    2130969167,
    2130969174,
    2130969175,
    2130969176,
    2130969177,
    2130969520,
    2130969521,
    2130969522,
    2130969523,
    2130969524,
    2130969534,
    2130969535,
    2130969536,
    2130969557,
    2130969558,
    2130969559,
    2130969639,
    2130969642,
    2130969692,
    2130969693,
    2130969694,
    2130969695,
    2130969696,
    2130969719,
    2130969720,
    2130969721
  };

  public static final int[] STYLEABLE_k7 = new int[] {
    16842804,
    2130969063,
    2130969064
  };

  public static final int[] STYLEABLE_o7 = new int[] {
    16842927,
    16843072,
    2130968718,
    2130968866,
    2130968867,
    2130968943,
    2130968944,
    2130968945,
    2130968946,
    2130968947,
    2130968948,
    2130969354,
    2130969355,
    2130969404,
    2130969430,
    2130969486,
    2130969487,
    2130969544,
    2130969714,
    2130969716,
    2130969717,
    2130969853,
    2130969857,
    2130969858,
    2130969859,
    2130969860,
    2130969861,
    2130969862,
    2130969864,
    2130969865
  };

  public static final int[] STYLEABLE_p7 = new int[] {
    16842804,
    16842904,
    16842965,
    16842998,
    16843071,
    16843072,
    16843087,
    2130968664
  };

  public static final int[] STYLEABLE_q7 = new int[] {
    16843552,
    16843553,
    16843554,
    16843555,
    16843556,
    16843557,
    16843558,
    16843559,
    16843560,
    16843770,
    16843840,
    2130969890
  };

  public static final int[] STYLEABLE_r7 = new int[] {
    16842960,
    2130968653,
    2130968936,
    2130968937,
    2130969043,
    2130969261,
    2130969465,
    2130969525,
    2130969691,
    2130969891,
    2130969893
  };

  public static final int[] STYLEABLE_s7 = new int[] {
    2130968940,
    2130969580,
    2130969581,
    2130969582,
    2130969583
  };

  public static final int[] STYLEABLE_t7 = new int[] {
    16842752,
    16842970,
    2130969511,
    2130969514,
    2130969832
  };

  /**
   * Its three values recur in STYLEABLE_C2 at positions 0, 6 and 7, so only position 0 agrees
   * between the two.
   */
  public static final int[] STYLEABLE_u7 = new int[] {
    16842964,
    2130968664,
    2130968665
  };

  public static final int[] STYLEABLE_v7 = new int[] {
    16842948
  };

  /**
   * The last array, three entries at positions 0 to 2. The first two also open STYLEABLE_g5 as
   * 16842754 and 16842994? No: g5 holds 16842994 at 1 here and at 1 there, while 16842960 is at 0
   * only here.
   */
  public static final int[] STYLEABLE_w7 = new int[] {
    16842960,
    16842994,
    16842995
  };

  /**
   * The position constants are compile-time constants, so code compiled against them holds a copy
   * of each value. Changing a value here takes effect elsewhere only after that code is
   * recompiled. No array in this class refers to these constants; pairing a constant with an array
   * happens in the code that reads them.
   */
  public static final int ATTR_A0 = 3;

  public static final int ATTR_A1 = 1;

  public static final int ATTR_A3 = 5;

  /**
   * Many constants share a value, for example 0 here and in ATTR_B2, ATTR_C1, ATTR_D2 and others.
   * Equal values are legitimate because each constant is meant for its own array.
   */
  public static final int ATTR_A4 = 0;

  /**
   * From ATTR_i5 = 0 up to here, each name in that suffix group rises by one, reaching 25 at
   * ATTR_H5. A value of 25 needs an array of at least 26 entries; STYLEABLE_F1, with 23, would
   * throw.
   */
  public static final int ATTR_A5 = 18;

  /**
   * From ATTR_a6 = 1 through ATTR_z6, ATTR_A6 to ATTR_Z6 and ATTR_a7 to ATTR_j7, values rise by
   * one per name, reaching 64. No constant holds 55 or 56. Position 64 needs at least 65 entries,
   * which STYLEABLE_C, J1, K1, M1, r2 and Y5 provide.
   */
  public static final int ATTR_A6 = 27;

  public static final int ATTR_B0 = 4;

  public static final int ATTR_B2 = 0;

  public static final int ATTR_B3 = 6;

  public static final int ATTR_B5 = 19;

  public static final int ATTR_B6 = 28;

  public static final int ATTR_C0 = 5;

  public static final int ATTR_C1 = 0;

  public static final int ATTR_C3 = 10;

  public static final int ATTR_C5 = 20;

  public static final int ATTR_C6 = 29;

  public static final int ATTR_D0 = 6;

  public static final int ATTR_D1 = 1;

  public static final int ATTR_D2 = 0;

  public static final int ATTR_D3 = 11;

  public static final int ATTR_D4 = 0;

  public static final int ATTR_D5 = 21;

  public static final int ATTR_D6 = 30;

  /**
   * ATTR_E to ATTR_P count from 0 to 11 in name order, so the highest of them fits any array of 12
   * or more entries.
   */
  public static final int ATTR_E = 0;

  public static final int ATTR_E0 = 7;

  public static final int ATTR_E1 = 2;

  public static final int ATTR_E2 = 1;

  public static final int ATTR_E4 = 1;

  public static final int ATTR_E5 = 22;

  public static final int ATTR_E6 = 31;

  public static final int ATTR_F = 1;

  public static final int ATTR_F0 = 8;

  public static final int ATTR_F2 = 2;

  public static final int ATTR_F3 = 0;

  public static final int ATTR_F4 = 2;

  public static final int ATTR_F5 = 23;

  public static final int ATTR_F6 = 32;

  public static final int ATTR_G = 2;

  public static final int ATTR_G0 = 9;

  public static final int ATTR_G2 = 3;

  public static final int ATTR_G3 = 1;

  public static final int ATTR_G4 = 3;

  public static final int ATTR_G5 = 24;

  public static final int ATTR_G6 = 33;

  public static final int ATTR_H = 3;

  public static final int ATTR_H0 = 10;

  public static final int ATTR_H2 = 4;

  public static final int ATTR_H4 = 4;

  public static final int ATTR_H5 = 25;

  public static final int ATTR_H6 = 34;

  public static final int ATTR_I = 4;

  public static final int ATTR_I0 = 11;

  public static final int ATTR_I2 = 5;

  public static final int ATTR_I4 = 5;

  public static final int ATTR_I6 = 35;

  public static final int ATTR_J = 5;

  public static final int ATTR_J0 = 12;

  public static final int ATTR_J2 = 6;

  public static final int ATTR_J3 = 0;

  public static final int ATTR_J4 = 6;

  public static final int ATTR_J5 = 0;

  public static final int ATTR_J6 = 36;

  public static final int ATTR_K = 6;

  public static final int ATTR_K0 = 13;

  public static final int ATTR_K2 = 7;

  public static final int ATTR_K3 = 1;

  public static final int ATTR_K4 = 7;

  public static final int ATTR_K5 = 1;

  public static final int ATTR_K6 = 37;

  public static final int ATTR_L = 7;

  public static final int ATTR_L0 = 14;

  public static final int ATTR_L2 = 8;

  public static final int ATTR_L4 = 8;

  public static final int ATTR_L5 = 2;

  public static final int ATTR_L6 = 38;

  public static final int ATTR_M = 8;

  public static final int ATTR_M0 = 15;

  public static final int ATTR_M2 = 9;

  public static final int ATTR_M3 = 0;

  public static final int ATTR_M4 = 9;

  public static final int ATTR_M5 = 3;

  public static final int ATTR_M6 = 39;

  public static final int ATTR_N = 9;

  public static final int ATTR_N0 = 16;

  public static final int ATTR_N2 = 10;

  public static final int ATTR_N3 = 1;

  public static final int ATTR_N5 = 4;

  public static final int ATTR_N6 = 40;

  public static final int ATTR_O = 10;

  public static final int ATTR_O0 = 17;

  public static final int ATTR_O2 = 11;

  public static final int ATTR_O5 = 5;

  public static final int ATTR_O6 = 41;

  public static final int ATTR_P = 11;

  public static final int ATTR_P0 = 18;

  public static final int ATTR_P2 = 12;

  public static final int ATTR_P3 = 0;

  public static final int ATTR_P5 = 6;

  public static final int ATTR_P6 = 42;

  public static final int ATTR_Q0 = 19;

  public static final int ATTR_Q2 = 13;

  public static final int ATTR_Q3 = 1;

  public static final int ATTR_Q5 = 7;

  public static final int ATTR_Q6 = 43;

  /**
   * ATTR_R to ATTR_Y count from 1 to 8, one per letter.
   */
  public static final int ATTR_R = 1;

  public static final int ATTR_R0 = 20;

  public static final int ATTR_R2 = 14;

  public static final int ATTR_R3 = 2;

  public static final int ATTR_R4 = 0;

  public static final int ATTR_R5 = 8;

  public static final int ATTR_R6 = 44;

  public static final int ATTR_S = 2;

  public static final int ATTR_S0 = 21;

  public static final int ATTR_S2 = 15;

  public static final int ATTR_S4 = 1;

  public static final int ATTR_S5 = 9;

  public static final int ATTR_S6 = 45;

  public static final int ATTR_T = 3;

  public static final int ATTR_T0 = 22;

  public static final int ATTR_T2 = 16;

  public static final int ATTR_T3 = 0;

  public static final int ATTR_T4 = 2;

  public static final int ATTR_T5 = 10;

  public static final int ATTR_T6 = 46;

  public static final int ATTR_U = 4;

  public static final int ATTR_U0 = 23;

  public static final int ATTR_U1 = 0;

  public static final int ATTR_U2 = 19;

  public static final int ATTR_U3 = 1;

  public static final int ATTR_U4 = 3;

  public static final int ATTR_U5 = 12;

  public static final int ATTR_U6 = 47;

  public static final int ATTR_V = 5;

  public static final int ATTR_V0 = 24;

  public static final int ATTR_V1 = 1;

  public static final int ATTR_V2 = 20;

  public static final int ATTR_V3 = 2;

  public static final int ATTR_V4 = 4;

  public static final int ATTR_V5 = 14;

  public static final int ATTR_V6 = 48;

  public static final int ATTR_W = 6;

  public static final int ATTR_W0 = 25;

  public static final int ATTR_W4 = 5;

  public static final int ATTR_W6 = 49;

  public static final int ATTR_X = 7;

  public static final int ATTR_X0 = 26;

  public static final int ATTR_X2 = 0;

  public static final int ATTR_X4 = 6;

  public static final int ATTR_X5 = 0;

  public static final int ATTR_X6 = 50;

  public static final int ATTR_Y = 8;

  public static final int ATTR_Y0 = 27;

  public static final int ATTR_Y1 = 0;

  public static final int ATTR_Y2 = 1;

  public static final int ATTR_Y3 = 0;

  public static final int ATTR_Y4 = 7;

  public static final int ATTR_Y6 = 51;

  public static final int ATTR_Z0 = 28;

  public static final int ATTR_Z2 = 2;

  public static final int ATTR_Z3 = 1;

  public static final int ATTR_Z5 = 0;

  public static final int ATTR_Z6 = 52;

  public static final int ATTR_a1 = 29;

  public static final int ATTR_a2 = 0;

  public static final int ATTR_a4 = 2;

  public static final int ATTR_a6 = 1;

  public static final int ATTR_a7 = 53;

  public static final int ATTR_b1 = 30;

  public static final int ATTR_b2 = 1;

  public static final int ATTR_b3 = 1;

  public static final int ATTR_b6 = 2;

  public static final int ATTR_b7 = 54;

  public static final int ATTR_c0 = 0;

  public static final int ATTR_c1 = 31;

  public static final int ATTR_c3 = 2;

  public static final int ATTR_c6 = 3;

  /**
   * Follows ATTR_b7 = 54, leaving 55 and 56 unnamed; the count then continues by one per name to
   * ATTR_j7 = 64.
   */
  public static final int ATTR_c7 = 57;

  public static final int ATTR_d0 = 1;

  public static final int ATTR_d1 = 32;

  public static final int ATTR_d3 = 3;

  public static final int ATTR_d6 = 4;

  public static final int ATTR_d7 = 58;

  public static final int ATTR_e0 = 2;

  public static final int ATTR_e1 = 33;

  public static final int ATTR_e3 = 4;

  public static final int ATTR_e6 = 5;

  public static final int ATTR_e7 = 59;

  public static final int ATTR_f0 = 3;

  public static final int ATTR_f1 = 34;

  public static final int ATTR_f2 = 0;

  public static final int ATTR_f3 = 6;

  public static final int ATTR_f6 = 6;

  public static final int ATTR_f7 = 60;

  public static final int ATTR_g0 = 4;

  public static final int ATTR_g1 = 35;

  public static final int ATTR_g2 = 1;

  public static final int ATTR_g3 = 7;

  public static final int ATTR_g6 = 7;

  public static final int ATTR_g7 = 61;

  public static final int ATTR_h0 = 5;

  public static final int ATTR_h1 = 36;

  public static final int ATTR_h2 = 2;

  public static final int ATTR_h3 = 8;

  public static final int ATTR_h6 = 8;

  public static final int ATTR_h7 = 62;

  public static final int ATTR_i0 = 6;

  public static final int ATTR_i1 = 37;

  public static final int ATTR_i3 = 9;

  public static final int ATTR_i5 = 0;

  public static final int ATTR_i6 = 9;

  public static final int ATTR_i7 = 63;

  public static final int ATTR_j0 = 7;

  /**
   * From ATTR_A0 = 3 the values rise by one per name to ATTR_i1 = 37, then jump to 39 here, so 38
   * is unnamed. The run ends at ATTR_l1 = 41, which needs at least 42 entries, exactly the length
   * of STYLEABLE_x0.
   */
  public static final int ATTR_j1 = 39;

  public static final int ATTR_j5 = 1;

  public static final int ATTR_j6 = 10;

  public static final int ATTR_j7 = 64;

  public static final int ATTR_k0 = 8;

  public static final int ATTR_k1 = 40;

  public static final int ATTR_k3 = 0;

  public static final int ATTR_k5 = 2;

  public static final int ATTR_k6 = 11;

  public static final int ATTR_l = 0;

  public static final int ATTR_l0 = 9;

  public static final int ATTR_l1 = 41;

  public static final int ATTR_l3 = 1;

  public static final int ATTR_l5 = 3;

  public static final int ATTR_l6 = 12;

  /**
   * ATTR_l7, ATTR_m7 and ATTR_n7 are 0, 1 and 2, so together they fit any array of three or more
   * entries.
   */
  public static final int ATTR_l7 = 0;

  public static final int ATTR_m = 1;

  public static final int ATTR_m0 = 10;

  public static final int ATTR_m3 = 2;

  public static final int ATTR_m5 = 4;

  public static final int ATTR_m6 = 13;

  public static final int ATTR_m7 = 1;

  public static final int ATTR_n = 2;

  public static final int ATTR_n0 = 11;

  public static final int ATTR_n1 = 0;

  public static final int ATTR_n3 = 3;

  public static final int ATTR_n5 = 5;

  public static final int ATTR_n6 = 14;

  public static final int ATTR_n7 = 2;

  public static final int ATTR_o = 3;

  public static final int ATTR_o0 = 12;

  public static final int ATTR_o1 = 1;

  public static final int ATTR_o3 = 4;

  public static final int ATTR_o5 = 6;

  public static final int ATTR_o6 = 15;

  public static final int ATTR_p = 4;

  public static final int ATTR_p0 = 13;

  public static final int ATTR_p1 = 2;

  public static final int ATTR_p3 = 5;

  public static final int ATTR_p5 = 7;

  public static final int ATTR_p6 = 16;

  public static final int ATTR_q = 5;

  public static final int ATTR_q0 = 14;

  public static final int ATTR_q1 = 3;

  public static final int ATTR_q3 = 6;

  public static final int ATTR_q5 = 8;

  public static final int ATTR_q6 = 17;

  public static final int ATTR_r = 6;

  public static final int ATTR_r0 = 15;

  public static final int ATTR_r1 = 4;

  public static final int ATTR_r3 = 7;

  public static final int ATTR_r5 = 9;

  public static final int ATTR_r6 = 18;

  public static final int ATTR_s = 7;

  public static final int ATTR_s0 = 16;

  public static final int ATTR_s1 = 5;

  public static final int ATTR_s3 = 8;

  public static final int ATTR_s5 = 10;

  public static final int ATTR_s6 = 19;

  public static final int ATTR_t0 = 17;

  public static final int ATTR_t1 = 6;

  public static final int ATTR_t3 = 9;

  public static final int ATTR_t5 = 11;

  public static final int ATTR_t6 = 20;

  public static final int ATTR_u4 = 0;

  public static final int ATTR_u5 = 12;

  public static final int ATTR_u6 = 21;

  /**
   * ATTR_v, ATTR_w and ATTR_x are 0, 1 and 2, a separate three-position group from ATTR_l7 to
   * ATTR_n7 despite the equal values.
   */
  public static final int ATTR_v = 0;

  public static final int ATTR_v1 = 0;

  public static final int ATTR_v2 = 0;

  public static final int ATTR_v3 = 0;

  public static final int ATTR_v5 = 13;

  public static final int ATTR_v6 = 22;

  public static final int ATTR_w = 1;

  public static final int ATTR_w0 = 3;

  public static final int ATTR_w1 = 1;

  public static final int ATTR_w2 = 1;

  public static final int ATTR_w3 = 1;

  public static final int ATTR_w5 = 14;

  public static final int ATTR_w6 = 23;

  public static final int ATTR_x = 2;

  public static final int ATTR_x1 = 2;

  public static final int ATTR_x3 = 2;

  public static final int ATTR_x5 = 15;

  public static final int ATTR_x6 = 24;

  public static final int ATTR_y0 = 0;

  public static final int ATTR_y3 = 3;

  public static final int ATTR_y5 = 16;

  public static final int ATTR_y6 = 25;

  public static final int ATTR_z0 = 1;

  public static final int ATTR_z1 = 0;

  public static final int ATTR_z3 = 4;

  public static final int ATTR_z5 = 17;

  /**
   * Declarations are ordered by name, uppercase before lowercase, not by value. The members of one
   * counting run are therefore spread across the file and must be found by their suffix.
   */
  public static final int ATTR_z6 = 26;
}
