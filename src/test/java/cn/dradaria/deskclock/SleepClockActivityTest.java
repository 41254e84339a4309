/*
 * Robolectric tests for SleepClockActivity. The date line must show the current day in the pattern
 * "EEEE, MMMM d", and either a touch or the dismiss broadcast must make the activity finish.
 */
package cn.dradaria.deskclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SleepClockActivityTest {

    @Test
    public void showsTheDateAndClosesOnUserInput() {
        ActivityController<SleepClockActivity> controller =
                Robolectric.buildActivity(SleepClockActivity.class).setup();
        SleepClockActivity activity = controller.get();
        TextView date = activity.findViewById(R.id.dateDisplay);
        assertEquals(DateFormat.format("EEEE, MMMM d", Calendar.getInstance()).toString(),
                date.getText().toString());
        assertFalse(activity.isFinishing());

        // A lone ACTION_DOWN is enough to close the clock; no up event follows it.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dismissBroadcastClosesIt() {
        SleepClockActivity activity = Robolectric.buildActivity(SleepClockActivity.class).setup().get();
        activity.sendBroadcast(new Intent(SleepClockActivity.ACTION_DISMISS_SCREENSAVER));
        // The broadcast reaches the activity's receiver through the main looper, so the looper is
        // idled before checking isFinishing.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
