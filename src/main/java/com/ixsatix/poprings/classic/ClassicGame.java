/*
 * Hosts the game view as a fragment in two modes, a life-based classic round and a timed trial,
 * and turns the view's callbacks into score, life, time and level display. Pops arrive through
 * onScoreChange and advance a per-mode level kept in shared preferences via levelPrefUp; life and
 * timer signals arrive through updateLife. A round's end offers a reward video or shows the
 * game-over overlay, then records the high score. The host must implement FromClassicGame, and
 * onCreate must load the preferences before initViews reads them. Score and second-chance state
 * live in static GameWatch fields shared with the view.
 */
package com.ixsatix.poprings.classic;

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

public class ClassicGame extends Fragment implements GameView.GameStatsListener {

    /**
     * Argument key for the mode flag; fragment arguments come back when the system recreates the
     * fragment, so the mode survives.
     */
    private static final String TIME_TRAIL = "TimeTrail";
    private boolean timeTrail = false;

    private FromClassicGame mListener;
    GameView gameView;
    FrameLayout overlay, rewardFrame;
    TextView healthText, score, scores, restartGame, thisLevelText, nextLevelText;
    /**
     * Static, so one countdown exists across instances; startCountdown and onDetach cancel it.
     */
    public static CountDownTimer countDownTimer;
    SharedPreferences highScore, nextLevel, prfLevel;
    Button leaderboard;
    ProgressBar levelProgress;
    /**
     * Pops since the last level-up or restart, compared with the stored threshold in levelPrefUp.
     */
    int levelCount = 0;
    /**
     * Digit count of the next level number, which caps how many reward offers are made before the
     * second chance is used up.
     */
    int levelDigits = 0;

    public ClassicGame() {
        // Required empty public constructor
    }

    /**
     * Use this rather than the constructor so the mode flag travels in the arguments read by
     * onCreate.
     */
    public static ClassicGame newInstance(boolean timeTrail) {
        ClassicGame fragment = new ClassicGame();
        Bundle args = new Bundle();
        args.putBoolean(TIME_TRAIL, timeTrail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            timeTrail = getArguments().getBoolean(TIME_TRAIL);
        }
        highScore = getContext().getSharedPreferences(Flags.prefHighScore, Context.MODE_PRIVATE);
        nextLevel = getContext().getSharedPreferences(Flags.Levels_count, Context.MODE_PRIVATE);
        prfLevel = getContext().getSharedPreferences(Flags.prefLevels, Context.MODE_PRIVATE);
    }

