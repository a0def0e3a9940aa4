/*
 * A white circle that grows and shrinks between two radii while bouncing inside the game view and
 * off other circles in a shared list. Each sOnDraw call advances one frame: it decides whether the
 * radius is growing, styles the paint, sets the bounding rect, resolves collisions, moves, draws,
 * then changes the radius by one. A wall bounce or collision turns a filled circle into a ring and
 * raises nScore. A circle flagged by remove shrinks below zero, drops itself from the list and
 * asks the view for a replacement.
 */
package com.ixsatix.poprings.dope;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import java.util.List;

class DopeCircleCanvas {

    /**
     * Set once by remove and never cleared; from then on the circle shrinks away instead of
     * oscillating.
     */
    private boolean setRemove;
    private Paint paint;
    private RectF r;
    private DopeGameView gameView;
    private double x;
    private double y;
    /**
     * Growth direction: true grows the radius by one each frame, false shrinks it.
     */
    private boolean small = true;
    private int radius;
    private boolean ring;
    private double xSpeed;
    private double ySpeed;
    private List<DopeCircleCanvas> others;
    private int nScore = 0;
    private int maxRad;
    private int minRad;

    /**
     * Starting speed components, kept as the reference for remove.
     */
    private double optSpeedx;
    private double optSpeedy;

    public RectF getR() {
        return r;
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

    /**
     * Speeds come from the requested radius before the radius is reset to 1, so the circle starts
     * tiny. For example, radius 60 with velocity 12 gives xSpeed 5 and ySpeed 4.
     */
    DopeCircleCanvas(DopeGameView gameView, Boolean ring, float x, float y, int radius, int maxRad, int minRad, List<DopeCircleCanvas> others) {
        this.gameView = gameView;
        this.ring = ring;
        this.others = others;
        this.radius = radius;
        this.minRad = minRad;
        this.maxRad = maxRad;
        this.x = x;
        this.y = y;
        setRemove = false;

        xSpeed = radius / DopeGameWatch.velocity;
        ySpeed = radius / (DopeGameWatch.velocity + 3);

        optSpeedx = xSpeed;
        optSpeedy = ySpeed;

        this.radius = 1;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);

        r = new RectF();
    }

    int getMaxRad() {
        return maxRad;
    }

    private void setySpeed(double ySpeed) {
        this.ySpeed = ySpeed;
    }

    int getnScore() {
        return nScore;
    }

    private void update() {
        // r holds the current diameter, so this reads as x + radius + xSpeed > width. With width
        // 1080, radius 40 and xSpeed 5, the bounce happens once x exceeds 1035.
        if (x > gameView.getWidth() - r.width() + radius - xSpeed) {
            xSpeed = -xSpeed;
            if (!ring) {
                ring = true;
                nScore++;
            }
        }

        // The left and top checks use <= 0, so an edge that would land exactly on 0 also bounces.
        if (x - radius + xSpeed <= 0) {
            xSpeed = -1 * xSpeed;
            if (!ring) {
                ring = true;
                nScore++;
            }
        }
        x += xSpeed * 1;

        if (y > gameView.getHeight() - r.height() + radius - ySpeed) {
            ySpeed = -ySpeed;
            if (!ring) {
                ring = true;
                nScore++;
            }
        }

        if (y - radius + ySpeed <= 0) {
            ySpeed = -1 * ySpeed;
            if (!ring) {
                ring = true;
                nScore++;
            }
        }
        y += ySpeed * 1;

        remove();

    }

    /**
     * Compares signed speeds with their starting values: a component more than 1 above its start,
     * usually after a collision, flags the circle for removal.
     */
    private void remove() {
        if (xSpeed > optSpeedx + 1 || ySpeed > optSpeedy + 1)
            setRemove = true;
    }

