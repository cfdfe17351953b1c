/**
 * Shared numeric ids that classes pick up by implementing this interface: resource ids 0 to 14,
 * entry indices inside each resource, string ids that index a language's string table, and
 * per-language lookup tables. MainMenu and OptionsList implement it so they can pass names such as
 * STR_BACK straight to ResourceCache.getString.
 */
public interface AppConstants {
  // Resource ids.
  int RES_0= 0;
  int RES_1= 1;
  int RES_2= 2;
  int RES_3= 3;
  int RES_4= 4;
  int RES_5= 5;
  int RES_6= 6;
  int RES_7= 7;
  int RES_8= 8;
  int RES_9= 9;
  int RES_10= 10;
  int RES_11= 11;
  int RES_12= 12;
  /**
   * The two string tables each hold 151 entries per RES_ENTRY_COUNTS, which covers string ids 0
   * through 150.
   */
  int RES_STRINGS_DE= 13;
  int RES_STRINGS_EN= 14;
  // Entry indices within the resources.
  int RES_0_ENTRY_0= 0;
  int RES_1_ENTRY_0= 0;
  int RES_2_ENTRY_0= 0;
  int RES_3_ENTRY_0= 0;
  int RES_3_ENTRY_1= 1;
  int RES_4_ENTRY_0= 0;
  int RES_5_ENTRY_0= 0;
  int RES_6_ENTRY_0= 0;
  int RES_7_ENTRY_0= 0;
  int RES_7_ENTRY_1= 1;
  int RES_7_ENTRY_2= 2;
  int RES_7_ENTRY_3= 3;
  int RES_7_ENTRY_4= 4;
  int RES_7_ENTRY_5= 5;
  int RES_7_ENTRY_6= 6;
  int RES_7_ENTRY_7= 7;
  int RES_7_ENTRY_8= 8;
  int RES_7_ENTRY_9= 9;
  int RES_7_ENTRY_10= 10;
  int RES_8_ENTRY_0= 0;
  int RES_9_ENTRY_0= 0;
  int RES_9_ENTRY_2= 2;
  int RES_9_ENTRY_3= 3;
  int RES_10_ENTRY_0= 0;
  int RES_11_ENTRY_0= 0;
  int RES_11_ENTRY_1= 1;
  int RES_12_ENTRY_0= 0;
  // String ids within the string tables.
  int STR_TITLE= 0;
  int STR_CONTINUE= 1;
  int STR_RESUME= 2;
  int STR_NEW_GAME= 3;
  int STR_SAVE= 4;
  int STR_EXIT= 5;
  int STR_HELP= 6;
  int STR_OPTIONS= 7;
  int STR_HIGH_SCORES= 8;
  int STR_OPTIONS_COMMAND= 9;
  int STR_BACK= 10;
  int STR_11= 11;
  int STR_12= 12;
  int STR_13= 13;
  int STR_SOUND= 14;
  int STR_VIBRATION= 15;
  int STR_HELP_TEXT= 16;
  int STR_GREETING_PREFIX= 17;
  int STR_GREETING_SUFFIX= 18;
  int STR_NAME_PROMPT= 19;
  int STR_20= 20;
  int STR_21= 21;
  int STR_22= 22;
  int STR_42= 42;
  int STR_62= 62;
  int STR_63= 63;
  int STR_83= 83;
  int STR_84= 84;
  int STR_85= 85;
  int STR_86= 86;
  int STR_87= 87;
  int STR_88= 88;
  int STR_89= 89;
  int STR_90= 90;
  int STR_91= 91;
  int STR_92= 92;
  int STR_93= 93;
  int STR_134= 134;
  int STR_135= 135;
  int STR_136= 136;
  int STR_137= 137;
  int STR_138= 138;
  int STR_139= 139;
  int STR_140= 140;
  int STR_141= 141;
  int STR_142= 142;
  int STR_143= 143;
  int STR_144= 144;
  int STR_145= 145;
  int STR_146= 146;
  int STR_147= 147;
  int STR_148= 148;
  int STR_149= 149;
  int STR_150= 150;
  /**
   * Equals the length of RES_ENTRY_COUNTS, so valid resource ids run from 0 to 14.
   */
  int RES_COUNT= 15;
  // Number of entries in each resource.
  int[] RES_ENTRY_COUNTS= {
    1, 1, 1, 2, 1,
    1, 1, 11, 10,
    4, 1, 2,
    1, 151, 151
  };
  /**
   * A position in this array is the language index for both tables below; for example index 1,
   * "de", maps to string resource 13 (RES_STRINGS_DE) and secondary resource 11.
   */
  String[] LANGUAGE_CODES= { "en", "de" };
  // Per-language resource ids, in the order of LANGUAGE_CODES.
  int[] LANGUAGE_STRING_RESOURCES= { 14, 13 };
  int[] LANGUAGE_SECONDARY_RESOURCES= { 12, 11 };
}
