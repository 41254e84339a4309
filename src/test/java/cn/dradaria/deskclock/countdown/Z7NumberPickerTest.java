/*
 * Checks that a TYPE_WHEEL picker over 0–59 settles, after a fling or a slow drag, exactly centred
 * on a row with its first item's top at 0. It reports one change from the old value to the new
 * one, however many rows went by. setUp builds the picker in a live activity and records each
 * (old, new) pair the listener hears. assertCentredOn checks and then clears them, so each gesture
 * is judged alone.
 */
package cn.dradaria.deskclock.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.dradaria.deskclock.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Z7NumberPickerTest {

    private Z7NumberPicker mPicker;
    private Z7WheelView mWheel;
    private final List<int[]> mChanges = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mPicker = new Z7NumberPicker(activity);
        mPicker.Init(Z7NumberPicker.NUMBER_TYPE.TYPE_WHEEL);
        mPicker.setRange(0, 59);
        mPicker.setOnChangeListener((picker, oldVal, newVal) -> mChanges.add(new int[] {oldVal, newVal}));
        activity.setContentView(mPicker);
        ShadowLooper.idleMainLooper();
        mWheel = mPicker.findViewById(R.id.wheelview);
    }

    private void assertCentredOn(int oldVal, int newVal) {
        assertEquals(0, mWheel.getTopOfFirstItem());
        assertEquals(String.valueOf(newVal), mWheel.getCenterViewValue());
        assertEquals(1, mChanges.size());
        assertEquals(oldVal, mChanges.get(0)[0]);
        assertEquals(newVal, mChanges.get(0)[1]);
        assertEquals(newVal, mPicker.getCurrent());
        mChanges.clear();
    }

    @Test
    public void flingEndsCentredOnAnItemAndReportsIt() {
        mPicker.setCurrent(10, true);
        // An upward fling runs the values up, well past the 120 px the finger moved.
        Gestures.drag(mWheel, 50, 300, 180, true);
        Gestures.runFrames();
        int up = mPicker.getCurrent();
        // 120 px is under two 65 px rows, so any value above 12 shows that the wheel carried on
        // after the finger left.
        assertTrue(up > 12);
        assertCentredOn(10, up);

        // A downward fling from a part-scrolled row runs them back down.
        Gestures.drag(mWheel, 50, 180, 300, true);
        Gestures.runFrames();
        int down = mPicker.getCurrent();
        assertTrue(down < up - 2);
        assertCentredOn(up, down);
    }

    @Test
    public void slowDragsSnapToTheNearerItemAndWrapAtBothEnds() {
        mPicker.setCurrent(0, true);
        // 1.4 items down: the nearer item is one below 0, which wraps to 59.
        Gestures.drag(mWheel, 50, 100, 191, false);
        Gestures.runFrames();
        assertCentredOn(0, 59);

        // 3.4 items up: the nearer item is three on, past 59 round to 2.
        Gestures.drag(mWheel, 50, 300, 79, false);
        Gestures.runFrames();
        // 221 px is 3.4 rows, so three on from 59 is 62, which wraps over the 60 values to 2.
        assertCentredOn(59, 2);
    }
}