    /**
     * level is the pops counted since the last level-up. When it reaches the mode's stored
     * threshold (default 5), the threshold grows by 5, the stored level (default 1) goes up by one
     * and the bar resets: at level 1 with threshold 5, the fifth pop makes it level 2 needing 10
     * pops. The bar maximum and both labels are refreshed on every call.
     */
    void levelPrefUp(int level) {
        if (timeTrail) {
            if (nextLevel.getInt(Flags.lClassic_tt_count, 5) <= level) {
                SharedPreferences.Editor levels = getContext().getSharedPreferences(Flags.Levels_count, Context.MODE_PRIVATE).edit();
                levels.putInt(Flags.lClassic_tt_count, nextLevel.getInt(Flags.lClassic_tt_count, 5) + 5);

                int plusLevel = prfLevel.getInt(Flags.levelClassic_tt, 1);
                plusLevel++;

                SharedPreferences.Editor classicTrailPref = getContext().getSharedPreferences(Flags.prefLevels, Context.MODE_PRIVATE).edit();
                classicTrailPref.putInt(Flags.levelClassic_tt, plusLevel);
                classicTrailPref.apply();

                // apply updates the in-memory values at once, so the reads below already see the
                // new threshold and level.
                levels.apply();
                updateHighScore();

                levelCount = 0;
                levelProgress.setProgress(levelCount);
            }
            levelProgress.setMax(nextLevel.getInt(Flags.lClassic_tt_count, 5));
            int pLevel = prfLevel.getInt(Flags.levelClassic_tt, 1);
            thisLevelText.setText("Level: " + (pLevel));
            // Level 9 makes the next label 10, so levelDigits becomes 2.
            levelDigits = ("" + (pLevel + 1)).length();
            nextLevelText.setText("Level: " + (pLevel + 1));
        } else {
            // Classic mode repeats the same steps on its own keys, so the two modes level up
            // independently.
            if (nextLevel.getInt(Flags.lClassic_count, 5) <= level) {
                SharedPreferences.Editor levels = getContext().getSharedPreferences(Flags.Levels_count, Context.MODE_PRIVATE).edit();
                levels.putInt(Flags.lClassic_count, nextLevel.getInt(Flags.lClassic_count, 5) + 5);

                int plusLevel = prfLevel.getInt(Flags.levelClassic, 1);
                plusLevel++;

                SharedPreferences.Editor classicTrailPref = getContext().getSharedPreferences(Flags.prefLevels, Context.MODE_PRIVATE).edit();
                classicTrailPref.putInt(Flags.levelClassic, plusLevel);
                classicTrailPref.apply();

                levels.apply();
                updateHighScore();

                levelCount = 0;
                levelProgress.setProgress(levelCount);
            }
            levelProgress.setMax(nextLevel.getInt(Flags.lClassic_count, 5));
            int pLevel = prfLevel.getInt(Flags.levelClassic, 1);
            thisLevelText.setText("Level: " + (pLevel));
            levelDigits = ("" + (pLevel + 1)).length();
            nextLevelText.setText("Level: " + (pLevel + 1));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rView = inflater.inflate(R.layout.fragment_classic_game, container, false);
        initViews(rView);
        return rView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init needs the mode from onCreate and the view bound in onCreateView, so it runs here
        // after both.
        gameView.init(timeTrail);
        if (timeTrail) {
            healthText.setText("Time: 02:00");
        } else {
            healthText.setText("Life: 20");
        }
    }

    void startCountdown(int mSecond) {
        // Ticks once a second. With 95,000 ms left, minutes is 1 and seconds is 35. A countdown
        // still running is stopped first, so only one ever ends the round.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(mSecond, 1000) {

            public void onTick(long millisUntilFinished) {
                long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished -
                        TimeUnit.MINUTES.toMillis(minutes));
                healthText.setText("Time: " + minutes + ":" + seconds);
            }

            // The round ends here. With a video available and secondChance false, the reward panel
            // appears instead of the overlay; each offer bumps mChance until it exceeds
            // levelDigits, and that offer sets secondChance so later ends go to the overlay. With
            // levelDigits 1 and mChance 0, offers come at 0, 1 and 2.
            public void onFinish() {
                healthText.setText("Time: 00:00");
                // The player releases itself when playback completes, so each sound creates and
                // frees its own instance.
                final MediaPlayer mp = MediaPlayer.create(getContext(), R.raw.game_end);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mp.start();
                if (Flags.hasVideo && !GameWatch.secondChance) {
                    rewardFrame.setVisibility(View.VISIBLE);
                    if (GameWatch.mChance <= levelDigits) {
                        GameWatch.secondChance = false;
                        GameWatch.mChance++;
                    } else {
                        GameWatch.secondChance = true;
                    }
                } else {
                    overlay.setVisibility(View.VISIBLE);
                }
                updateHighScore();
            }
        }.start();
    }

    void initViews(View view) {
        // GameOverLay Initialize
        overlay = view.findViewById(R.id.gameOverLay);
        score = view.findViewById(R.id.score_text);

        score.setText("Score: 0" + " x" + Flags.baseBoost);
        healthText = view.findViewById(R.id.health_text);

        scores = view.findViewById(R.id.high_score);
        restartGame = view.findViewById(R.id.restart_game);

        // gameView Initialize
        gameView = view.findViewById(R.id.classicGame);
        GameWatch.outside = true;
        gameView.setListener(this);

        restartGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MediaPlayer mp = MediaPlayer.create(getContext(), R.raw.fill);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mp.start();
                // Restart clears only this run's pop count; the saved level and threshold stay.
                gameView.restartGame();
                levelCount = 0;
                levelProgress.setProgress(levelCount);
                overlay.setVisibility(View.GONE);
            }
        });

        leaderboard = view.findViewById(R.id.view_leaderboard);

        // The leaderboard button is hidden when no Google account is signed in.
        if (!isSignedIn()) {
            leaderboard.setVisibility(View.GONE);
        }

        leaderboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.showLeaderboard(timeTrail);
            }
        });

        rewardFrame = view.findViewById(R.id.rewardFrame);
        TextView getLife = view.findViewById(R.id.getReward);
        if (timeTrail) {
            getLife.setText("30 seconds more");
        } else {
            getLife.setText("10 more life");
        }

        // Both reward buttons share the panel: taking the reward plays the fill sound and hands
        // the game view and panel to the host, while giving up swaps the panel for the game-over
        // overlay.
        getLife.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final MediaPlayer mp = MediaPlayer.create(getContext(), R.raw.fill);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mp.start();
                mListener.showRewardVideo(gameView, rewardFrame);
            }
        });

        view.findViewById(R.id.giveUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rewardFrame.setVisibility(View.GONE);
                overlay.setVisibility(View.VISIBLE);
            }
        });

        thisLevelText = view.findViewById(R.id.classic_this_level);
        nextLevelText = view.findViewById(R.id.classic_next_level);
        levelProgress = view.findViewById(R.id.classic_level_progress);
        // Must run after the three level views above are bound, since levelPrefUp writes to them;
        // with the default threshold of 5, a call with 0 only refreshes the labels.
        levelPrefUp(0);
    }

    private boolean isSignedIn() {
        return (GoogleSignIn.getLastSignedInAccount(getContext()) != null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FromClassicGame, otherwise attaching fails at once.
        if (context instanceof ClassicGame.FromClassicGame) {
            mListener = (ClassicGame.FromClassicGame) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onScoreChange(int score, int decrease) {
        // A positive score means one pop. It adds 10 * scoreBooster less decrease, so booster 2
        // with decrease 3 adds 17.
        if (score > 0) {
            GameWatch.scr += 10 * GameWatch.scoreBooster;
            GameWatch.scr -= decrease;
            String mScore = NumberFormat.getNumberInstance(Locale.getDefault()).format(GameWatch.scr);
            this.score.setText("Score: " + mScore + " x" + GameWatch.scoreBooster);

            levelCount++;
            levelProgress.setProgress(levelCount);
        } else {
            // A non-positive score resets the multiplier label to the base boost and fills the
            // final-score text with the score and total pops.
            String mScore = NumberFormat.getNumberInstance(Locale.getDefault()).format(GameWatch.scr);
            String mBurst = NumberFormat.getNumberInstance(Locale.getDefault()).format(GameWatch.burstCount);
            this.score.setText("Score: " + mScore + " x" + Flags.baseBoost);
            scores.setText("Final Score\n" + mScore + "\n\nTotal Pops: " + mBurst);
        }
        // Runs in both branches, so a pop that reaches the threshold levels up straight away.
        levelPrefUp(levelCount);
    }

    @Override
    public void updateLife(int health) {
        // Life is shown and checked only in classic mode; at 0 or below the round ends with the
        // same reward-or-overlay choice as a timed round's finish.
        if (!timeTrail) {
            healthText.setText("Life: " + health);
            if (health <= 0) {
                final MediaPlayer mp = MediaPlayer.create(getContext(), R.raw.game_end);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mp.start();
                if (Flags.hasVideo && !GameWatch.secondChance) {
                    rewardFrame.setVisibility(View.VISIBLE);
                    if (GameWatch.mChance <= levelDigits) {
                        GameWatch.secondChance = false;
                        GameWatch.mChance++;
                    } else {
                        GameWatch.secondChance = true;
                    }
                } else {
                    overlay.setVisibility(View.VISIBLE);
                }

                updateHighScore();
            }
        }
        // -1 and -2 are timer signals and are tested in both modes. -1 starts the two-minute round
        // and -2 starts the 30-second reward.
        if (health == -1) {
            startCountdown(120000);
        } else if (health == -2) {
            if (!GameWatch.secondChance) {
                healthText.setText("Time: 00:30");
            }
            startCountdown(30000);
        }
    }

    /**
     * A score beats the stored best (default 0) only when strictly higher, so a tie shows High
     * Score rather than New High Score. With a best of 1,200 and a score of 1,500, 1,500 is stored
     * and shown as the new record. Numbers are grouped for the device locale.
     */
    void updateHighScore() {
        boolean newRecord;
        if (timeTrail) {
            if (highScore.getLong(Flags.prefHighScoreCt, 0) < GameWatch.scr) {
                SharedPreferences.Editor sharedPref = getContext().getSharedPreferences(Flags.prefHighScore, Context.MODE_PRIVATE).edit();
                sharedPref.putLong(Flags.prefHighScoreCt, GameWatch.scr);
                sharedPref.apply();
                newRecord = true;
            } else {
                newRecord = false;
            }
            // This is read back after apply, which has already updated memory, so it is the new
            // record when newRecord is true.
            long mHighScore = highScore.getLong(Flags.prefHighScoreCt, 0);
            String mScore = NumberFormat.getNumberInstance(Locale.getDefault()).format(mHighScore);
            if (newRecord) {
                String cScore = NumberFormat.getNumberInstance(Locale.getDefault()).format(GameWatch.scr);
                String bCount = NumberFormat.getNumberInstance(Locale.getDefault()).format(GameWatch.burstCount);
                scores.setText("Final Score\n" + cScore + "\n\nTotal Pops: " + bCount + "\nNew High Score: " + mScore);
            } else {
                String cScore = NumberFormat.getNumberInstance(Locale.getDefault()).format(GameWatch.scr);
                String bCount = NumberFormat.getNumberInstance(Locale.getDefault()).format(GameWatch.burstCount);
                scores.setText("Final Score\n" + cScore + "\n\nTotal Pops: " + bCount + "\nHigh Score: " + mScore);
            }
        } else {
            // Classic mode keeps its best under its own key, so the two modes have separate
            // records.
            if (highScore.getLong(Flags.prefHighScoreC, 0) < GameWatch.scr) {
                SharedPreferences.Editor sharedPref = getContext().getSharedPreferences(Flags.prefHighScore, Context.MODE_PRIVATE).edit();
                sharedPref.putLong(Flags.prefHighScoreC, GameWatch.scr);
                sharedPref.apply();
                newRecord = true;
            } else {
                newRecord = false;
            }
            long mHighScore = highScore.getLong(Flags.prefHighScoreC, 0);
            String mScore = NumberFormat.getNumberInstance(Locale.getDefault()).format(mHighScore);
            if (newRecord) {
                String cScore = NumberFormat.getNumberInstance(Locale.getDefault()).format(GameWatch.scr);
                String bCount = NumberFormat.getNumberInstance(Locale.getDefault()).format(GameWatch.burstCount);
                scores.setText("Final Score\n" + cScore + "\n\nTotal Pops: " + bCount + "\nNew High Score: " + mScore);
            } else {
                String cScore = NumberFormat.getNumberInstance(Locale.getDefault()).format(GameWatch.scr);
                String bCount = NumberFormat.getNumberInstance(Locale.getDefault()).format(GameWatch.burstCount);
                scores.setText("Final Score\n" + cScore + "\n\nTotal Pops: " + bCount + "\nHigh Score: " + mScore);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // A countdown left running would end the round on a detached fragment and keep it alive.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        gameView.destroy();
        gameView = null;
    }

    /**
     * Callbacks the host activity provides: opening the leaderboard for a mode and showing a
     * reward video given the game view and the reward panel.
     */
    public interface FromClassicGame {
        void showLeaderboard(boolean timeTrial);

        void showRewardVideo(GameView gameView, FrameLayout videoFrame);
    }
}
