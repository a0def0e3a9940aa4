/*
 * Tests the classic mode's rules through ClassicGame and its GameView: filling and popping rings,
 * lives, the two-minute time trial, the score booster, level progress and the saved high score.
 * Each test starts from the menu with Flags.hasVideo cleared, so an ended game shows the game-over
 * overlay rather than a reward panel. Sprites get their bounds only when a frame is drawn, so the
 * tests draw once on a bitmap canvas before tapping a sprite's centre. Scores and boosters are
 * read from GameWatch's static fields, which some tests also set directly.
 */
package com.ixsatix.poprings.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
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
public class ClassicGameTest {

    private MainActivity activity;
    private ClassicGame game;

    /**
     * Starts a mode with no reward video ready, so that a game ends on the game-over overlay.
     */
    private void start(int button) {
        activity = Play.launch();
        // Cleared only after launch, because onCreate starts loading a video and a finished load
        // sets this flag back to true.
        Flags.hasVideo = false;
        game = Play.tap(activity, button);
    }

    /**
     * Draws one frame, which gives the sprites their bounds, and returns a filled one that has
     * not yet hit a wall.
     */
    private CirclesCanvas drawAndPickFilled() {
        game.gameView.gDraw(Play.canvas(game.gameView));
        for (CirclesCanvas sprite : game.gameView.sprintos) {
            if (!sprite.isRing() && sprite.getnScore() == 0) {
                return sprite;
            }
        }
        throw new AssertionError("no filled sprite");
    }

    private void tap(CirclesCanvas sprite) {
        Play.touch(game.gameView, sprite.getR().centerX(), sprite.getR().centerY());
    }

    @Test
    public void lifeModeFillsPopsLosesLivesAndEndsWithTheHighScore() {
        start(R.id.playGame);
        CirclesCanvas sprite = drawAndPickFilled();
        // Turning the filled sprite into a ring lets one test cover both taps: the first fills it
        // and the second pops it.
        sprite.setRing(true);

        tap(sprite);
        assertFalse(sprite.isRing());
        tap(sprite);
        assertFalse(game.gameView.sprintos.contains(sprite));
        // One pop scores 10 at the base booster of x1 and adds one step to the level bar.
        assertEquals("Score: 10 x1", Play.text(activity, R.id.score_text));
        assertEquals(1, game.levelProgress.getProgress());

        // Each miss costs one life; 19 more bring the 20 lives to 0 and end the game.
        Play.miss(game.gameView);
        assertEquals("Life: 19", Play.text(activity, R.id.health_text));
        for (int i = 0; i < 19; i++) {
            Play.miss(game.gameView);
        }
        assertEquals("Life: 0", Play.text(activity, R.id.health_text));
        assertEquals(View.VISIBLE, Play.visibility(activity, R.id.gameOverLay));
        // No best was saved before, so 10 is a new high score, stored under the classic life-mode
        // key.
        assertEquals("Final Score\n10\n\nTotal Pops: 1\nNew High Score: 10", Play.text(activity, R.id.high_score));
        assertEquals(10, activity.getSharedPreferences(Flags.prefHighScore, Context.MODE_PRIVATE).getLong(Flags.prefHighScoreC, 0));

        activity.findViewById(R.id.restart_game).performClick();
        assertEquals(View.GONE, Play.visibility(activity, R.id.gameOverLay));
        assertEquals("Life: 20", Play.text(activity, R.id.health_text));
        assertEquals("Score: 0 x1", Play.text(activity, R.id.score_text));
        // A restart refills the lives, zeroes the score and puts two sprites back on the field.
        assertEquals(2, game.gameView.sprintos.size());
    }

    @Test
    public void timeTrialStartsAtTheFirstTapAndEndsAfterTwoMinutes() {
        start(R.id.classicTimedGame);
        assertEquals("Time: 02:00", Play.text(activity, R.id.health_text));
        // The timer that exists on entry is replaced by a new one on the first tap, and a later
        // miss does not replace it again.
        CountDownTimer before = ClassicGame.countDownTimer;
        tap(drawAndPickFilled());
        CountDownTimer countdown = ClassicGame.countDownTimer;
        assertNotSame(before, countdown);
        Play.miss(game.gameView);
        assertSame(countdown, ClassicGame.countDownTimer);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // After one minute the clock reads one minute and some seconds; the exact seconds are not
        // checked.
        assertTrue(Play.text(activity, R.id.health_text).startsWith("Time: 1:"));
        assertEquals(View.GONE, Play.visibility(activity, R.id.gameOverLay));
        // 60 plus 61 seconds passes the two minutes, and the one pop made earlier is saved as the
        // time-trial high score.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("Time: 00:00", Play.text(activity, R.id.health_text));
        assertEquals(View.VISIBLE, Play.visibility(activity, R.id.gameOverLay));
        assertEquals(10, activity.getSharedPreferences(Flags.prefHighScore, Context.MODE_PRIVATE).getLong(Flags.prefHighScoreCt, 0));
    }

