/*
 * Lets the user toggle the seven days of the week and keeps the choice as one bitmask. Each day
 * has a button and a surrounding layout, and a click on either goes through setWeekday, which
 * flips the day's bit, checks or unchecks the button, and reports the new mask to one listener.
 * Day numbers come from the order of the two id arrays, with Sunday as 0. Only real changes reach
 * the listener.
 */
package cn.dradaria.deskclock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Widget that lets users pick weekdays.
 */
public class WeekdayPicker extends FrameLayout {
    /**
     * Bit i is set when day i is chosen, Sunday being bit 0; Monday plus Friday gives 0b100010,
     * which is 34.
     */
    private int mWeekday = 0;
    /**
     * The two id arrays must list days in the same order, because the array index is the day
     * number and also the bit position in mWeekday.
     */
    private int[] mWeekdayMap = {R.id.sunday_button, R.id.monday_button, R.id.tuesday_button,
            R.id.wednesday_button, R.id.thursday_button, R.id.friday_button, R.id.saturday_button};

    private int[] mWeekdayLayoutMap = {R.id.sunday_layout, R.id.monday_layout,
            R.id.tuesday_layout, R.id.wednesday_layout, R.id.thursday_layout,
            R.id.friday_layout, R.id.saturday_layout};

    private OnWeekdayChangedListener mListener = null;

    public interface OnWeekdayChangedListener {
        void onWeekdayChanged(WeekdayPicker view, int weekday);
    }

    public WeekdayPicker(Context context) {
        this(context, null);
    }

    public WeekdayPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekdayPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true puts the layout's views under this frame, so
        // findViewById below can find the buttons.
        inflater.inflate(R.layout.weekday_picker, this, true);

        // Every button starts unchecked, which agrees with mWeekday starting at 0.
        for (int i = 0; i < mWeekdayMap.length; i++) {
            CompoundButton button = (CompoundButton) findViewById(mWeekdayMap[i]);
            SetButtonAttr(button);
            button.setOnClickListener(buttonClickListener);
        }

        // A click on a day's whole layout toggles that day just like a click on its button.
        for (int i = 0; i < mWeekdayLayoutMap.length; i++) {
            LinearLayout layout = (LinearLayout) findViewById(mWeekdayLayoutMap[i]);
            setLayoutClickListener(layout);
        }
    }

    /**
     * Returns -1 when the view id is not a day button, and callers then ignore the click.
     */
    private int findDayByButton(CompoundButton button) {
        int day = -1;
        for (int i = 0; i < mWeekdayMap.length; i++) {
            if (mWeekdayMap[i] == button.getId()) {
                day = i;
            }
        }
        return day;
    }

    private int findDayByLayout(LinearLayout layout) {
        int day = -1;
        for (int i = 0; i < mWeekdayLayoutMap.length; i++) {
            if (mWeekdayLayoutMap[i] == layout.getId()) {
                day = i;
            }
        }
        return day;
    }

    /**
     * Returns null for a day outside 0-6, so setWeekday's button update is skipped instead of
     * failing.
     */
    private CompoundButton findButtonByDay(int day) {
        return (day >= 0 && day < mWeekdayMap.length) ?
                (CompoundButton) findViewById(mWeekdayMap[day]) : null;
    }

    private OnClickListener buttonClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view instanceof CompoundButton) {
                CompoundButton button = (CompoundButton) view;
                int day = findDayByButton(button);
                if (day != -1) {
                    setWeekday(day, !isWeekday(day));
                }
            }
        }
    };

    private OnClickListener layoutClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view instanceof LinearLayout) {
                LinearLayout layout = (LinearLayout) view;
                int day = findDayByLayout(layout);
                if (day != -1) {
                    setWeekday(day, !isWeekday(day));
                }
            }
        }
    };

    private void SetButtonAttr(CompoundButton button) {
        button.setWidth(30);
        button.setHeight(30);
        button.setChecked(false);
    }

    private void setLayoutClickListener(LinearLayout layout) {
        layout.setOnClickListener(layoutClickListener);
    }

    /**
     * Days outside 0-6 are ignored. Setting a day to the state it already has updates nothing
     * visible and does not notify; otherwise the button is synced and the listener gets the whole
     * mask, e.g. choosing Tuesday with Monday already set reports 0b110, which is 6.
     */
    public void setWeekday(int day, boolean set) {
        if (day >= 0 && day < mWeekdayMap.length) {
            boolean isNowWeekday = isWeekday(day);
            if (set) {
                mWeekday |= (1 << day);
            } else {
                mWeekday &= (~(1 << day));
            }
            if (set != isNowWeekday) {
                CompoundButton button = findButtonByDay(day);
                if (button != null) {
                    button.setChecked(set);
                }
                if (mListener != null) {
                    mListener.onWeekdayChanged(this, mWeekday);
                }
            }
        }
    }

    /**
     * Day d is read as bit d of the mask, so day 3 tests the value 8.
     */
    public boolean isWeekday(int day) {
        return (mWeekday & (1 << day)) > 0;
    }

    /**
     * Only one listener is kept; a new call replaces the previous one and null stops
     * notifications.
     */
    public void setWeekdayChangeListener(OnWeekdayChangedListener listener) {
        mListener = listener;
    }
}
