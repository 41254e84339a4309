/*
 * A row of seven weekday labels, Monday first, that shows only the days an alarm repeats on. The
 * constructor inflates the layout into this view and looks up each label. setRepeat stores the
 * days and toggles visibility from DaysOfWeek.getBooleanArray, where index i pairs with
 * mAlarmRepeatId[i].
 */
package cn.dradaria.deskclock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlarmRepeatLabel extends LinearLayout {

    /**
     * The order here fixes the day mapping: index 0 is Monday and index 6 is Sunday, matched by
     * position in the boolean array.
     */
    private int[] mAlarmRepeatId = {R.id.monday_textview,
            R.id.tuesday_textview,
            R.id.wednesday_textview,
            R.id.thursday_textview,
            R.id.friday_textview,
            R.id.saturday_textview,
            R.id.sunday_textview};

    private TextView[] mAlarmRepeatWidget = new TextView[7];

    private Alarm.DaysOfWeek mDaysOfWeek;

    public AlarmRepeatLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children become part of this LinearLayout and the
        // findViewById calls below find them.
        inflater.inflate(R.layout.alarm_repeat_label, this, true);

        for ( int i = 0; i < mAlarmRepeatId.length; i++ ) {
            mAlarmRepeatWidget[i] = (TextView)findViewById(mAlarmRepeatId[i]);
        }
    }

    public AlarmRepeatLabel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlarmRepeatLabel(Context context) {
        this(context, null);
    }

    public void setRepeat(Alarm.DaysOfWeek daysOfWeek){
        mDaysOfWeek = daysOfWeek;
        updateRepeat();
    }

    private void updateRepeat() {
        // A null days value leaves the labels as they are.
        if (mDaysOfWeek != null) {
            boolean[] array = mDaysOfWeek.getBooleanArray();

            // Requires getBooleanArray to return at least seven entries.
            for (int i = 0; i < 7; i++) {
                TextView row = (TextView) findViewById(mAlarmRepeatId[i]);
                if (array[i]) {
                    row.setVisibility(View.VISIBLE);
                } else {
                    row.setVisibility(View.GONE);
                }
            }
        }
    }
}