    @Test
    public void twoPopsInARowRaiseTheBoosterAndRingTapsLowerItNoFurtherThanTheBase() {
        start(R.id.playGame);
        tap(drawAndPickFilled());
        tap(drawAndPickFilled());
        // Two pops in a row raise the booster to x2, so the second pop scores 20, for 30 in all.
        assertEquals(2, GameWatch.scoreBooster);
        assertEquals("Score: 30 x2", Play.text(activity, R.id.score_text));

        CirclesCanvas sprite = drawAndPickFilled();
        // The first fill after a pop only ends the streak.
        for (int booster : new int[]{2, 1, 1}) {
            // Setting the sprite back to a ring before each tap makes every tap a fill; after the
            // first pass the booster drops to the base of 1 and stays there.
            sprite.setRing(true);
            tap(sprite);
            assertEquals(booster, GameWatch.scoreBooster);
        }
    }

    @Test
    public void theFifthPopRaisesTheSavedLevelOfItsModeAndTheNextLevelNeedsTen() {
        int[] buttons = {R.id.playGame, R.id.classicTimedGame};
        String[] keys = {Flags.levelClassic, Flags.levelClassic_tt};
        for (int mode = 0; mode < 2; mode++) {
            start(buttons[mode]);
            for (int pop = 1; pop <= 4; pop++) {
                // The first argument is the running pop count, so four calls move the bar to 4
                // while the level is still 1.
                game.onScoreChange(pop, 0);
            }
            assertEquals(4, game.levelProgress.getProgress());
            assertEquals("Level: 1", Play.text(activity, R.id.classic_this_level));

            game.onScoreChange(5, 0);
            // Each mode saves its own level key, and the default of 1 here would mean nothing was
            // saved.
            assertEquals(2, activity.getSharedPreferences(Flags.prefLevels, Context.MODE_PRIVATE).getInt(keys[mode], 1));
            assertEquals("Level: 2", Play.text(activity, R.id.classic_this_level));
            assertEquals("Level: 3", Play.text(activity, R.id.classic_next_level));
            assertEquals(0, game.levelProgress.getProgress());
            // The bar restarts at 0 with a maximum of 10 for level 2.
            assertEquals(10, game.levelProgress.getMax());
        }
    }

    @Test
    public void theHighScoreIsSavedOnlyWhenStrictlyHigher() {
        start(R.id.playGame);
        GameWatch.scr = 10;
        game.updateHighScore();
        // Saving the same score again finds 10 not strictly higher, so the text shows it without
        // the New prefix.
        GameWatch.scr = 10;
        game.updateHighScore();
        assertTrue(Play.text(activity, R.id.high_score).endsWith("\nHigh Score: 10"));

        GameWatch.scr = 11;
        game.updateHighScore();
        assertTrue(Play.text(activity, R.id.high_score).endsWith("\nNew High Score: 11"));
        // 11 beats 10 and replaces it under the classic life-mode key.
        assertEquals(11, activity.getSharedPreferences(Flags.prefHighScore, Context.MODE_PRIVATE).getLong(Flags.prefHighScoreC, 0));
    }

    @Test
    public void aSurfaceMadeAgainWithinASecondStartsTheDrawingThreadOnce() {
        start(R.id.playGame);
        SurfaceHolder.Callback surface = Play.remakeSurfaceWithinASecond(game.gameView);
        // After the delayed starts have run, the thread from the second creation is running.
        assertTrue(game.gameView.gameThread.isAlive());
        surface.surfaceDestroyed(game.gameView.getHolder());
        // Destroying the surface ends the thread before the callback returns, since isAlive is
        // false straight after it.
        assertFalse(game.gameView.gameThread.isAlive());
    }
}
