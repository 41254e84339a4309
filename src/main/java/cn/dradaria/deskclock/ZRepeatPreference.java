/*
 * Holds an alarm's repeat days and shows them in a WeekdayPicker found in the bound view. Days set
 * from outside are copied into the local DaysOfWeek and pushed onto the picker if one is bound.
 * Picker changes are read back day by day through the listener. The two sides number days
 * differently, so every copy goes through the (i + 1) % 7 mapping.
 */
package cn.dradaria.deskclock;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

public class ZRepeatPreference extends Preference
        implements WeekdayPicker.OnWeekdayChangedListener {

    /**
     * The preference owns this object: setDaysOfWeek copies into it, and getDaysOfWeek returns it.
     */
    private Alarm.DaysOfWeek mDaysOfWeek = new Alarm.DaysOfWeek(0);
    WeekdayPicker mWeekdayPicker = null;

    public ZRepeatPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        mWeekdayPicker = (WeekdayPicker) view.findViewById(R.id.weekdayPicker);
        if (mWeekdayPicker != null ) {
            setDaysOfWeek();
            // Filling the picker before registering this listener keeps the first bind's
            // setWeekday calls from writing back into mDaysOfWeek.
            mWeekdayPicker.setWeekdayChangeListener(this);
        }
    }

    private void setDaysOfWeek() {
        if (mWeekdayPicker != null) {
            boolean []isDaySet = mDaysOfWeek.getBooleanArray();
            for (int i = 0; i < isDaySet.length; i++) {
                // mDaysOfWeek index i maps to picker index (i + 1) % 7,
                // the picker starting on Sunday
                mWeekdayPicker.setWeekday((i + 1) % 7, isDaySet[i]);
            }
        }
    }

    /**
     * Before a bind the days are only stored; they reach the picker once onBindView runs.
     */
    public void setDaysOfWeek(Alarm.DaysOfWeek dow) {
        mDaysOfWeek.set(dow);
        setDaysOfWeek();
    }

    public Alarm.DaysOfWeek getDaysOfWeek() {
        return mDaysOfWeek;
    }

    @Override
    public void onWeekdayChanged(WeekdayPicker weekdayPicker, int weekday) {
        // The mask argument is not used; all seven days are read back from the picker, so index 6
        // takes picker day 0, Sunday.
        for (int i = 0; i < 7; i++) {
            mDaysOfWeek.set(i, weekdayPicker.isWeekday((i + 1) % 7));
        }
    }
}
