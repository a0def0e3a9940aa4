/*
 * Hosts the pop-rings game screen as a fragment in one of two modes, life or time trial, chosen by
 * the newInstance argument. The embedded DopeGameView reports events back through onScoreChange
 * and updateLife. These update the score label and the level progress bar, and at game end they
 * show the reward or results panel. Score, pop and second-chance counters live in static fields of
 * DopeGameWatch. High scores, per-mode level numbers and level thresholds persist in three
 * SharedPreferences files. The host activity must implement FromDopeGame, and time-trial rounds
 * run on a single static CountDownTimer.
 */
package com.ixsatix.poprings.dope;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.ixsatix.poprings.Flags;
import com.ixsatix.poprings.R;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DopeGame extends Fragment implements DopeGameView.GameStatsListener {
    /**
     * Argument bundle key under which newInstance stores the mode.
     */
    private static final String TIME_TRAIL = "TimeTrial";
    /**
     * Stays false (life mode) when the fragment was created without arguments.
     */
    private boolean timeTrail = false;
    private FromDopeGame mListener;
    /**
     * Static, so it is shared by every instance of this fragment. startCountdown cancels whatever
     * timer is stored here, and onDestroy clears it.
     */
    public static CountDownTimer countDownTimer;

    /**
     * Three preference files: saved high scores, level thresholds (pops needed to level up) and
     * current level numbers, each keyed separately per mode.
     */
    SharedPreferences highScore, nextLevel, prfLevel;
    DopeGameView gameView;

    TextView score, healthText, restartGame, scores, thisLevelText, nextLevelText;
    FrameLayout overlay, rewardFrame;
    ProgressBar levelProgress;
    Button leaderboard;

    /**
     * Pops since the last level-up. It drives the progress bar and is compared against the stored
     * threshold.
     */
    int levelCount = 0;
    /**
     * Digit count of the next level number. It is the limit mChance is checked against when
     * deciding whether the reward panel may be offered again.
     */
    int levelDigits = 0;

    public DopeGame() {
    }

    /**
     * Mode travels in the arguments Bundle rather than a constructor parameter, so the framework
     * restores it when it recreates the fragment.
     */
    public static DopeGame newInstance(boolean timeTrial) {
        DopeGame fragment = new DopeGame();
        Bundle args = new Bundle();
        args.putBoolean(TIME_TRAIL, timeTrial);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            timeTrail = getArguments().getBoolean(TIME_TRAIL);
        }

        // getContext is available here because onAttach has already run.
        highScore = getContext().getSharedPreferences(Flags.prefHighScore, Context.MODE_PRIVATE);
        nextLevel = getContext().getSharedPreferences(Flags.Levels_count, Context.MODE_PRIVATE);
        prfLevel = getContext().getSharedPreferences(Flags.prefLevels, Context.MODE_PRIVATE);
    }

    /**
     * Levels up when the pop count reaches the stored threshold, then refreshes the bar and
     * labels. Example: threshold 5, level 1, count 5 stores threshold 10 and level 2, resets the
     * count, and shows Level 2 and Level 3 with the bar max at 10.
     */
    void levelPrefUp(int currentCount) {
        if (timeTrail) {
            int levPos = nextLevel.getInt(Flags.lDope_tt_count, 5);
            if (levPos <= currentCount) {
                // Opens the same Levels_count file that the nextLevel field reads, so the new
                // threshold is what later reads return.
                SharedPreferences.Editor countPref = getContext().getSharedPreferences(Flags.Levels_count, Context.MODE_PRIVATE).edit();
                int levelPos = levPos + 5;
                countPref.putInt(Flags.lDope_tt_count, levelPos);

                int prefLevel = this.prfLevel.getInt(Flags.levelDope_tt, 1);
                // This local int shadows the SharedPreferences field of the same name; after the
                // if block, nextLevel means the field again.
                int nextLevel = prefLevel + 1;
                SharedPreferences.Editor levelPref = getContext().getSharedPreferences(Flags.prefLevels, Context.MODE_PRIVATE).edit();
                levelPref.putInt(Flags.levelDope_tt, nextLevel);

                // apply updates the in-memory values at once and writes to disk later, so the
                // reads after this block already see the new threshold and level.
                levelPref.apply();
                countPref.apply();

                // Saves a record if one was beaten and refreshes the results text at each
                // level-up.
                updateHighScore();

                levelCount = 0;
                levelProgress.setProgress(0);
            }

            // Bar maximum is the current threshold, 5 until the first level-up, then 10, 15 and so
            // on.
            levelProgress.setMax(nextLevel.getInt(Flags.lDope_tt_count, 5));

            int pl = prfLevel.getInt(Flags.levelDope_tt, 1);
            thisLevelText.setText("Level: " + pl);
            int nl = pl + 1;
            nextLevelText.setText("Level: " + nl);
            // Example: next level 10 gives 2.
            levelDigits = String.valueOf(nl).length();

        } else {
            // Life mode uses its own keys, so each mode keeps an independent level and threshold.
            int levPos = nextLevel.getInt(Flags.lDope_count, 5);
            if (levPos <= currentCount) {
                SharedPreferences.Editor countPref = getContext().getSharedPreferences(Flags.Levels_count, Context.MODE_PRIVATE).edit();
                int levelPos = levPos + 5;
                countPref.putInt(Flags.lDope_count, levelPos);

                int prefLevel = this.prfLevel.getInt(Flags.levelDope, 1);
                int nextLevel = prefLevel + 1;
                SharedPreferences.Editor levelPref = getContext().getSharedPreferences(Flags.prefLevels, Context.MODE_PRIVATE).edit();
                levelPref.putInt(Flags.levelDope, nextLevel);

                levelPref.apply();
                countPref.apply();

                updateHighScore();

                levelCount = 0;
                levelProgress.setProgress(0);
            }

            levelProgress.setMax(nextLevel.getInt(Flags.lDope_count, 5));

            int pl = prfLevel.getInt(Flags.levelDope, 1);
            thisLevelText.setText("Level: " + pl);
            int nl = pl + 1;
            nextLevelText.setText("Level: " + nl);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_dope_game, container, false);
        // Must run before onActivityCreated, which uses gameView and healthText found here.
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tells the game view which mode to run.
        gameView.init(timeTrail);

        if (timeTrail) {
            // Placeholder text only; the countdown starts when the game view calls updateLife with
            // -1.
            healthText.setText("Time: 02:00");
        } else {
            healthText.setText("Life: 20");
        }
    }

    void startCountdown(int duration) {
        // Ticks once a second. Example: 95000 ms left gives 1 minute, then 35000 ms, shown as
        // "Time: 1:35". A countdown still running is stopped first, so only one ever ends the round.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Duration is in milliseconds and onTick fires every 1000 ms.
        countDownTimer = new CountDownTimer(duration, 1000) {
            public void onTick(long millisUntilFinished) {
                long timeInMin = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                long timeInSec = millisUntilFinished -
                        TimeUnit.MINUTES.toMillis(timeInMin);
                timeInSec = TimeUnit.MILLISECONDS.toSeconds(timeInSec);

                healthText.setText("Time: " + timeInMin + ":" + timeInSec);
            }

            public void onFinish() {
                // onFinish gets no final tick, so the zero time is set here.
                healthText.setText("Time: 00:00");

                // Each end sound gets its own player, released once playback completes.
                final MediaPlayer gameEnd = MediaPlayer.create(getContext(), R.raw.game_end);
                gameEnd.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        gameEnd.release();
                    }
                });
                gameEnd.start();
                // While secondChance is false the reward panel is shown. mChance counts showings
                // up to levelDigits; once it exceeds levelDigits, secondChance is set and later
                // game ends go straight to the overlay.
                if (Flags.hasVideo && !DopeGameWatch.secondChance) {
                    rewardFrame.setVisibility(View.VISIBLE);
                    if (DopeGameWatch.mChance <= levelDigits) {
                        DopeGameWatch.secondChance = false;
                        DopeGameWatch.mChance += 1;
                    } else {
                        DopeGameWatch.secondChance = true;
                    }
                } else {
                    overlay.setVisibility(View.VISIBLE);
                }
                // Runs on both paths, so the results text is ready whichever panel is shown.
                updateHighScore();
            }
        }.start();
    }

    /**
     * Stores the score as the mode's high score when it beats the saved one, then fills the final
     * panel. newRecord marks whether a new record was set.
     */
    void updateHighScore() {
        if (timeTrail) {
            long hs = 0, newRecord;
            // Strictly less than, so a tie is not a record. Example: saved 500 with score 500
            // shows "High Score: 500" without "New".
            if (highScore.getLong(Flags.prefHighScoreDt, 0) < DopeGameWatch.scr) {
                SharedPreferences.Editor highScorePref = getContext().getSharedPreferences(Flags.prefHighScore, Context.MODE_PRIVATE).edit();
                highScorePref.putLong(Flags.prefHighScoreDt, DopeGameWatch.scr);
                highScorePref.apply();
                newRecord = 1;
            } else {
                newRecord = 0;
            }

            // Read back after apply, so it shows the new record when one was just stored.
            hs = highScore.getLong(Flags.prefHighScoreDt, 0);
            String shs = NumberFormat.getNumberInstance(Locale.getDefault()).format(hs);

            if (newRecord != 0) {
                String sx = NumberFormat.getNumberInstance(Locale.getDefault()).format(DopeGameWatch.scr);
                String bc = NumberFormat.getNumberInstance(Locale.getDefault()).format(DopeGameWatch.burstCount);
                scores.setText("Final Score\n" + sx + "\n\nTotal Pops: " + bc + "\nNew High Score: " + shs);
            } else {
                String sx = NumberFormat.getNumberInstance(Locale.getDefault()).format(DopeGameWatch.scr);
                String bc = NumberFormat.getNumberInstance(Locale.getDefault()).format(DopeGameWatch.burstCount);
                scores.setText("Final Score\n" + sx + "\n\nTotal Pops: " + bc + "\nHigh Score: " + shs);
            }
        } else {
            long hs = 0, newRecord;
            if (highScore.getLong(Flags.prefHighScoreD, 0) < DopeGameWatch.scr) {
                SharedPreferences.Editor highScorePref = getContext().getSharedPreferences(Flags.prefHighScore, Context.MODE_PRIVATE).edit();
                highScorePref.putLong(Flags.prefHighScoreD, DopeGameWatch.scr);
                highScorePref.apply();
                newRecord = 1;
            } else {
                newRecord = 0;
            }

            hs = highScore.getLong(Flags.prefHighScoreD, 0);
            String shs = NumberFormat.getNumberInstance(Locale.getDefault()).format(hs);

            if (newRecord != 0) {
                String sx = NumberFormat.getNumberInstance(Locale.getDefault()).format(DopeGameWatch.scr);
                String bc = NumberFormat.getNumberInstance(Locale.getDefault()).format(DopeGameWatch.burstCount);
                scores.setText("Final Score\n" + sx + "\n\nTotal Pops: " + bc + "\nNew High Score: " + shs);
            } else {
                String sx = NumberFormat.getNumberInstance(Locale.getDefault()).format(DopeGameWatch.scr);
                String bc = NumberFormat.getNumberInstance(Locale.getDefault()).format(DopeGameWatch.burstCount);
                scores.setText("Final Score\n" + sx + "\n\nTotal Pops: " + bc + "\nHigh Score: " + shs);
            }
        }
    }

    void initViews(View view) {
        this.overlay = view.findViewById(R.id.dopegameOverLay);
        this.score = view.findViewById(R.id.dopescore_text);
        this.healthText = view.findViewById(R.id.dopehealth_text);
        this.scores = view.findViewById(R.id.dopehigh_score);
        // Starting label uses Flags.baseBoost as the multiplier until the first score change.
        this.score.setText("Score: 0 x" + Flags.baseBoost);
        this.restartGame = view.findViewById(R.id.restart_dope_game);
        this.gameView = view.findViewById(R.id.dopeGame);
        DopeGameWatch.outside = true;
        // Routes the game view's score and life events to onScoreChange and updateLife.
        this.gameView.setListener(this);
        this.restartGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final MediaPlayer mpFill = MediaPlayer.create(getContext(), R.raw.fill);
                mpFill.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mpFill.release();
                    }
                });
                mpFill.start();
                // Resets the game and the progress count, but stored levels and thresholds are
                // kept.
                gameView.restartGame();
                levelCount = 0;
                levelProgress.setProgress(0);
                overlay.setVisibility(View.GONE);
            }
        });

        leaderboard = view.findViewById(R.id.view_dope_leaderboard);
        // Checked once, when the views are built; the button stays hidden unless a Google account
        // was signed in at that time.
        if (!isSignedIn()) {
            leaderboard.setVisibility(View.GONE);
        }
        leaderboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Host opens the leaderboard for the current mode.
                mListener.showDopeLeaderboard(timeTrail);
            }
        });
        this.rewardFrame = view.findViewById(R.id.dopeRewardFrame);
        final TextView getLifeMore = view.findViewById(R.id.dopeGetReward);
        if (timeTrail) {
            getLifeMore.setText("30 seconds more");
        } else {
            getLifeMore.setText("10 more life");
        }
        getLifeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final MediaPlayer mpFill = MediaPlayer.create(getContext(), R.raw.fill);
                mpFill.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mpFill.release();
                    }
                });
                mpFill.start();
                // Host plays the video and receives the game view and frame so it can resume play
                // and hide the panel.
                mListener.showDopeRewardVideo(gameView, rewardFrame);
            }
        });
        view.findViewById(R.id.dopeGiveUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining the reward switches from the reward panel to the results overlay.
                rewardFrame.setVisibility(View.GONE);
                overlay.setVisibility(View.VISIBLE);
            }
        });
        this.thisLevelText = view.findViewById(R.id.dope_this_level);
        this.nextLevelText = view.findViewById(R.id.dope_next_level);
        this.levelProgress = view.findViewById(R.id.dope_level_progress);
        // Must follow the thisLevelText, nextLevelText and levelProgress lookups, since it writes
        // to them. With count 0 it only refreshes labels unless the stored threshold is 0 or less.
        levelPrefUp(0);
    }

    private boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(getContext()) != null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FromDopeGame) {
            mListener = (FromDopeGame) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * A positive score adds 10 × booster minus decrease. Example: booster 2, decrease 3 adds 17.
     * Any other value only refreshes the labels. Both paths end with a level check.
     */
    @Override
    public void onScoreChange(int score, int decrease) {
        // Only a positive value counts as a pop; other values arrive when the game ends.
        if (score > 0) {
            DopeGameWatch.scr += (10 * DopeGameWatch.scoreBooster);
            DopeGameWatch.scr -= decrease;

            String sx = NumberFormat.getNumberInstance(Locale.getDefault()).format(DopeGameWatch.scr);

            this.score.setText("Score: " + sx + " x" + DopeGameWatch.scoreBooster);
            // The bar advances one step per pop; the reset happens in levelPrefUp once the
            // threshold is reached.
            levelCount++;
            levelProgress.setProgress(levelCount);
        } else {
            String sx = NumberFormat.getNumberInstance(Locale.getDefault()).format(DopeGameWatch.scr);
            String bc = NumberFormat.getNumberInstance(Locale.getDefault()).format(DopeGameWatch.burstCount);
            this.score.setText("Score: " + sx + " x" + DopeGameWatch.scoreBooster);

            // Shows score and pop count without the high-score line that updateHighScore adds.
            scores.setText("Final Score\n" + sx + "\n\nTotal Pops: " + bc);
        }
        // Called after both branches, so thresholds and labels are checked on every event.
        levelPrefUp(levelCount);
    }

    /**
     * In life mode, 0 or less ends the game. -1 starts a 2-minute countdown. -2 starts 30 more
     * seconds. These sentinel checks run in both modes.
     */
    @Override
    public void updateLife(int life) {
        // The label and end-of-game check apply only in life mode; time trial ends in the timer's
        // onFinish instead.
        if (!timeTrail) {
            this.healthText.setText("Life: " + life);
            if (life <= 0) {
                final MediaPlayer gameEnd = MediaPlayer.create(getContext(), R.raw.game_end);
                gameEnd.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        gameEnd.release();
                    }
                });
                gameEnd.start();
                // Reward panel logic matches the timer's onFinish, so both modes share one
                // mChance/secondChance budget.
                if (Flags.hasVideo && !DopeGameWatch.secondChance) {
                    rewardFrame.setVisibility(View.VISIBLE);
                    if (DopeGameWatch.mChance <= levelDigits) {
                        DopeGameWatch.secondChance = false;
                        DopeGameWatch.mChance += 1;
                    } else {
                        DopeGameWatch.secondChance = true;
                    }
                } else {
                    overlay.setVisibility(View.VISIBLE);
                }
                updateHighScore();
            }
        }
        if (life == -1) {
            // 120000 ms is the two-minute round.
            startCountdown(120000);
        } else if (life == -2) {
            if (!DopeGameWatch.secondChance) {
                // Sets the label before the first tick arrives, one second later.
                this.healthText.setText("Time: 00:30");
            }
            startCountdown(30000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the host reference so no click can reach the activity after destruction.
        mListener = null;
        // A countdown left running would end the round on a destroyed fragment and keep it alive.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Lets the game view tear itself down, then releases the reference.
        gameView.destroy();
        gameView = null;
    }

    /**
     * Contract the host activity must fulfil; onAttach throws a RuntimeException otherwise.
     */
    public interface FromDopeGame {
        void showDopeLeaderboard(boolean timeTrial);

        void showDopeRewardVideo(DopeGameView dopeGameView, FrameLayout videoFrame);
    }
}
