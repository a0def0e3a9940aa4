/*
 * Runs the render loop for a DopeGameView on its own thread. While running is set, it locks the
 * surface canvas, calls gDraw under the holder's lock and posts the frame.
 */
package com.ixsatix.poprings.dope;

import android.graphics.Canvas;

public class DopeGameThread extends Thread {
    private DopeGameView gameView;
    /**
     * Volatile, so a setRunning(false) from another thread is seen and the loop stops after the
     * current frame.
     */
    private volatile boolean running = false;

    DopeGameThread(DopeGameView gameView) {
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
                // Get Canvas
                canvas = gameView.getHolder().lockCanvas();
                // Update GameView
                synchronized (gameView.getHolder()) {
                    gameView.gDraw(canvas);
                }
            } catch (Exception e) {
                // Errors are only logged; the loop keeps going.
                e.printStackTrace();
            } finally {
                // Only a canvas that was actually locked is posted.
                if (canvas != null) {
                    // Update View
                    gameView.getHolder().unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
