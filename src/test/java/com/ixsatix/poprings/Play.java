package com.ixsatix.poprings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * Starts the app as its launcher does and taps through the menu, for the tests of every part.
 */
public class Play {

    /**
     * Starts the launcher activity of the package, with the sounds playable.
     */
    public static MainActivity launch() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /**
     * Taps a menu button and returns the fragment that then fills the screen.
     */
    public static <T extends Fragment> T tap(MainActivity activity, int button) {
        activity.findViewById(button).performClick();
        idle();
        return screen(activity);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T screen(MainActivity activity) {
        return (T) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * A canvas of the view's size, to draw a frame on.
     */
    public static Canvas canvas(View view) {
        return new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
    }

    public static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /**
     * Touches the bottom right pixel, which no sprite reaches before it is drawn there.
     */
    public static void miss(View gameView) {
        touch(gameView, gameView.getWidth() - 1, gameView.getHeight() - 1);
    }

    /**
     * Runs what the main looper has due, which also lays out the views.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Makes the view's surface, drops it and makes it again within a second, then runs the
     * delayed thread starts. Returns the view's surface callback.
     */
    public static SurfaceHolder.Callback remakeSurfaceWithinASecond(SurfaceView view) {
        SurfaceHolder.Callback surface = shadowOf(view).getFakeSurfaceHolder().getCallbacks().iterator().next();
        surface.surfaceCreated(view.getHolder());
        surface.surfaceDestroyed(view.getHolder());
        surface.surfaceCreated(view.getHolder());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return surface;
    }
}
