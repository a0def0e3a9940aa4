/*
 * Holds the game's counters as static fields for the dope package. reset restores every field to
 * its declared start value. Because nothing is tied to an instance, all views share one set of
 * values.
 */
package com.ixsatix.poprings.dope;

import com.ixsatix.poprings.Flags;

class DopeGameWatch {

    static boolean outside = true;
    static double velocity = 12;
    static int scoreBooster = Flags.baseBoost;
    static boolean lastPop = false;
    static int levelCheck = 10;
    static int ringsCount = 3;
    /**
     * Never read or written by the view shown beside it.
     */
    static long scr = 0;
    static int lifeCount = 20;
    static int burstCount = 0;

    static int mChance = 0;
    static boolean secondChance;


    static void reset() {

        velocity = 12;
        mChance = 0;
        outside = true;
        scoreBooster = Flags.baseBoost;
        lastPop = false;
        levelCheck = 10;
        ringsCount = 3;
        scr = 0;
        lifeCount = 20;
        burstCount = 0;
        secondChance = false;
    }
}
