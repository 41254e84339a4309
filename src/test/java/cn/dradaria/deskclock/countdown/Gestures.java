package cn.dradaria.deskclock.countdown;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** Finger gestures sent to a view, and the frames that run a wheel's fling or snap. */
public final class Gestures {

    /**
     * Puts a finger down at (x, fromY), moves it to toY in four steps and lifts it there. A fling
     * moves 10 ms a step; otherwise each step and the lift come 300 ms apart, too slow to fling.
     */
    public static void drag(View view, float x, int fromY, int toY, boolean fling) {
        long down = SystemClock.uptimeMillis();
        long step = fling ? 10 : 300;
        send(view, down, down, MotionEvent.ACTION_DOWN, x, fromY);
        for (int i = 1; i <= 4; i++) {
            send(view, down, down + i * step, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 4);
        }
        send(view, down, down + 5 * step, MotionEvent.ACTION_UP, x, toY);
    }

    public static void tap(View view, float x, int y) {
        long down = SystemClock.uptimeMillis();
        send(view, down, down, MotionEvent.ACTION_DOWN, x, y);
        send(view, down, down + 50, MotionEvent.ACTION_UP, x, y);
    }

    /** Runs the main looper one task per 16 ms frame until nothing is left to run. */
    public static void runFrames() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 2000 && !looper.getNextScheduledTaskTime().isZero(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            looper.runOneTask();
        }
    }

    private static void send(View view, long down, long time, int action, float x, int y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
