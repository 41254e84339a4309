package cn.dradaria.deskclock;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.Time;

/**
 * The lunar date of a day: the year by its stem and branch, the month and the day.
 */
public class ChineseCalendar {

    private final Context mContext;
    private final android.icu.util.ChineseCalendar mCalendar = new android.icu.util.ChineseCalendar();

    public ChineseCalendar(Context context, Time time) {
        mContext = context;
        mCalendar.setTimeInMillis(time.toMillis(false));
    }

    public String getChineseDisplay() {
        Resources res = mContext.getResources();
        // The year counts 1 to 60 in its cycle; year 1 pairs the first stem with the first branch.
        int year = mCalendar.get(android.icu.util.ChineseCalendar.YEAR) - 1;
        String month = res.getStringArray(R.array.monthNames)[mCalendar.get(android.icu.util.ChineseCalendar.MONTH)];
        if (mCalendar.get(android.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1) {
            month = res.getString(R.string.leap_month, month);
        }
        String day = res.getStringArray(R.array.dayNames)[mCalendar.get(android.icu.util.ChineseCalendar.DAY_OF_MONTH) - 1];
        return res.getString(R.string.chinese_date, res.getStringArray(R.array.stemNames)[year % 10],
                res.getStringArray(R.array.branchNames)[year % 12], month, day);
    }
}
