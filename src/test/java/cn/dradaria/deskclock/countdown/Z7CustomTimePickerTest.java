package cn.dradaria.deskclock.countdown;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings;
import android.view.View;

import cn.dradaria.deskclock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Z7CustomTimePickerTest {

    private static Z7CustomTimePicker picker(String timeFormat) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, timeFormat);
        Z7CustomTimePicker picker = new Z7CustomTimePicker(app);
        picker.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        picker.layout(0, 0, 480, picker.getMeasuredHeight());
        return picker;
    }

    @Test
    public void tapsAndDragsOnTheWheelsSetTheTime() {
        // The wheels are 460 px high with the centre row's baseline in the middle; hour and minute
        // rows are drawn 70 px apart: a tap mid-way up the 14 px digits of the row below.
        Z7CustomTimePicker picker = picker("24");
        picker.setTime(7, 30, -1);
        Gestures.tap(picker.findViewById(R.id.hour_view), 20, 230 + 70 - 7);
        Gestures.drag(picker.findViewById(R.id.minute_view), 20, 100, 240, false);
        assertEquals(8, picker.getHour());
        assertEquals(28, picker.getMinute());
        assertEquals(-1, picker.getAmPm());

        // 12-hour: one row up from 11 shows 12, which onChanged keeps as hour 0; the am/pm rows
        // are drawn 120 px apart and the row above the centre holds pm, in 28 px high capitals.
        picker = picker("12");
        picker.setTime(11, 59, 0);
        Gestures.drag(picker.findViewById(R.id.hour_view), 20, 240, 170, false);
        Gestures.tap(picker.findViewById(R.id.ampm_view), 20, 230 - 120 - 14);
        assertEquals(0, picker.getHour());
        assertEquals(59, picker.getMinute());
        assertEquals(1, picker.getAmPm());
    }
}
