/*
 * Checks that Z7TimePicker reports each change a user makes on its wheels with the full hour,
 * minute and second, and that its setters report nothing. Once the time is marked selected, a drag
 * neither changes the time nor reports.
 */
package cn.dradaria.deskclock.countdown;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Z7TimePickerTest {

    @Test
    public void wheelsChangeTheTimeUntilItIsSelected() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Z7TimePicker picker = new Z7TimePicker(activity, null);
        activity.setContentView(picker);
        ShadowLooper.idleMainLooper();
        List<int[]> heard = new ArrayList<>();
        // The listener is registered before the setters run, so the single entry after the drag
        // also shows that the setters fire nothing.
        picker.setOnTimeChangedListener((view, hour, minute, second) ->
                heard.add(new int[] {hour, minute, second}));
        picker.setIs24HourView(true);
        picker.setCurrentHour(1);
        picker.setCurrentMinute(2);
        picker.setCurrentSecond(3);
        assertEquals(1, picker.getCurrentHour());
        assertEquals(2, picker.getCurrentMinute());
        assertEquals(3, picker.getCurrentSecond());

        // One 65 px row up on the middle (minute) wheel.
        float minuteX = picker.getWidth() / 2f;
        Gestures.drag(picker, minuteX, 200, 135, false);
        assertEquals(1, heard.size());
        assertArrayEquals(new int[] {1, 3, 3}, heard.get(0));
        assertEquals(3, picker.getCurrentMinute());

        // Marks the time as chosen; from here on the same drag must be ignored.
        picker.setTimeSelected(true);
        Gestures.drag(picker, minuteX, 200, 135, false);
        assertEquals(1, heard.size());
        assertEquals(3, picker.getCurrentMinute());
    }
}
