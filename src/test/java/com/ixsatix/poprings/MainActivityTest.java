/*
 * Drives the menu and its hand-off to the games through MainActivity. It covers the saved levels
 * and the score booster the menu derives from them, and opening each mode and returning with Back.
 * It also checks that a time trial's timer stops when its game is left, and covers the tutorial
 * ring and the rate and share links. Levels are written straight into the levels preferences
 * before a launch or a Back, and the menu reads them when it is shown.
 */
package com.ixsatix.poprings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixsatix.poprings.classic.ClassicGame;
import com.ixsatix.poprings.dope.DopeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Writes all four mode levels in one commit, which is synchronous, so the next menu shown
     * reads them.
     */
    private static void saveLevels(int classic, int classicTimeTrial, int dope, int dopeTimeTrial) {
        RuntimeEnvironment.getApplication().getSharedPreferences(Flags.prefLevels, Context.MODE_PRIVATE).edit()
                .putInt(Flags.levelClassic, classic)
                .putInt(Flags.levelClassic_tt, classicTimeTrial)
                .putInt(Flags.levelDope, dope)
                .putInt(Flags.levelDope_tt, dopeTimeTrial)
                .commit();
    }

    @Test
    public void menuShowsSavedLevelsAndRaisesBoosterOnceEveryModeIsPastTheQuest() {
        // The lowest level here is 6, which is past level 5 but not level 10, so the booster shows
        // x2 and the next target is level 10 for x3.
        saveLevels(7, 9, 6, 8);
        MainActivity activity = Play.launch();

        assertEquals("Level 7", Play.text(activity, R.id.level_classic));
        assertEquals("Level 9", Play.text(activity, R.id.level_classic_timeTrial));
        assertEquals("Level 6", Play.text(activity, R.id.level_dope));
        assertEquals("Level 8", Play.text(activity, R.id.level_dope_timeTrial));
        assertEquals("x2", Play.text(activity, R.id.x_now));
        assertEquals("Clear level 10 in all modes for x3 score booster", Play.text(activity, R.id.x_increment_text));
        // The menu keeps the booster in the static Flags.baseBoost as well as in its text.
        assertEquals(2, Flags.baseBoost);
    }

    @Test
    public void boosterStaysWhileOneModeIsAtTheQuestAndRisesOneStepAtATime() {
        // One mode still at level 5 holds the booster at x1 even with the others at 30: level 5
        // has to be cleared, not just reached, in every mode.
        saveLevels(5, 30, 30, 30);
        MainActivity activity = Play.launch();
        assertEquals("x1", Play.text(activity, R.id.x_now));
        assertEquals("Clear level 5 in all modes for x2 score booster", Play.text(activity, R.id.x_increment_text));

        // With every mode at 30 the booster rises only to x2 and asks for level 10 next, so one
        // launch moves it a single step, not to the highest step the levels would allow.
        saveLevels(30, 30, 30, 30);
        activity = Play.launch();
        assertEquals("x2", Play.text(activity, R.id.x_now));
        assertEquals("Clear level 10 in all modes for x3 score booster", Play.text(activity, R.id.x_increment_text));
    }

    @Test
    public void eachModeOpensAndBackReturnsToTheMenuWithFreshLevels() {
        MainActivity activity = Play.launch();
        int[] buttons = {R.id.playGame, R.id.playGameDope, R.id.classicTimedGame, R.id.playTimeTrailDope};
        Class<?>[] games = {ClassicGame.class, DopeGame.class, ClassicGame.class, DopeGame.class};
        int[] health = {R.id.health_text, R.id.dopehealth_text, R.id.health_text, R.id.dopehealth_text};
        // Life modes show 20 lives and time trials a two-minute clock before the first tap.
        String[] shown = {"Life: 20", "Life: 20", "Time: 02:00", "Time: 02:00"};
        for (int mode = 0; mode < 4; mode++) {
            assertEquals(games[mode], Play.tap(activity, buttons[mode]).getClass());
            assertEquals(shown[mode], Play.text(activity, health[mode]));

            // Changes the classic level while a game is up, to 2 for the first mode through 5 for
            // the last, so the check after Back proves the menu rereads the preferences rather
            // than keeping its old text.
            saveLevels(mode + 2, 1, 1, 1);
            activity.onBackPressed();
            // Back pops the game off the back stack that startGame put it on, and idle runs the
            // pending fragment transaction.
            Play.idle();
            assertEquals(FragmentMain.class, Play.screen(activity).getClass());
            assertEquals("Level " + (mode + 2), Play.text(activity, R.id.level_classic));
        }
    }

    @Test
    public void leavingATimeTrialMidCountdownStopsItsTimer() {
        MainActivity activity = Play.launch();
        int[] buttons = {R.id.classicTimedGame, R.id.playTimeTrailDope};
        int[] games = {R.id.classicGame, R.id.dopeGame};
        for (int mode = 0; mode < 2; mode++) {
            Play.tap(activity, buttons[mode]);
            // This tap is the first in the time trial, so it starts the countdown without popping
            // anything.
            Play.miss(activity.findViewById(games[mode]));
            activity.onBackPressed();
            // Runs past the full two minutes, so a timer left running would have finished while
            // the menu is shown; the menu must still be the screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
            assertEquals(FragmentMain.class, Play.screen(activity).getClass());
        }
        // The games hold their timers in static fields, which leaving a game sets back to null.
        assertNull(ClassicGame.countDownTimer);
        assertNull(DopeGame.countDownTimer);
    }

    @Test
    public void tutorialRingFillsThenPopsAndGotItCloses() {
        MainActivity activity = Play.launch();
        View tutorial = activity.findViewById(R.id.tutorial);
        TextView ring = activity.findViewById(R.id.tut_ring);

        activity.findViewById(R.id.tutorial_launch).performClick();
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        // The first tap fills the ring and the second pops it, hiding it and resetting its text;
        // opening the tutorial again shows the ring once more.
        ring.performClick();
        assertEquals("Another tap to pop the ring", ring.getText().toString());
        ring.performClick();
        assertEquals(View.GONE, ring.getVisibility());
        assertEquals("Tap to fill the ring", ring.getText().toString());
        activity.findViewById(R.id.tutorial_got_it).performClick();
        assertEquals(View.GONE, tutorial.getVisibility());

        activity.findViewById(R.id.tutorial_launch).performClick();
        assertEquals(View.VISIBLE, ring.getVisibility());
    }

    @Test
    public void rateOpensTheStorePage() {
        MainActivity activity = Play.launch();
        activity.findViewById(R.id.rate_app).performClick();

        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.ixsatix.poprings", rate.getDataString());
    }

    @Test
    public void shareOffersAChooserForTheStoreLink() {
        MainActivity activity = Play.launch();
        activity.findViewById(R.id.share_app).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Only the end of the shared text is fixed to the store link, so any words before it may
        // change.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.ixsatix.poprings"));
    }
}
