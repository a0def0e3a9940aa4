package com.ixsatix.poprings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.ixsatix.poprings.classic.ClassicGame;
import com.ixsatix.poprings.classic.GameView;
import com.ixsatix.poprings.dope.DopeGame;
import com.ixsatix.poprings.dope.DopeGameView;

/**
 * The launcher activity. It shows the menu and puts the chosen game in its place, on the back
 * stack, so Back returns to the menu.
 */
public class MainActivity extends FragmentActivity implements FragmentMain.StartGameMode,
        ClassicGame.FromClassicGame, DopeGame.FromDopeGame, RewardedVideoAdListener {

    private RewardedVideoAd rewardedVideoAd;
    /**
     * The reward panel and the game that a video being shown belongs to; one of the two games is
     * null.
     */
    private FrameLayout rewardFrame;
    private GameView rewardGame;
    private DopeGameView rewardDopeGame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new FragmentMain())
                    .commit();
        }
        rewardedVideoAd = new RewardedVideoAd();
        rewardedVideoAd.setRewardedVideoAdListener(this);
        rewardedVideoAd.loadAd();
    }

    /**
     * Runs for a new menu and for one the framework recreates, so the menu always has its listener.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof FragmentMain) {
            ((FragmentMain) fragment).initMainListener(this);
        }
    }

    @Override
    public void startGame(int mode) {
        Fragment game;
        if (mode == 1) {
            game = ClassicGame.newInstance(false);
        } else if (mode == 2) {
            game = DopeGame.newInstance(false);
        } else if (mode == 3) {
            game = ClassicGame.newInstance(true);
        } else {
            game = DopeGame.newInstance(true);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, game)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void showLeaderboard(boolean timeTrial) {
        showBoard(timeTrial ? R.string.leaderboard_classic_time_trial : R.string.leaderboard_classic,
                timeTrial ? Flags.prefHighScoreCt : Flags.prefHighScoreC);
    }

    @Override
    public void showDopeLeaderboard(boolean timeTrial) {
        showBoard(timeTrial ? R.string.leaderboard_dope_time_trial : R.string.leaderboard_dope,
                timeTrial ? Flags.prefHighScoreDt : Flags.prefHighScoreD);
    }

    /**
     * Submits the mode's saved high score to its board for the signed-in player, then opens the
     * board.
     */
    private void showBoard(int board, String highScoreKey) {
        String boardId = getString(board);
        LeaderboardsClient leaderboards = new LeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this));
        leaderboards.submitScore(boardId, getSharedPreferences(Flags.prefHighScore, MODE_PRIVATE).getLong(highScoreKey, 0));
        leaderboards.getLeaderboardIntent(boardId).addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                startActivity(intent);
            }
        });
    }

    @Override
    public void showRewardVideo(GameView gameView, FrameLayout videoFrame) {
        rewardGame = gameView;
        rewardDopeGame = null;
        showVideo(videoFrame);
    }

    @Override
    public void showDopeRewardVideo(DopeGameView dopeGameView, FrameLayout videoFrame) {
        rewardGame = null;
        rewardDopeGame = dopeGameView;
        showVideo(videoFrame);
    }

    private void showVideo(FrameLayout frame) {
        rewardFrame = frame;
        Flags.hasVideo = false;
        rewardedVideoAd.show();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Flags.hasVideo = true;
    }

    /**
     * The game goes on where it ended: 10 lives, or the time trial's extra time.
     */
    @Override
    public void onRewarded() {
        rewardFrame.setVisibility(View.GONE);
        if (rewardGame != null) {
            rewardGame.resumeGame();
        } else {
            rewardDopeGame.resumeGame();
        }
        rewardedVideoAd.loadAd();
    }
}
