package com.tellerex.airsurveillance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Drives the app as a user and a screen do: activities start from the intents the app sends,
 * windows are drawn every 50 ms of app time, and views get touch events.
 */
public final class Screens {

    private Screens() {
    }

    /** Starts the launcher activity that the manifest names. */
    public static MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Starts the activity that the given activity asked for last. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Lets the app run for the given app time while its window is drawn every 50 ms, and gives
     * the canvas of the last frame.
     */
    public static Canvas run(Activity activity, long millis) {
        View window = activity.getWindow().getDecorView();
        Canvas canvas = null;
        for (long time = 0; time < millis; time += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
            window.draw(canvas);
        }
        return canvas;
    }

    /** Runs what the app has posted to its main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }
}
