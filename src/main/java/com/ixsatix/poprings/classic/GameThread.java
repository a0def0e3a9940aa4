/*
 * Runs the render loop for a GameView on its own thread, locking the surface canvas, drawing under
 * the holder's lock, and posting back any canvas it locked, even when drawing throws.
 */
package com.ixsatix.poprings.classic;

import android.graphics.Canvas;

public class GameThread extends Thread {

    private GameView gameView;
    /**
     * Volatile so setRunning(false) from another thread is seen by the loop, which exits after the
     * current frame.
     */
    private volatile boolean running = false;

    GameThread(GameView gameView) {
        this.gameView = gameView;
    }

    void setRunning(boolean run) {
        running = run;
    }

    @Override
    public void run() {
        while (running) {
            Canvas canvas = null;
            try {
                canvas = gameView.getHolder().lockCanvas();
                synchronized (gameView.getHolder()) {
                    gameView.gDraw(canvas);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (canvas != null) {
                    gameView.getHolder().unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
