/*
 * A TextView that shows how long remains until an alarm rings, in days, hours and minutes.
 * setAlarmTime stores the target time and draws the text at once. While the view is attached to a
 * window, a receiver listens for minute ticks and time or timezone changes. When
 * setAlarmEnable(true) has been called, it refreshes the "now" calendar and posts a redraw.
 * formatTime splits the remaining time and picks one of the R.array.alarm_left_time patterns by
 * which parts are nonzero.
 */
package cn.dradaria.deskclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

public class AlarmLeftTime extends TextView {

    private Calendar mCalendar = Calendar.getInstance();
    private boolean mAlarmEnable = false;
    /**
     * Keeps the receiver from being registered or unregistered twice when attach or detach
     * callbacks repeat.
     */
    private boolean mAttached = false;

    /**
     * Target ring time in epoch milliseconds. It is 0 until setAlarmTime is called.
     */
    private long mAlarmTime = 0;
    
    /**
     * Created on the thread that builds the view; the receiver posts redraws through it.
     */
    private final Handler mHandler = new Handler();
    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mAlarmEnable) {
                // mCalendar is the "now" that updateTime counts from. It is refreshed here, on
                // attach and in setAlarmTime.
                mCalendar = Calendar.getInstance();
                mHandler.post(new Runnable() {
                    public void run() {
                        updateTime();
                    }
                });
            }
        }
    };

    public AlarmLeftTime(Context context) {
        super(context);
    }

    public AlarmLeftTime(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!mAttached) {
            mAttached = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            getContext().registerReceiver(mIntentReceiver, filter);
            mCalendar = Calendar.getInstance();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mAttached) {
            mAttached = false;
            getContext().unregisterReceiver(mIntentReceiver);
        }
    }

    public void setAlarmEnable(boolean enable) {
        mAlarmEnable = enable;
    }

    public void setAlarmTime(long time) {
        mAlarmTime = time;
        mCalendar = Calendar.getInstance();
        updateTime(mAlarmTime - mCalendar.getTimeInMillis());
    }
    
    private void updateTime(long time) {
    	// A target that is now or already past hides the view. The text is still formatted below.
    	if (time <= 0) {
    		this.setVisibility(View.GONE);
    	}
        invalidate();
        setText(formatTime(time));
    }

    private void updateTime() {
        long now = mCalendar.getTimeInMillis();
        updateTime(mAlarmTime - now);
    }

    private String formatTime(long time) {
    	// Seconds are dropped. For example, 90,061,000 ms gives hour = 25 and minute = 1501 % 60 =
    	// 1. Then day = 1 and hour = 25 % 24 = 1.
    	long hour = time / (3600 * 1000);
    	long minute = time / (60 * 1000) % 60;
    	long day = hour / 24;
    	hour = hour % 24;
    	
    	Context context = getContext();
        String dayStr = (day == 0) ? "" :
        			(day == 1) ? context.getString(R.string.day) : 
        			context.getString(R.string.days, Long.toString(day));
        String minuteStr = (minute == 0) ? "" :
        			(minute == 1) ? context.getString(R.string.minute) : 
        			context.getString(R.string.minutes, Long.toString(minute));
        String hourStr = (hour == 0) ? "" :
        			(hour == 1) ? context.getString(R.string.hour) : 
        			context.getString(R.string.hours, Long.toString(hour));
        boolean isShowDay = day > 0;
        boolean isShowHour= hour > 0;
        boolean isShowMinute = minute > 0;
    	
        // Bits are 1 for days, 2 for hours and 4 for minutes. The example above gives type 7, and
        // less than a minute left gives 0, so the array is indexed 0 to 7.
        int type = (isShowDay ? 0x1 : 0) | (isShowHour ? 0x2 : 0) | (isShowMinute ? 0x4 : 0);
        final String[] timePlacePattern = context.getResources().
        										getStringArray(R.array.alarm_left_time);
        // Every pattern gets all three strings, in day, hour, minute order. Parts that are zero
        // arrive as empty strings.
        return String.format(timePlacePattern[type], dayStr, hourStr, minuteStr);
    }
    
}
