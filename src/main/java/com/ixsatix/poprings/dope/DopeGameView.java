/*
 * Runs one round of a tap game on a SurfaceView: it keeps a list of circle sprites, paints them
 * with gDraw, and turns each touch-down into a pop, a fill or a lost life. init picks a random
 * color scheme, builds the game thread, adds two circles and starts the thread one second after
 * the surface appears, and destroy stops it. Lives, bursts, booster and level live in static
 * fields of DopeGameWatch, so they are shared by every view in the process. Results go out through
 * GameStatsListener, which must be set with setListener before any touch or restart.
 */
package com.ixsatix.poprings.dope;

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

import com.ixsatix.poprings.Flags;
import com.ixsatix.poprings.R;
import com.ixsatix.poprings.utils.ColCom;
import com.ixsatix.poprings.utils.SelectColor;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DopeGameView extends SurfaceView {
    DopeGameThread gameThread;
    SurfaceHolder holder;
    GameStatsListener listener;
    boolean timeTrial = false;
    /**
     * Set once the timed mode's timer has been requested, so that later touches do not request it
     * again.
     */
    private boolean timeStarted = false;
    /**
     * Created on the thread that builds the view, so runnables posted here run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Display density, set in init before the first createSprite, which sizes circles from it.
     */
    float scale;

    /**
     * Color scheme drawn at random in init, read by gDraw for the background on every frame.
     */
    ColCom colr;

    public DopeGameView(Context context) {
        super(context);
    }

    public DopeGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DopeGameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DopeGameView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Normal mode resumes with 10 lives, not the 20 that reset() gives. Timed mode sends -2, which
     * starts the extra 30 seconds, and keeps timeStarted set, so no touch starts another timer.
     */
    public void resumeGame() {
        if (!timeTrial) {
            DopeGameWatch.lifeCount = 10;
            listener.updateLife(DopeGameWatch.lifeCount);
        } else {
            listener.updateLife(-2);
            timeStarted = true;
        }
    }

    public void restartGame() {
        // Puts every shared counter back to its start, so normal mode restarts with 20 lives and
        // the score sent next is 0.
        DopeGameWatch.reset();
        if (!timeTrial) {
            listener.updateLife(DopeGameWatch.lifeCount);
        } else {
            listener.updateLife(-1);
        }

        listener.onScoreChange(DopeGameWatch.burstCount,0);

        // Holds the same lock as onTouchEvent, so the list is not cleared and refilled while a
        // touch is changing it.
        synchronized (getHolder()) {
            sprintos.clear();
            // Sets the loop flag again in case destroy cleared it.
            gameThread.setRunning(true);

            createSprite(false);
            createSprite(false);
        }
    }



    public void init(boolean isTimeTrial) {
        this.timeTrial = isTimeTrial;
        // A fresh SelectColor is built only to pick one entry, and any entry is equally likely
        // because the index is uniform over the list size.
        List<ColCom> combs = new SelectColor().getCombs();
        Random r = new Random(System.currentTimeMillis());

        colr = combs.get(r.nextInt(combs.size()));

        gameThread = new DopeGameThread(this);
        gameThread.setRunning(true);

        holder = getHolder();
        holder.setKeepScreenOn(true);
        holder.addCallback(new SurfaceHolder.Callback() {
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            public void surfaceCreated(SurfaceHolder holder) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A Java thread cannot be started twice, so a thread that has already
                        // ended is replaced before start is called.
                        if (gameThread.getState() == Thread.State.TERMINATED) {
                            gameThread = new DopeGameThread(DopeGameView.this);
                        }
                        gameThread.setRunning(true);
                        gameThread.start();

                    }
                }, 1000);
            }

            // Calls destroy, which blocks until the game thread has finished.
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (gameThread != null) {
                    destroy();
                }
            }
        });

        this.getHolder().setKeepScreenOn(true);
        // Clears counters left over from an earlier game before the first circles are placed.
        DopeGameWatch.reset();
        // Must come before the createSprite calls, because they multiply by scale. With scale at 0
        // every circle would have size 0.
        scale = getContext().getResources().getDisplayMetrics().density;

        createSprite(false);
        createSprite(false);
    }

    /**
     * Drops a thread start still pending, stops the loop, then blocks the caller until the game
     * thread ends. The join is retried if it is interrupted.
     */
    void destroy() {

        // Removing with a null token drops every runnable queued on this handler, not only the
        // thread start.
        handler.removeCallbacksAndMessages(null);

        gameThread.setRunning(false);

        boolean retry = true;
        while (retry) {
            try {
                gameThread.join();
                retry = false;
            } catch (Exception e) {
            }
        }

    }

    void setListener(GameStatsListener listener) {
        this.listener = listener;
    }


    /**
     * Shared list of circles: gDraw reads it, touched and restartGame change it, and each new
     * circle is also given it.
     */
    List<DopeCircleCanvas> sprintos = new ArrayList<>();

    /**
     * Places one circle at a random spot that does not overlap the others, retrying until one
     * fits. The size is 30 density units, so with density 2, sw1 is 60, maxRad is 90 and the last
     * argument is 30. The context must be an Activity, because the cast reads the display size
     * through its window manager.
     */
    public void createSprite(boolean ring) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int sw1 = (int) (scale * 30);

        int y = dm.heightPixels - sw1 - 2;
        int x = dm.widthPixels - sw1 - 2;

        Random r = new Random();

        // Gives startX from sw1 up to x - 1. For a 1080-pixel width and sw1 60, x is 1018, so
        // startX lies in 60..1017. nextInt needs x - sw1 above zero, so the screen must be wider
        // than 2 * sw1 + 2.
        int startX = r.nextInt(x - sw1) + sw1;

        Random r1 = new Random();
        int startY = r1.nextInt(y - sw1) + sw1;

        int maxX = sw1 / 2;
        int maxRad = sw1 + maxX;

        DopeCircleCanvas sprito = new DopeCircleCanvas(DopeGameView.this, ring, startX, startY, sw1,
                maxRad, sw1 - maxX, sprintos);

        // Retry until the new circle does not overlap an existing one
        if (!isEmpty(sprito)) {
            // Each retry draws a new position, and the call returns only once a position fits.
            createSprite(ring);
        } else {
            sprintos.add(sprito);
        }

    }

    /**
     * Returns true when the new circle overlaps none of the listed ones, and true for an empty
     * list. Two circles overlap when their centers are closer than the sum of their maxRad values.
     */
    boolean isEmpty(DopeCircleCanvas sprito) {
        boolean isEmpty = true;
        for (DopeCircleCanvas s: sprintos) {

            // The four comparisons form a box test on the summed radii, and they skip the square
            // root for circles that are far apart.
            if ((sprito.getX() + sprito.getMaxRad() + s.getMaxRad() >
                    s.getX())) {
                if ((sprito.getX() < s.getX() + sprito.getMaxRad() + s.getMaxRad())) {
                    if ((sprito.getY() + sprito.getMaxRad() + s.getMaxRad() >
                            s.getY())) {
                        if ((sprito.getY() < s.getY() + sprito.getMaxRad() + s.getMaxRad())) {

                            // For example, with maxRad 90 each and centers 100 apart on both axes,
                            // the box test passes and the distance is about 141, which is below
                            // 180, so this counts as an overlap.
                            if (Math.sqrt((sprito.getX() - s.getX())*(sprito.getX() - s.getX()) +
                                    (sprito.getY() - s.getY())*(sprito.getY() - s.getY())) < (sprito.getMaxRad() +
                                    s.getMaxRad())) {
                                isEmpty = false;
                                break;
                            }

                        }
                    }
                }
            }
        }
        return isEmpty;
    }

    void gDraw(Canvas c) {
        // A null canvas draws nothing.
        if (c != null) {
            // The background color string is parsed again on every frame.
            c.drawColor(Color.parseColor(colr.getBackground()));

            for (DopeCircleCanvas s : sprintos) {
                s.sOnDraw(c);
                Log.d("Sprite: ", "i = " + sprintos.indexOf(s));
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        synchronized (getHolder()) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();

            // Only a touch-down counts, so moves and lifts never cost a life. outside stays true
            // unless touched() hits a circle.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                DopeGameWatch.outside = true;

                touched(x, y);
            }

        }
        // The touch is always passed on to the base class, whatever it hit.
        return super.onTouchEvent(ev);

    }

    /**
     * Acts on the first circle whose getR() area holds the point. Tapping a ring turns it into a
     * plain circle, and tapping a plain circle pops it. lastPop remembers whether the previous hit
     * was a pop: pop then pop raises scoreBooster by one; ring then ring lowers it, but not below
     * Flags.baseBoost; and a ring after a pop only clears lastPop.
     */
    private void touched(int x, int y) {

        for (DopeCircleCanvas s : sprintos) {
            if (s.getR().contains(x, y)) {
                if (s.isRing()) {
                    s.setRing(false);

                    if (!DopeGameWatch.lastPop) {
                        if (DopeGameWatch.scoreBooster > Flags.baseBoost) {
                            DopeGameWatch.scoreBooster--;

                            // Each sound gets its own player, which frees itself when playback
                            // ends, so sounds can overlap.
                            final MediaPlayer xDown = MediaPlayer.create(getContext(), R.raw.x_down);
                            xDown.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    xDown.release();
                                }
                            });
                            // A (0, 0) score call tells the listener that the booster changed
                            // without a burst.
                            listener.onScoreChange(0,0);

                            xDown.start();
                        }
                    } else {
                        DopeGameWatch.lastPop = false;
                    }

                    final MediaPlayer mpFill = MediaPlayer.create(getContext(), R.raw.fill);
                    mpFill.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mpFill.release();
                        }
                    });
                    mpFill.start();

                    // A new circle is added only while the list is below both ringsCount and 10.
                    if (sprintos.size() < DopeGameWatch.ringsCount) {
                        if (sprintos.size() < 10) {
                            createSprite(false);
                        }
                    }

                } else {

                    final MediaPlayer mpPop = MediaPlayer.create(getContext(), R.raw.clean_pop);
                    mpPop.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mpPop.release();
                        }
                    });
                    mpPop.start();

                    // Removing during the for-each loop is allowed only because the break below
                    // ends the loop before it steps to the next item.
                    sprintos.remove(s);
                    DopeGameWatch.burstCount++;


                    if (DopeGameWatch.lastPop) {
                        DopeGameWatch.scoreBooster++;

                        final MediaPlayer xUp = MediaPlayer.create(getContext(), R.raw.x_up);
                        xUp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                xUp.release();
                            }
                        });
                        listener.onScoreChange(0,0);

                        xUp.start();
                    } else {
                        DopeGameWatch.lastPop = true;
                    }

                    if (sprintos.size() < DopeGameWatch.ringsCount) {
                        if (sprintos.size() < 10) {
                            createSprite(false);
                        }
                    }
                    // Sends the new burst total and the popped circle's getnScore value.
                    listener.onScoreChange(DopeGameWatch.burstCount, s.getnScore());

                }

                // Level up: one more ring every ten bursts
                if (DopeGameWatch.burstCount > DopeGameWatch.levelCheck) {
                    // Starting from levelCheck 10, the 11th burst raises it to 20 and ringsCount
                    // from 3 to 4.
                    DopeGameWatch.levelCheck += 10;
                    DopeGameWatch.ringsCount += 1;
                }

                // Clearing outside means a hit never costs a life below.
                DopeGameWatch.outside = false;
                break;
            }
        }

        if (!timeTrial) {
            // A miss costs one life while any are left: 20 drops to 19. At 0 nothing more is taken
            // and no sound plays.
            if (DopeGameWatch.outside && DopeGameWatch.lifeCount > 0) {
                listener.updateLife(--DopeGameWatch.lifeCount);
                final MediaPlayer costLife = MediaPlayer.create(getContext(), R.raw.touched_outside);
                costLife.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        costLife.release();
                    }
                });
                costLife.start();

                DopeGameWatch.outside = false;
            }
        } else {
            // In timed mode, the first touch of the game sends -1, or -2 when secondChance is set.
            // Later touches send nothing: a restart or a resume starts its own timer.
            if (!timeStarted && !DopeGameWatch.secondChance) {
                listener.updateLife(-1);
                timeStarted = true;
            } else if (!timeStarted && DopeGameWatch.secondChance) {
                listener.updateLife(-2);
                timeStarted = true;
            }
        }

    }

    /**
     * In normal mode updateLife gets the life count. In timed mode it gets -1 for a first timer or
     * -2 for the extra time. onScoreChange gets (0, 0) after a booster change, or the burst total
     * and the popped circle's getnScore value.
     */
    interface GameStatsListener {
        void updateLife(int life);

        void onScoreChange(int score, int decrease);
    }
}
