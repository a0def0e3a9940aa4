/*
 * Checks that a game screen's leaderboard button stays hidden until a player is signed in, and
 * that it then opens the right board with that mode's saved high score. The test signs a player
 * into the process-wide cache that signInCache returns and stores four distinct scores. It then
 * relaunches the activity once per mode, taps the mode's menu button and then its board button,
 * and reads the intent the activity started. The @After hook clears the cache so a signed-in
 * player does not carry over into later tests.
 */
package com.ixsatix.poprings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

    /**
     * GoogleSignIn reads the player from a process-wide cache that Robolectric does not reset
     * between tests; this is the call through which its sign-in saves and clears the player.
     */
    private static zzp signInCache() {
        return zzp.zzd(RuntimeEnvironment.getApplication());
    }

    @After
    public void signOut() {
        signInCache().clear();
    }

    @Test
    public void eachModeSubmitsItsHighScoreToItsOwnBoardOnceAPlayerIsSignedIn() {
        // The cache outlives a single test, so a player saved by an earlier test class could still
        // be there; clearing it first makes the hidden-button check run signed out.
        signOut();
        MainActivity activity = Play.launch();
        Play.tap(activity, R.id.playGame);
        assertEquals(View.GONE, Play.visibility(activity, R.id.view_leaderboard));

        Context context = RuntimeEnvironment.getApplication();
        // Saves a default account with the games sign-in options, which
        // GoogleSignIn.getLastSignedInAccount then hands to showBoard.
        signInCache().zzc(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN, GoogleSignInAccount.createDefault());
        String[] keys = {Flags.prefHighScoreC, Flags.prefHighScoreD, Flags.prefHighScoreCt, Flags.prefHighScoreDt};
        for (int mode = 0; mode < 4; mode++) {
            // Stores 10, 20, 30 and 40 in key order, so each board check below can tell which
            // mode's score was submitted; commit writes them before any activity reads them.
            context.getSharedPreferences(Flags.prefHighScore, Context.MODE_PRIVATE).edit().putLong(keys[mode], 10 * (mode + 1)).commit();
        }

        // The arrays line up by mode: classic, dope, classic time trial, dope time trial. The
        // classic modes share one board button id and the dope modes another, so only the board id
        // tells them apart.
        int[] buttons = {R.id.playGame, R.id.playGameDope, R.id.classicTimedGame, R.id.playTimeTrailDope};
        int[] boardButtons = {R.id.view_leaderboard, R.id.view_dope_leaderboard, R.id.view_leaderboard, R.id.view_dope_leaderboard};
        String[] boards = {"leaderboard_classic", "leaderboard_dope", "leaderboard_classic_time_trial", "leaderboard_dope_time_trial"};
        for (int mode = 0; mode < 4; mode++) {
            // A fresh launch per mode taps each game from the menu, not from the previous game's
            // screen.
            activity = Play.launch();
            Play.tap(activity, buttons[mode]);
            View boardButton = activity.findViewById(boardButtons[mode]);
            assertEquals(View.VISIBLE, boardButton.getVisibility());
            boardButton.performClick();
            // Runs what the main looper has due, so the board activity is started before the next
            // started activity is read.
            Play.idle();

            Intent board = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.google.android.gms.games.SHOW_LEADERBOARD", board.getAction());
            assertEquals(boards[mode], board.getStringExtra("leaderboard_id"));
            // Mode 0 expects 10 and mode 3 expects 40, matching the order in which the scores were
            // saved above.
            assertEquals(10 * (mode + 1), board.getLongExtra("best_score", 0));
        }
    }
}
