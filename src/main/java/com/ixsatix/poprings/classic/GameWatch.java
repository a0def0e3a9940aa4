/*
 * Holds the shared game state as static fields read and written directly by the game classes.
 * reset returns every field to its starting value.
 */
package com.ixsatix.poprings.classic;

import com.ixsatix.poprings.Flags;

public class GameWatch {

    static double velocity = 12;
    static boolean outside = true;
    static int scoreBooster = Flags.baseBoost;
    static boolean lastPop = false;
    static int levelCheck = 10;
    static int ringsCount = 3;
    static long scr = 0;
    /**
     * resumeGame in GameView overrides this with 10 lives.
     */
    static int lifeCount = 20;
    static int burstCount = 0; //No. of bubbles popped
    static int mChance = 1;
    static boolean secondChance = false;

    public static void reset() {

        mChance = 1;

        velocity = 12;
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
