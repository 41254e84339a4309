package cn.dradaria.deskclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A time of day in the 12- or 24-hour form the system uses, or in the zone and form given to
 * setTimeZone. Live, it shows the current time and follows it while attached; otherwise it shows
 * the time given to updateTime.
 */
public class DigitalClock extends TextView {

    private boolean mLive = true;
    private boolean mAttached = false;
    private TimeZone mTimeZone;
    private CharSequence mFormat;

    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime(Calendar.getInstance());
        }
    };

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mLive && !mAttached) {
            mAttached = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            getContext().registerReceiver(mIntentReceiver, filter);
            updateTime(Calendar.getInstance());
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

    /**
     * Set before the view is attached: false keeps the time updateTime shows.
     */
    public void setLive(boolean live) {
        mLive = live;
    }

    /**
     * Shows the time in the given zone, in the given DateFormat form.
     */
    public void setTimeZone(TimeZone zone, CharSequence format) {
        mTimeZone = zone;
        mFormat = format;
        updateTime(Calendar.getInstance());
    }

    public void updateTime(Calendar calendar) {
        if (mTimeZone != null) {
            calendar.setTimeZone(mTimeZone);
        }
        setText(DateFormat.format(mFormat != null ? mFormat
                : Alarms.get24HourMode(getContext()) ? "HH:mm" : "h:mm a", calendar));
    }
}
