/*
 * Tests the dope mode through DopeGame and its DopeGameView, whose circles grow by one with each
 * drawn frame. Each test starts from the menu with Flags.hasVideo cleared, so an ended game shows
 * the game-over overlay. A frame is drawn on a bitmap canvas to give the circles bounds before
 * their centres are tapped. The cases mirror the classic mode: fill and pop, lives, the two-minute
 * time trial, level progress, the saved high score and remaking the drawing surface.
 */
package com.ixsatix.poprings.dope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import com.ixsatix.poprings.Flags;
import com.ixsatix.poprings.MainActivity;
import com.ixsatix.poprings.Play;
import com.ixsatix.poprings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DopeGameTest {

    private MainActivity activity;
    private DopeGame game;

    /**
     * Starts a mode with no reward video ready, so that a game ends on the game-over overlay.
     */
    private void start(int button) {
        activity = Play.launch();
        // Set after launch, because the ad load that onCreate starts sets this flag to true when
        // it finishes.
        Flags.hasVideo = false;
        game = Play.tap(activity, button);
    }

    /**
     * Returns 0 for a key that was never written.
     */
    private long saved(String key) {
        return activity.getSharedPreferences(Flags.prefHighScore, Context.MODE_PRIVATE).getLong(key, 0);
    }

    private void draw() {
        game.gameView.gDraw(Play.canvas(game.gameView));
    }

    /**
     * Draws one frame, which gives the circles their bounds, and returns a filled one that has
     * not yet hit anything.
     */
    private DopeCircleCanvas drawAndPickFilled() {
        draw();
        for (DopeCircleCanvas circle : game.gameView.sprintos) {
            if (!circle.isRing() && circle.getnScore() == 0) {
                return circle;
            }
        }
        throw new AssertionError("no filled circle");
    }

    private void tap(DopeCircleCanvas circle) {
        Play.touch(game.gameView, circle.getR().centerX(), circle.getR().centerY());
    }

    @Test
    public void lifeModeCirclesGrowFillPopAndMissesEndTheGameWithTheHighScore() {
        start(R.id.playGameDope);
        DopeCircleCanvas circle = drawAndPickFilled();
        // After the first frame the circle has radius 2, and the next frame grows it to 3.
        assertEquals(2, circle.getRadius());
        draw();
        assertEquals(3, circle.getRadius());

        circle.setRing(true);
        tap(circle);
        assertFalse(circle.isRing());
        tap(circle);
        assertFalse(game.gameView.sprintos.contains(circle));
        // One pop gives 10 points at x1 and one step of level progress.
        assertEquals("Score: 10 x1", Play.text(activity, R.id.dopescore_text));
        assertEquals(1, game.levelProgress.getProgress());

        for (int i = 0; i < 20; i++) {
            Play.miss(game.gameView);
        }
        assertEquals("Life: 0", Play.text(activity, R.id.dopehealth_text));
        assertEquals(View.VISIBLE, Play.visibility(activity, R.id.dopegameOverLay));
        // With no earlier best, the 10 points are saved as a new high score under the dope
        // life-mode key.
        assertEquals("Final Score\n10\n\nTotal Pops: 1\nNew High Score: 10", Play.text(activity, R.id.dopehigh_score));
        assertEquals(10, saved(Flags.prefHighScoreD));

        activity.findViewById(R.id.restart_dope_game).performClick();
        assertEquals(View.GONE, Play.visibility(activity, R.id.dopegameOverLay));
        assertEquals("Life: 20", Play.text(activity, R.id.dopehealth_text));
    }

    @Test
    public void timeTrialStartsAtTheFirstTapAndEndsAfterTwoMinutes() {
        start(R.id.playTimeTrailDope);
        assertEquals("Time: 02:00", Play.text(activity, R.id.dopehealth_text));
        CountDownTimer before = DopeGame.countDownTimer;
        tap(drawAndPickFilled());
        // The first tap replaces the timer that existed on entry, so the countdown starts then and
        // not when the screen opens.
        assertNotSame(before, DopeGame.countDownTimer);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals("Time: 00:00", Play.text(activity, R.id.dopehealth_text));
        assertEquals(View.VISIBLE, Play.visibility(activity, R.id.dopegameOverLay));
        // The one pop made before time ran out is saved under the dope time-trial key.
        assertEquals(10, saved(Flags.prefHighScoreDt));
    }

    @Test
    public void theFifthPopRaisesTheSavedLevelAndAHighScoreIsKeptUntilBeaten() {
        start(R.id.playGameDope);
        // After the fifth call the level is 2 and the bar's maximum is 10, and a best of 50 is
        // already saved, so these calls also store the high score.
        for (int pop = 1; pop <= 5; pop++) {
            game.onScoreChange(pop, 0);
        }
        assertEquals(2, activity.getSharedPreferences(Flags.prefLevels, Context.MODE_PRIVATE).getInt(Flags.levelDope, 1));
        assertEquals("Level: 2", Play.text(activity, R.id.dope_this_level));
        assertEquals(10, game.levelProgress.getMax());
        assertEquals(50, saved(Flags.prefHighScoreD));

        // A score equal to the saved 50 keeps the saved best and shows it without the New prefix.
        DopeGameWatch.scr = 50;
        game.updateHighScore();
        assertTrue(Play.text(activity, R.id.dopehigh_score).endsWith("\nHigh Score: 50"));
    }

    @Test
    public void aSurfaceMadeAgainWithinASecondStartsTheDrawingThreadOnce() {
        start(R.id.playGameDope);
        SurfaceHolder.Callback surface = Play.remakeSurfaceWithinASecond(game.gameView);
        // After the delayed starts, the thread from the last creation is running, and dropping the
        // surface again stops it at once.
        assertTrue(game.gameView.gameThread.isAlive());
        surface.surfaceDestroyed(game.gameView.getHolder());
        assertFalse(game.gameView.gameThread.isAlive());
    }
}
