/*
 * Plays games to their end while a reward video is offered, and checks the reward panel: its
 * label, what taking the reward restores, and that giving up falls through to the game-over
 * overlay. MainActivity records which game view the video belongs to and resumes that view in
 * onRewarded, so the panel's reward button leads back into the same game.
 */
package com.ixsatix.poprings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {

    @Test
    public void aLifeModeGameThatEndsOffersTenMoreLivesAndGivingUpShowsTheFinalScore() {
        MainActivity activity = Play.launch();
        Play.tap(activity, R.id.playGame);
        View gameView = activity.findViewById(R.id.classicGame);
        // Twenty misses use up all twenty lives of a life-mode game.
        for (int i = 0; i < 20; i++) {
            Play.miss(gameView);
        }
        assertEquals(View.VISIBLE, Play.visibility(activity, R.id.rewardFrame));
        assertEquals(View.GONE, Play.visibility(activity, R.id.gameOverLay));
        assertEquals("10 more life", Play.text(activity, R.id.getReward));

        activity.findViewById(R.id.getReward).performClick();
        assertEquals(View.GONE, Play.visibility(activity, R.id.rewardFrame));
        // The reward resumes the game with 10 lives, not the starting 20.
        assertEquals("Life: 10", Play.text(activity, R.id.health_text));
        Play.miss(gameView);
        assertEquals("Life: 9", Play.text(activity, R.id.health_text));

        // Nine more misses after the one above bring the ten lives to zero, and the panel is
        // offered again.
        for (int i = 0; i < 9; i++) {
            Play.miss(gameView);
        }
        assertEquals(View.VISIBLE, Play.visibility(activity, R.id.rewardFrame));
        activity.findViewById(R.id.giveUp).performClick();
        assertEquals(View.GONE, Play.visibility(activity, R.id.rewardFrame));
        assertEquals(View.VISIBLE, Play.visibility(activity, R.id.gameOverLay));
        // No ring was popped, so the final score is 0; the rest of the text is not checked.
        assertTrue(Play.text(activity, R.id.high_score).startsWith("Final Score\n0\n"));
    }

    @Test
    public void aTimeTrialThatEndsOffersThirtySecondsMoreThatRunOut() {
        MainActivity activity = Play.launch();
        int[] buttons = {R.id.classicTimedGame, R.id.playTimeTrailDope};
        int[] games = {R.id.classicGame, R.id.dopeGame};
        int[] frames = {R.id.rewardFrame, R.id.dopeRewardFrame};
        int[] rewards = {R.id.getReward, R.id.dopeGetReward};
        int[] health = {R.id.health_text, R.id.dopehealth_text};
        for (int mode = 0; mode < 2; mode++) {
            Play.tap(activity, buttons[mode]);
            View gameView = activity.findViewById(games[mode]);
            // The first tap starts the two-minute countdown, and 121 seconds of looper time then
            // run it out.
            Play.miss(gameView);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
            assertEquals(View.VISIBLE, Play.visibility(activity, frames[mode]));
            assertEquals("30 seconds more", Play.text(activity, rewards[mode]));

            activity.findViewById(rewards[mode]).performClick();
            assertEquals(View.GONE, Play.visibility(activity, frames[mode]));
            assertEquals("Time: 00:30", Play.text(activity, health[mode]));
            Play.miss(gameView);
            // After 29 of the 30 extra seconds the panel is still hidden; two more seconds bring
            // the clock to 00:00.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
            assertEquals(View.GONE, Play.visibility(activity, frames[mode]));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals("Time: 00:00", Play.text(activity, health[mode]));
            assertEquals(View.VISIBLE, Play.visibility(activity, frames[mode]));
            // Back returns to the menu so the next mode's button can be tapped.
            activity.onBackPressed();
        }
    }
}
