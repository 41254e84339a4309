/*
 * Inflates the z_timepicker layout into this frame and sets up its three wheels the same way: each
 * is set to wheel mode, given the range 0..end, set to 0, and then given one shared change
 * listener. That listener reads the current value of all three wheels, so any single change
 * reports a complete hour, minute and second. setTimeSelected only sets a flag;
 * onInterceptTouchEvent reads that flag on each touch. setStatus and the setAnim methods pass
 * their values straight to the matching wheel.
 */
package cn.dradaria.deskclock.countdown;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import cn.dradaria.deskclock.R;

/**
 * Countdown picker: hour, minute and second Z7NumberPickers, each a wheel. A change on any wheel
 * reaches the OnTimeChangedListener with the whole time; while the time is selected (a countdown
 * runs or waits) the wheels take no touch.
 */
public class Z7TimePicker extends FrameLayout {

    public interface OnTimeChangedListener {
        void onTimeChanged(Z7TimePicker view, int hourOfDay, int minute, int second);
    }

    private Z7NumberPicker mHourPicker;
    private Z7NumberPicker mMinutePicker;
    private Z7NumberPicker mSecondPicker;

    private OnTimeChangedListener mOnTimeChangedListener;

    /**
     * False until setTimeSelected(true), so the wheels take touches by default; it is read afresh
     * on every touch event.
     */
    private boolean mTimeSelected;

    public Z7TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.z_timepicker, this, true);
        // The listener ignores which picker changed and its old and new values. It reads all three
        // getters, so a change on the minute wheel still reports the current hour and second. With
        // no OnTimeChangedListener set, the change is dropped.
        Z7NumberPicker.OnChangedListener listener = new Z7NumberPicker.OnChangedListener() {
            @Override
            public void onChanged(Z7NumberPicker picker, int oldVal, int newVal) {
                if (mOnTimeChangedListener != null) {
                    mOnTimeChangedListener.onTimeChanged(Z7TimePicker.this, getCurrentHour(),
                            getCurrentMinute(), getCurrentSecond());
                }
            }
        };
        // The hour wheel starts at 0..23 whatever the hour mode is; only setIs24HourView changes
        // that range afterwards.
        mHourPicker = initPicker(R.id.hour, 23, listener);
        mMinutePicker = initPicker(R.id.minute, 59, listener);
        mSecondPicker = initPicker(R.id.second, 59, listener);
    }

    /**
     * Must run after the layout is inflated, because it looks the wheel up by id in this view. The
     * listener is attached last, so the initial setCurrent(0, true) happens before the picker has
     * this listener.
     */
    private Z7NumberPicker initPicker(int id, int end, Z7NumberPicker.OnChangedListener listener) {
        Z7NumberPicker picker = (Z7NumberPicker) findViewById(id);
        picker.Init(Z7NumberPicker.NUMBER_TYPE.TYPE_WHEEL);
        picker.setRange(0, end);
        picker.setCurrent(0, true);
        picker.setOnChangeListener(listener);
        return picker;
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        mOnTimeChangedListener = listener;
    }

    /**
     * Hours run 0..23 in the 24-hour view and 1..12 otherwise.
     */
    public void setIs24HourView(boolean is24HourView) {
        // Only the range changes here; this method does not set the shown hour again.
        if (is24HourView) {
            mHourPicker.setRange(0, 23);
        } else {
            mHourPicker.setRange(1, 12);
        }
    }

    /**
     * true locks the wheels: touches on them change nothing.
     */
    public void setTimeSelected(boolean selected) {
        mTimeSelected = selected;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the whole gesture away from the child wheels, so they never see it.
        // When unlocked, the FrameLayout default decides.
        return mTimeSelected || super.onInterceptTouchEvent(ev);
    }

    /**
     * Hands the countdown status to each wheel, which draws by it.
     */
    public void setStatus(int status) {
        // The TYPE_ constants tell each wheel which unit it holds, so the same status can be drawn
        // per unit.
        mHourPicker.setStatus(status, Z7AbsDateView.TYPE_HOUR);
        mMinutePicker.setStatus(status, Z7AbsDateView.TYPE_MINITUE);
        mSecondPicker.setStatus(status, Z7AbsDateView.TYPE_SECOND);
    }

    public void setCurrentHour(int hour) {
        mHourPicker.setCurrent(hour, true);
    }

    public void setCurrentMinute(int minute) {
        mMinutePicker.setCurrent(minute, true);
    }

    public void setCurrentSecond(int second) {
        mSecondPicker.setCurrent(second, true);
    }

    /**
     * The listener receives exactly the values these three getters return.
     */
    public int getCurrentHour() {
        return mHourPicker.getCurrent();
    }

    public int getCurrentMinute() {
        return mMinutePicker.getCurrent();
    }

    public int getCurrentSecond() {
        return mSecondPicker.getCurrent();
    }

    public void setAnimHour(Integer hour) {
        mHourPicker.setAnimTextView(hour);
    }

    public void setAnimMinute(Integer minute) {
        mMinutePicker.setAnimTextView(minute);
    }

    public void setAnimSecond(Integer second) {
        mSecondPicker.setAnimTextView(second);
    }
}
