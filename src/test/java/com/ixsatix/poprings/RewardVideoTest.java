package com.ixsatix.poprings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.CountDownTimer;
import android.os.Looper;
import android.view.View;

import com.ixsatix.poprings.dope.DopeGame;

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
        for (int i = 0; i < 20; i++) {
            Play.miss(gameView);
        }
        assertEquals(View.VISIBLE, Play.visibility(activity, R.id.rewardFrame));
        assertEquals(View.GONE, Play.visibility(activity, R.id.gameOverLay));
        assertEquals("10 more life", Play.text(activity, R.id.getReward));

        activity.findViewById(R.id.getReward).performClick();
        assertEquals(View.GONE, Play.visibility(activity, R.id.rewardFrame));
        assertEquals("Life: 10", Play.text(activity, R.id.health_text));
        Play.miss(gameView);
        assertEquals("Life: 9", Play.text(activity, R.id.health_text));

        for (int i = 0; i < 9; i++) {
            Play.miss(gameView);
        }
        assertEquals(View.VISIBLE, Play.visibility(activity, R.id.rewardFrame));
        activity.findViewById(R.id.giveUp).performClick();
        assertEquals(View.GONE, Play.visibility(activity, R.id.rewardFrame));
        assertEquals(View.VISIBLE, Play.visibility(activity, R.id.gameOverLay));
        assertTrue(Play.text(activity, R.id.high_score).startsWith("Final Score\n0\n"));
    }

    @Test
    public void aTimeTrialThatEndsOffersThirtySecondsMoreAndGoesOn() {
        MainActivity activity = Play.launch();
        Play.tap(activity, R.id.playTimeTrailDope);
        View gameView = activity.findViewById(R.id.dopeGame);
        Play.miss(gameView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals(View.VISIBLE, Play.visibility(activity, R.id.dopeRewardFrame));
        assertEquals("30 seconds more", Play.text(activity, R.id.dopeGetReward));

        CountDownTimer ended = DopeGame.countDownTimer;
        activity.findViewById(R.id.dopeGetReward).performClick();
        assertEquals(View.GONE, Play.visibility(activity, R.id.dopeRewardFrame));
        assertEquals("Time: 00:30", Play.text(activity, R.id.dopehealth_text));
        Play.miss(gameView);
        assertNotSame(ended, DopeGame.countDownTimer);
        assertEquals(View.GONE, Play.visibility(activity, R.id.dopegameOverLay));
    }
}
