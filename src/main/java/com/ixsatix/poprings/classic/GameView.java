/*
 * Runs a touch game on a SurfaceView in which the player taps filled circles to pop them and taps
 * rings to fill them. init picks a random colour scheme, creates a GameThread, and registers a
 * surface callback that starts the thread one second after the surface appears and joins it when
 * the surface goes away. It also seeds two non-overlapping circles. Circles live in sprintos and
 * are changed under the SurfaceHolder lock; gDraw paints them onto whatever Canvas it is given.
 * Touches update the static counters in GameWatch and report score and lives through
 * GameStatsListener, so setListener must run before restartGame, resumeGame or any touch.
 */
package com.ixsatix.poprings.classic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.ixsatix.poprings.Flags;
import com.ixsatix.poprings.R;
import com.ixsatix.poprings.utils.ColCom;
import com.ixsatix.poprings.utils.SelectColor;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GameView extends SurfaceView {

    /**
     * Screen density from init. createSprite multiplies it by 30 to get every new circle's radius
     * in pixels.
     */
    float scale;
    /**
     * Chosen at random in init; gDraw parses its background string on every frame.
     */
    ColCom colr;
    GameStatsListener listener;
    GameThread gameThread;
    SurfaceHolder holder;
    /**
     * When true, missed taps cost no life, and updateLife receives the markers -1 or -2 instead of
     * a life count.
     */
    boolean timeTrail = false;
    /**
     * Live circles shared with the drawing code. restartGame and touch handling change this list
     * while holding the SurfaceHolder lock.
     */
    List<CirclesCanvas> sprintos = new ArrayList<>();
    /**
     * Ensures the time-trial start marker is sent to the listener only once per GameView.
     */
    private boolean timeStarted = false;
    /**
     * Holds the delayed thread start posted from surfaceCreated, so destroy can cancel it.
     */
    private Handler handler = new Handler();

    public GameView(Context context) {
        super(context);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public GameView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * onScoreChange receives the total burst count and a popped circle's own score, or zeros when
     * only the multiplier changed. updateLife receives lives left, or -1 or -2 in time-trial mode.
     */
    interface GameStatsListener {
        void onScoreChange(int score, int decrease);

        void updateLife(int lifeCount);
    }

    /**
     * Clears GameWatch first so that the values sent to the listener are the fresh ones. Requires
     * init to have run, because gameThread is dereferenced.
     */
    public void restartGame() {
        GameWatch.reset();

        if (!timeTrail) {
            listener.updateLife(GameWatch.lifeCount);
        } else {
            listener.updateLife(-1);
        }
        listener.onScoreChange(GameWatch.burstCount, 0);
        // Uses the same lock as onTouchEvent, so a tap cannot walk sprintos while it is being
        // cleared and reseeded.
        synchronized (getHolder()) {
            sprintos.clear();
            gameThread.setRunning(true);
            createSprite(false);
            createSprite(false);
        }
    }

    /**
     * Grants a second run: classic mode refills to 10 lives (not the 20 from reset), and time
     * trial sends -2 and marks the clock as started.
     */
    @SuppressWarnings("ConstantConditions")
    public void resumeGame() {
        if (!timeTrail) {
            GameWatch.lifeCount = 10;
            listener.updateLife(GameWatch.lifeCount);
        } else {
            listener.updateLife(-2);
            timeStarted = true;
        }
    }

    /**
     * Must run before the surface is created, because the callback it registers is what starts
     * gameThread.
     */
    public void init(boolean timeTrail) {

        this.timeTrail = timeTrail;

        SelectColor selector = new SelectColor();

        List<ColCom> colors = selector.getCombs();

        // Seeded with the current time; picks one entry, so a list of 4 schemes gives an index
        // from 0 to 3.
        Random rand = new Random(System.currentTimeMillis());

        colr = colors.get(rand.nextInt(colors.size()));

        gameThread = new GameThread(GameView.this);

        gameThread.setRunning(true);

        holder = getHolder();
        holder.setKeepScreenOn(true);
        // A Java Thread cannot be started twice, so the delayed start replaces a TERMINATED thread
        // with a new one before calling start.
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(final SurfaceHolder holder) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (gameThread.getState() == Thread.State.TERMINATED) {
                            gameThread = new GameThread(GameView.this);
                        }
                        gameThread.setRunning(true);
                        gameThread.start();
                    }
                }, 1000);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (gameThread != null)
                    destroy();
            }
        });

        getHolder().setKeepScreenOn(true);

        GameWatch.reset();

        // Read before the two createSprite calls, which need it to size the radius.
        scale = getContext().getResources().getDisplayMetrics().density;

        createSprite(false);
        createSprite(false);
    }

    /**
     * Drops a thread start still pending, then blocks the caller until the game thread exits. An
     * interrupted join is retried rather than abandoned.
     */
    void destroy() {

        // A null token removes every pending post, so a start queued within the one-second delay
        // never fires after the surface is gone.
        handler.removeCallbacksAndMessages(null);

        gameThread.setRunning(false);

        boolean retry = true;
        while (retry) {
            try {
                gameThread.join();
                retry = false;
            } catch (Exception ignored) {
            }
        }
    }

    void setListener(GameStatsListener listener) {
        this.listener = listener;
    }

    /**
     * Picks a random centre that keeps the whole circle on screen, and retries recursively until
     * isEmpty reports no overlap. The context must be an Activity for the cast to succeed.
     */
    private void createSprite(boolean ring) {

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = ((Activity) getContext()).getWindowManager();
        wm.getDefaultDisplay().getMetrics(dm);

        // At density 2.0 the radius is 60 px; on a 1080 px wide screen wMax is 1018, so xi falls
        // in 60..1017 and the right edge stays at least 2 px inside.
        int radius = (int) (30.0f * scale);
        int hMax = dm.heightPixels - radius - 2;
        int wMax = dm.widthPixels - radius - 2;

        Random rand = new Random();

        int xi = rand.nextInt(wMax - radius) + radius;
        rand = new Random();
        int yi = rand.nextInt(hMax - radius) + radius;

        CirclesCanvas sprintoCandidate = new CirclesCanvas(this, ring, xi, yi, radius, GameView.this.sprintos);

        // Each retry draws a fresh position with the same radius; only a non-overlapping candidate
        // is added to sprintos.
        if (!isEmpty(sprintoCandidate))
            createSprite(ring);
        else
            sprintos.add(sprintoCandidate);
    }

    /**
     * Returns true when the candidate overlaps no existing circle. Circles that exactly touch
     * count as free.
     */
    boolean isEmpty(CirclesCanvas sprintoCandidate) {
        boolean isEmpty = true;
        for (CirclesCanvas sprintoTemp : GameView.this.sprintos) {
            // Cheap bounding-box test first; only boxes closer than the sum of the radii reach the
            // square-root check.
            if (sprintoCandidate.getX() + sprintoCandidate.getRadius() + sprintoTemp.getRadius() > sprintoTemp.getX() &&
                    sprintoCandidate.getX() < sprintoTemp.getX() + sprintoCandidate.getRadius() + sprintoTemp.getRadius() &&
                    sprintoCandidate.getY() + sprintoCandidate.getRadius() + sprintoTemp.getRadius() > sprintoTemp.getY() &&
                    sprintoCandidate.getY() < sprintoTemp.getY() + sprintoCandidate.getRadius() + sprintoTemp.getRadius()) {
                // Exact test: with radii 60 and 60 and centres (100,100) and (200,100), the
                // distance is 100, which is under 120, so the spot is taken.
                if (Math.sqrt((sprintoCandidate.getX() - sprintoTemp.getX()) * (sprintoCandidate.getX() - sprintoTemp.getX())
                        + (sprintoCandidate.getY() - sprintoTemp.getY()) * (sprintoCandidate.getY() - sprintoTemp.getY())) < sprintoCandidate.getRadius()
                        + sprintoTemp.getRadius()) {

                    isEmpty = false;

                    break;
                }
            }
        }
        return isEmpty;
    }

    void gDraw(Canvas canvas) {

        // lockCanvas can return null, so a frame without a canvas is skipped rather than drawn.
        if (canvas != null) {

            canvas.drawColor(Color.parseColor(colr.getBackground()));

            for (CirclesCanvas sprintoMap : sprintos) {
                sprintoMap.sOnDraw(canvas);
                Log.d("Sprite: ", "i = " + sprintos.indexOf(sprintoMap));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only ACTION_DOWN counts. The event still goes to the superclass, and its result is
        // returned.
        synchronized (getHolder()) {

            int ex = (int) event.getX();
            int ey = (int) event.getY();

            boolean downEvent = event.getAction() == MotionEvent.ACTION_DOWN;
            if (downEvent) {
                // Assumes a miss; touched clears this flag when the tap lands in a circle, and the
                // leftover value decides whether a life is lost.
                GameWatch.outside = true;
                touched(ex, ey);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Handles at most one circle per tap, tested against each circle's bounding rect. Hitting a
     * ring fills it, and hitting a filled circle pops it. A pop right after a pop raises
     * scoreBooster; filling a ring right after a non-pop lowers it, but never below
     * Flags.baseBoost.
     */
    private void touched(int ex, int ey) {

        for (CirclesCanvas sprintoLoop : sprintos) {
            if (sprintoLoop.getR().contains(ex, ey)) {

                if (sprintoLoop.isRing()) {
                    sprintoLoop.setRing(false);
                    // lastPop records whether the previous hit was a pop; filling a ring ends that
                    // streak.
                    if (!GameWatch.lastPop) {
                        if (GameWatch.scoreBooster > Flags.baseBoost) {
                            GameWatch.scoreBooster--;
                            // Each sound gets its own MediaPlayer, which releases itself when
                            // playback completes.
                            final MediaPlayer xDown = MediaPlayer.create(getContext(), R.raw.x_down);
                            xDown.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    xDown.release();
                                }
                            });
                            listener.onScoreChange(0, 0);
                            xDown.start();
                        }
                    } else {
                        GameWatch.lastPop = false;
                    }
                    final MediaPlayer mpFill = MediaPlayer.create(getContext(), R.raw.fill);
                    mpFill.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mpFill.release();
                        }
                    });
                    mpFill.start();
                    // Adds a circle only while the count is below both the level's ringsCount and
                    // a hard cap of 10.
                    if (GameView.this.sprintos.size() < GameWatch.ringsCount &&
                            GameView.this.sprintos.size() < 10)
                        createSprite(false);
                } else {
                    final MediaPlayer mpPop = MediaPlayer.create(getContext(), R.raw.clean_pop);
                    mpPop.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mpPop.release();
                        }
                    });
                    mpPop.start();
                    // Removing from the list being iterated is tolerated only because the loop
                    // breaks before the iterator advances again.
                    GameView.this.sprintos.remove(sprintoLoop);
                    GameWatch.burstCount++;

                    if (GameWatch.lastPop) {
                        GameWatch.scoreBooster++;
                        final MediaPlayer xUp = MediaPlayer.create(getContext(), R.raw.x_up);
                        xUp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                xUp.release();
                            }
                        });
                        listener.onScoreChange(0, 0);
                        xUp.start();
                    } else {
                        GameWatch.lastPop = true;
                    }
                    if (GameView.this.sprintos.size() < GameWatch.ringsCount &&
                            GameView.this.sprintos.size() < 10)
                        createSprite(false);

                    // Sent after any replacement circle is added, with the popped circle's own
                    // nScore as the second value.
                    listener.onScoreChange(GameWatch.burstCount, sprintoLoop.getnScore());
                }

                // With burstCount 11 and levelCheck 10, the threshold becomes 20 and ringsCount
                // becomes 4, so one more circle can appear.
                if (GameWatch.burstCount > GameWatch.levelCheck) {
                    GameWatch.levelCheck += 10;
                    GameWatch.ringsCount++;
                }

                GameWatch.outside = false;
                break;
            }
        }

        // In classic mode a miss costs one life, and lives stop at 0. In time trial the first tap
        // starts the clock once, sending -2 instead of -1 if secondChance is set.
        if (!timeTrail) {
            if (GameWatch.outside) {
                if (GameWatch.lifeCount > 0) {
                    listener.updateLife(--GameWatch.lifeCount);
                    final MediaPlayer costLife = MediaPlayer.create(getContext(), R.raw.touched_outside);
                    costLife.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            costLife.release();
                        }
                    });
                    costLife.start();
                    GameWatch.outside = false;
                }
            }
        } else if (!timeStarted && !GameWatch.secondChance) {
            listener.updateLife(-1);
            timeStarted = true;
        } else if (!timeStarted && GameWatch.secondChance) {
            listener.updateLife(-2);
            timeStarted = true;
        }

    }

}