    /**
     * Always called with this, so the ring change at the end applies to the caller. The approach
     * test skips pairs whose relative velocity already separates them, so overlapping circles are
     * not bounced back together on the next frame.
     */
    private void collision(DopeCircleCanvas sprintoLoop) {
        for (DopeCircleCanvas sprintoTemp : others) {
            if (!(sprintoLoop == sprintoTemp)) {
                if (sprintoLoop.getX() + sprintoLoop.getRadius() + sprintoTemp.getRadius() > sprintoTemp.getX() &&
                        sprintoLoop.getX() < sprintoTemp.getX() + sprintoLoop.getRadius() + sprintoTemp.getRadius() &&
                        sprintoLoop.getY() + sprintoLoop.getRadius() + sprintoTemp.getRadius() > sprintoTemp.getY() &&
                        sprintoLoop.getY() < sprintoTemp.getY() + sprintoLoop.getRadius() + sprintoTemp.getRadius()) {
                    Log.d("Overlap detected", "C1X: " + sprintoLoop.getX() + "C2X: " + sprintoTemp.getX() +
                            "\n C1Y" + sprintoLoop.getY() + "C2Y" + sprintoTemp.getY());
                    if (Math.sqrt((sprintoLoop.getX() - sprintoTemp.getX()) * (sprintoLoop.getX() - sprintoTemp.getX())
                            + (sprintoLoop.getY() - sprintoTemp.getY()) * (sprintoLoop.getY() - sprintoTemp.getY()))
                            <= sprintoLoop.getRadius() + sprintoTemp.getRadius()) {
                        double dx = sprintoLoop.getX() - sprintoTemp.getX();
                        double dy = sprintoLoop.getY() - sprintoTemp.getY();
                        if ((sprintoLoop.getxSpeed() - sprintoTemp.getxSpeed()) * dx +
                                (sprintoLoop.getySpeed() - sprintoTemp.getySpeed()) * dy <= 0) {
                            // One-dimensional elastic collision applied to each axis, with radius
                            // standing in for mass. With equal radii the two circles simply swap
                            // velocities.
                            double vx1f = (sprintoLoop.getxSpeed() * (sprintoLoop.getRadius() - sprintoTemp.getRadius()) + 2 * (sprintoTemp.getRadius() * sprintoTemp.getxSpeed()))
                                    / (sprintoLoop.getRadius() + sprintoTemp.getRadius());
                            double vy1f = (sprintoLoop.getySpeed() * (sprintoLoop.getRadius() - sprintoTemp.getRadius()) + 2 * (sprintoTemp.getRadius() * sprintoTemp.getySpeed()))
                                    / (sprintoLoop.getRadius() + sprintoTemp.getRadius());
                            double vx2f = (sprintoTemp.getxSpeed() * (sprintoTemp.getRadius() - sprintoLoop.getRadius()) + 2 * (sprintoLoop.getRadius() * sprintoLoop.getxSpeed()))
                                    / (sprintoLoop.getRadius() + sprintoTemp.getRadius());
                            double vy2f = (sprintoTemp.getySpeed() * (sprintoTemp.getRadius() - sprintoLoop.getRadius()) + 2 * (sprintoLoop.getRadius() * sprintoLoop.getySpeed()))
                                    / (sprintoLoop.getRadius() + sprintoTemp.getRadius());
                            sprintoLoop.setxSpeed(vx1f);
                            sprintoLoop.setySpeed(vy1f);
                            sprintoTemp.setxSpeed(vx2f);
                            sprintoTemp.setySpeed(vy2f);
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

    void sOnDraw(Canvas canvas) {

        float left = (float) x - radius;
        float top = (float) y - radius;

        // Without removal the radius swings between minRad and maxRad; say 20 and 60. Once
        // setRemove is set, this branch always runs, so small is never set back to true and the
        // radius falls below zero.
        if (radius > minRad || setRemove) {
            if (radius >= maxRad) {
                small = false;
            } else if (radius < 0) {
                // The circle is still drawn for this frame after it leaves the list.
                others.remove(this);
                gameView.createSprite(false);
            }
        } else {
            small = true;
        }

        if (ring) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // Stroke width is 8 px regardless of screen density.
            paint.setStrokeWidth(8);
        } else {
            paint.setStyle(Paint.Style.FILL);
        }

        paint.setColor(Color.WHITE);

        // The rect is updated before collision and update, because update reads its width and
        // height.
        r.set(left, top, left + radius * 2, top + radius * 2);

        collision(this);
        update();
        canvas.drawOval(r, paint);

        if (small)
            radius++;
        else
            radius--;
    }
}
