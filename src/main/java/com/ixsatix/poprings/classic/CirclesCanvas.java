/*
 * Models one white circle that moves, bounces off the view's edges and off other circles, and
 * draws itself as a filled disc or an outlined ring. Each frame, sOnDraw sets the bounds from the
 * current position, resolves collisions against the shared others list, moves the circle with
 * update, then draws. Any bounce or collision turns a disc into a ring and adds one to nScore, so
 * a disc scores once until setRing(false) makes it a disc again.
 */
package com.ixsatix.poprings.classic;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Log;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class CirclesCanvas {

    private double x, y;
    private int radius;
    private boolean ring;
    private RectF bounds;
    private Paint paint;
    private GameView gameView;
    private double xSpeed, ySpeed;
    /**
     * Shared list of the circles on screen, which may hold this one too; collision skips itself by
     * identity.
     */
    private List<CirclesCanvas> others;
    private int nScore = 0;

    public RectF getR() {
        return bounds;
    }

    boolean isRing() {
        return ring;
    }

    void setRing(boolean ring) {
        this.ring = ring;
    }

    double getX() {
        return x;
    }

    int getRadius() {
        return radius;
    }

    double getY() {
        return y;
    }

    private double getxSpeed() {
        return xSpeed;
    }

    private void setxSpeed(double xSpeed) {
        this.xSpeed = xSpeed;
    }

    private double getySpeed() {
        return ySpeed;
    }

    private void setySpeed(double ySpeed) {
        this.ySpeed = ySpeed;
    }

    CirclesCanvas(GameView gameView, Boolean ring, float x, float y, int size, List<CirclesCanvas> others) {
        this.gameView = gameView;
        this.ring = ring;
        this.others = others;
        this.radius = size;
        this.x = x;
        this.y = y;
        // Both speeds start positive, so a new circle heads right and down, with x starting 3 per
        // frame faster than y.
        this.xSpeed = radius / GameWatch.velocity + 3;
        this.ySpeed = radius / GameWatch.velocity;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        bounds = new RectF();
    }

    int getnScore() {
        return nScore;
    }

    /**
     * Bounds must already hold this frame's rectangle, so bounds.width() is 2 * radius and each
     * edge test asks whether the next step would cross the edge. With width 1080, radius 40 and
     * xSpeed 5, the right test fires once x exceeds 1080 - 80 + 40 - 5 = 1035, since 1035 + 5 + 40
     * = 1080.
     */
    private void update() {
        if (x > gameView.getWidth() - bounds.width() + radius - xSpeed) {
            xSpeed = -xSpeed;
            if (!ring) {
                ring = true;
                nScore++;
            }
        }

        if (x - radius + xSpeed <= 0) {
            xSpeed = xSpeed * -1;
            if (!ring) {
                ring = true;
                nScore++;
            }
        }
        x += 1 * xSpeed;

        if (y > gameView.getHeight() - bounds.height() + radius - ySpeed) {
            ySpeed = -ySpeed;
            if (!ring) {
                ring = true;
                nScore++;
            }
        }

        if (y - radius + ySpeed <= 0) {
            ySpeed = ySpeed * -1;
            if (!ring) {
                ring = true;
                nScore++;
            }
        }

        y += 1 * ySpeed;
    }

    /**
     * Called with this as me, so the ring and nScore changes at the end apply to this circle,
     * while speeds change on both circles.
     */
    private void collision(CirclesCanvas me) {
        for (CirclesCanvas you : others) {
            if (me != you) {

                // Cheap box test first: it holds when the centres differ by less than the sum of
                // radii on both axes, and only then is the exact distance computed.
                if ((me.getX() + me.getRadius() + you.getRadius()) > (you.getX())
                        && (me.getX() < (you.getX() + me.getRadius() + you.getRadius()))
                        && ((me.getY() + me.getRadius() + you.getRadius()) > you.getY())
                        && (me.getY() < (you.getY() + me.getRadius() + you.getRadius()))) {

                    Log.d("Overlap detected", "C1X: " + me.getX() + "C2X: " + you.getX() + "\n C1Y" + me.getY() + "C2Y" + you.getY());

                    if (Math.sqrt((me.getX() - you.getX()) * (me.getX() - you.getX()) + (me.getY() - you.getY()) * (me.getY() - you.getY())) < me.getRadius() + you.getRadius()) {
                        // These point from you to me, so a relative velocity against that
                        // direction gives a negative dot product; the -1 cut-off ignores near-zero
                        // closing speeds.
                        double xDist = me.getX() - you.getX();
                        double yDist = me.getY() - you.getY();

                        // Only resolve when the circles are moving towards each other
                        if (((me.getxSpeed() - you.getxSpeed()) * xDist + (me.getySpeed() - you.getySpeed()) * yDist) <= -1) {

                            // Radius serves as mass in the collision equation
                            int m1 = me.getRadius();
                            int m2 = you.getRadius();

                            // Velocity before collision
                            double ux1 = me.getxSpeed();
                            double uy1 = me.getySpeed();
                            double ux2 = you.getxSpeed();
                            double uy2 = you.getySpeed();

                            // First ball velocity after 1d collision equation
                            double u1 = (ux1 * (m1 - m2) + (m2 * 2) * ux2) / (m1 + m2);
                            // Each axis is solved as its own one-dimensional elastic collision.
                            // Equal radii swap velocities: with m1 = m2 the first term is zero and
                            // u1 = ux2.
                            double d1 = (uy1 * (m1 - m2) + (m2 * 2) * uy2) / (m1 + m2);

                            // Second ball velocity after 1d collision equation
                            double u2 = (ux2 * (m2 - m1) + (m1 * 2) * ux1) / (m1 + m2);
                            double d2 = (uy2 * (m2 - m1) + (m1 * 2) * uy1) / (m1 + m2);

                            // Per axis the relative velocity is negated (u1 - u2 = ux2 - ux1), so
                            // the dot product flips sign and the other circle's own pass this
                            // frame does not resolve the pair again.
                            me.setxSpeed(u1);
                            me.setySpeed(d1);

                            you.setxSpeed(u2);
                            you.setySpeed(d2);

                            if (!ring) {
                                ring = true;
                                nScore++;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Bounds is set from the pre-move position so update can rely on its size, and the oval drawn
     * is that pre-move rectangle, so each move shows on the next frame.
     */
    void sOnDraw(Canvas canvas) {
        float left = ((float) x - radius);
        float top = ((float) y - radius);
        bounds.set(left, top, left + (radius * 2), top + (radius * 2));

        if (ring) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(8f);
        } else {
            paint.setStyle(Paint.Style.FILL);
        }
        paint.setColor(Color.WHITE);

        collision(this);

        update();

        canvas.drawOval(bounds, paint);
    }

    /**
     * Rotates the vector (x, y) by angle radians with the 2D rotation matrix; rotating (1, 0) by
     * pi/2 gives about (0, 1).
     */
    private double[] rotate(double x, double y, double angle) {
        double[] array = new double[2];

        array[0] = x * Math.cos(angle) - y * Math.sin(angle);
        array[1] = x * Math.sin(angle) + y * Math.cos(angle);

        return array;
    }
}
