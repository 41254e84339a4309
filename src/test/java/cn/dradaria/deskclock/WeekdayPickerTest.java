/*
 * Checks that WeekdayPicker keeps a bitmask of chosen days, one bit per day number. It reports the
 * whole mask to its listener on each change, whether the day button or the cell around it is
 * tapped.
 */
package cn.dradaria.deskclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeekdayPickerTest {

    @Test
    public void clickingDayButtonsAndCellsTogglesTheMask() {
        WeekdayPicker picker = new WeekdayPicker(RuntimeEnvironment.getApplication());
        // -1 marks that the listener has not run since the last reset.
        final int[] mask = {-1};
        picker.setWeekdayChangeListener((view, weekday) -> mask[0] = weekday);
        CompoundButton monday = picker.findViewById(R.id.monday_button);
        CompoundButton wednesday = picker.findViewById(R.id.wednesday_button);

        monday.performClick();
        wednesday.performClick();
        assertTrue(picker.isWeekday(1));
        assertTrue(monday.isChecked());
        // Monday is day 1 and Wednesday day 3, so bits 1 and 3 give 0b1010.
        assertEquals(0b1010, mask[0]);

        // A tap on the cell around the button toggles the same day back off.
        picker.findViewById(R.id.monday_layout).performClick();
        assertFalse(picker.isWeekday(1));
        assertFalse(monday.isChecked());
        assertEquals(0b1000, mask[0]);

        // Setting a day to the state it has already fires nothing.
        mask[0] = -1;
        // Wednesday is already on, so this call changes nothing.
        picker.setWeekday(3, true);
        picker.setWeekday(9, true);
        assertEquals(-1, mask[0]);
    }
}
