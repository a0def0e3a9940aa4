/*
 * Holds string keys used as SharedPreferences file and entry names, plus two mutable static values
 * shared across the app. The level, boost and quest keys all live in the preference file named by
 * prefLevels, so renaming any of them means stored progress is no longer found.
 */
package com.ixsatix.poprings;

public class Flags {

    public static String prefHighScore ="High_score_pref";
    public static String prefHighScoreD ="High_score_pref_d";
    public static String prefHighScoreC ="High_score_pref_c";
    public static String prefHighScoreDt ="High_score_pref_dtt";
    public static String prefHighScoreCt ="High_score_pref_ctt";
    public static String prefgsDope="dope_game_stete";
    public static String prefgsClassic="classic_game_stete";
    public static String prefgsDopeTimeT="dope_game_stete_tt";
    public static String prefgsClassicTimeT="classic_game_stete_tt";
    public static String prefLevels ="Levels_pop_rings";

    public static String levelClassic="Level_classic";
    public static String levelDope="Level_dope";
    public static String levelDope_tt="Level_dope_time_trial";
    public static String levelClassic_tt="Level_classic_time_trial";

    public static String lClassic_count="Level_classic_count";
    public static String lDope_count="Level_dope_count";
    public static String lDope_tt_count="Level_dope_time_trial_count";
    public static String lClassic_tt_count="Level_classic_time_trial_count";

    public static String prefBoost ="Base_boost_pref";
    public static String nextQuest="quest_for_boost";
    public static String Levels_count="Levels_count_pop_rings";

    /**
     * FragmentMain.updateLevels sets this from the stored boost each time the menu is built; it
     * stays zero until that runs.
     */
    public static int baseBoost;
    public static boolean hasVideo=false;

}
