package com.ixsatix.poprings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.ixsatix.poprings.classic.ClassicGame;
import com.ixsatix.poprings.classic.GameView;
import com.ixsatix.poprings.dope.DopeGame;
import com.ixsatix.poprings.dope.DopeGameView;

/**
 * The launcher activity. It shows the menu and puts the chosen game in its place, on the back
 * stack, so Back returns to the menu.
 */
public class MainActivity extends FragmentActivity implements FragmentMain.StartGameMode,
        ClassicGame.FromClassicGame, DopeGame.FromDopeGame {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new FragmentMain())
                    .commit();
        }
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
    public void onBackPressed() {
        cancelCountdowns();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        cancelCountdowns();
        super.onDestroy();
    }

    /**
     * A time trial left before its end must not finish on a detached fragment.
     */
    private void cancelCountdowns() {
        if (ClassicGame.countDownTimer != null) {
            ClassicGame.countDownTimer.cancel();
        }
        if (DopeGame.countDownTimer != null) {
            DopeGame.countDownTimer.cancel();
        }
    }

    @Override
    public void showLeaderboard(boolean tt) {
    }

    @Override
    public void showRewardVideo(GameView gameView, FrameLayout temLifeMore) {
    }

    @Override
    public void showDopeLeaderboard(boolean timeTrial) {
    }

    @Override
    public void showDopeRewardVideo(DopeGameView dopeGameView, FrameLayout videoFrame) {
    }
}
