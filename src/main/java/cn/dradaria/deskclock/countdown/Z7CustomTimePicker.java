/*
 * Provides a time picker made of hour, minute and am/pm wheels inflated from a layout, with the
 * hour range and am/pm wheel set by the system 24-hour setting. The constructor fills the wheels
 * and places them at the current time, or at stored values, through changeViewIndex. Wheel changes
 * come back through onChanged, which updates mHour, mMinute and mAmPm and plays a tick sound.
 * setTime and state restore move the wheels from the stored values. SavedState carries the three
 * values across view state save and restore.
 */
package cn.dradaria.deskclock.countdown;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.dradaria.deskclock.R;
import cn.dradaria.deskclock.config.ZTEMTConfig;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * TimePicker with Wheel view
 */

public class Z7CustomTimePicker extends FrameLayout implements OnWheelChangedListener {

    /**
     * Three wheels for hour, minute and am/pm; changes from all three arrive in onChanged, which
     * keeps mHour, mMinute and mAmPm in step.
     */
    private WheelView mHourView, mMinuteView, mAmpmView;

    private int mHour = -1;

    private int mMinute = -1;

    private int mAmPm = -1;

    private boolean mIs24Hour;

    private boolean mIsPlaySound;
    
    /**
     * Built when the field initialises, before the constructor body loads the tick sound into it;
     * up to 10 streams on the system stream.
     */
    private SoundPool mSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);

    private int mSound;

    /**
     * Fields are read back in the same order writeToParcel writes them (hour, minute, amPm); the
     * two methods must change together.
     */
    private static class SavedState extends BaseSavedState {
        private final int mHour;
        private final int mMinute;
        private final int mAmPm;

        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {

            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private SavedState(Parcelable superState, int hour, int minute, int amPm) {
            super(superState);
            mHour = hour;
            mMinute = minute;
            mAmPm = amPm;
        }

        private SavedState(Parcel in) {
            super(in);
            mHour = in.readInt();
            mMinute = in.readInt();
            mAmPm = in.readInt();
        }

        public int getHour() {
            return mHour;
        }

        public int getMinute() {
            return mMinute;
        }

        public int getAmPm() {
            return mAmPm;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(mHour);
            dest.writeInt(mMinute);
            dest.writeInt(mAmPm);
        }
    }

    public Z7CustomTimePicker(Context context) {
        this(context, null);
    }

    public Z7CustomTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Z7CustomTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The sound id from load is what onChanged plays.
        mSound = mSoundPool.load(context, R.raw.wheel_adjuster_tone, 0);
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.time_picker_preference, this, true);
        mHourView = (WheelView) findViewById(R.id.hour_view);
        mHourView.setADDITIONAL_ITEM_HEIGHT(50);
        mMinuteView = (WheelView) findViewById(R.id.minute_view);
        mMinuteView.setADDITIONAL_ITEM_HEIGHT(50);
        mAmpmView = (WheelView) findViewById(R.id.ampm_view);
        // Only these two density types change the am/pm wheel's text size and item height; other
        // densities keep the wheel's defaults.
        if (ZTEMTConfig.XXHDPI == ZTEMTConfig.DPITYPE) {
        	mAmpmView.setTEXT_SIZE(40);
        	mAmpmView.setADDITIONAL_ITEM_HEIGHT(63);
        } else if (ZTEMTConfig.XHDPI == ZTEMTConfig.DPITYPE) {
        	mAmpmView.setTEXT_SIZE(40);
        	mAmpmView.setADDITIONAL_ITEM_HEIGHT(80);
        }
        mIs24Hour = DateFormat.is24HourFormat(getContext());
        if (mIs24Hour) {
            mAmpmView.setVisibility(View.GONE);
            // 24-hour mode uses hours 0 to 23 with no am/pm wheel, so a wheel index equals the
            // hour. 12-hour mode uses 1 to 12, so the index is the hour minus one.
            WheelAdapter hourAdapter = new NumericWheelAdapter(0, 23, null);
            mHourView.setAdapter(hourAdapter);
        } else {
            mAmpmView.setVisibility(View.VISIBLE);
            WheelAdapter hourAdapter = new NumericWheelAdapter(1, 12, null);
            mHourView.setAdapter(hourAdapter);
        }
        mHourView.setCyclic(true);
        WheelAdapter minuteAdapter = new NumericWheelAdapter(0, 59, null);
        mMinuteView.setAdapter(minuteAdapter);
        mMinuteView.setCyclic(true);
        String[] ampmStrings = (new DateFormatSymbols()).getAmPmStrings();
        ArrayWheelAdapter<String> ampmAdapter = new ArrayWheelAdapter<>(ampmStrings);
        mAmpmView.setAdapter(ampmAdapter);
        // All three wheels report to onChanged, which tells them apart by view id.
        mMinuteView.addChangingListener(this);
        mHourView.addChangingListener(this);
        mAmpmView.addChangingListener(this);
        // While the hour or minute is unset (-1), the current time is used. In 12-hour mode 15:30
        // becomes hour 3, minute 30, am/pm 1, and 9:05 becomes hour 9, am/pm 0.
        if (-1 == mHour || -1 == mMinute) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            int curHour = c.get(Calendar.HOUR_OF_DAY);
            int curMinute = c.get(Calendar.MINUTE);
            if (mIs24Hour) {
                mHour = curHour;
                mMinute = curMinute;
                mAmPm = -1;
            } else if (curHour >= 12) {
                mHour = curHour - 12;
                mMinute = curMinute;
                mAmPm = 1;
            } else {
                mHour = curHour;
                mMinute = curMinute;
                mAmPm = 0;
            }
        } else {
            // Stored 24-hour values are folded into 12-hour form. For example, 18 becomes 6 with
            // am/pm 1, and 12 or below keeps the hour with am/pm 0.
            if (!mIs24Hour) {
                if (mHour > 12) {
                    mHour -= 12;
                    mAmPm = 1;
                } else {
                    mAmPm = 0;
                }
            }
        }
        changeViewIndex();
        // Turned on only after the first positioning, so any onChanged calls during the
        // constructor stay silent.
        mIsPlaySound = true;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        mHour = ss.getHour();
        mMinute = ss.getMinute();
        mAmPm = ss.getAmPm();
        if (mIs24Hour) {
            mHourView.setCurrentItem(mHour);
            mAmPm = -1;
        } else {
            mHourView.setCurrentItem(mHour - 1);
        }
        mMinuteView.setCurrentItem(mMinute);
        mAmpmView.setCurrentItem(mAmPm);

    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        return new SavedState(superState, mHour, mMinute, mAmPm);
    }

	/**
	 * Maps the stored values to wheel indices. In 24-hour mode mAmPm is forced to -1, and a -1
	 * leaves the am/pm wheel where it is.
	 */
	private void changeViewIndex() {
        if (mIs24Hour) {
            mHourView.setCurrentItem(mHour);
            mAmPm = -1;
        } else {
            mHourView.setCurrentItem(mHour - 1);
        }

        mMinuteView.setCurrentItem(mMinute);
        if (mAmPm != -1) {
            mAmpmView.setCurrentItem(mAmPm);
        }
    }

    /**
     * used to update time
     */
    public void setTime(int hour, int minute, int amPm) {
        this.mHour = hour;
        this.mMinute = minute;
        this.mAmPm = amPm;
        changeViewIndex();
    }

    public int getHour() {
        return mHour;
    }

    public int getMinute() {
        return mMinute;
    }

    public int getAmPm() {
        return mAmPm;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
    	// The cases match the wheel ids from time_picker_preference, so those layout ids and these
    	// cases must stay in step.
    	switch (wheel.getId()) {
            case R.id.hour_view:
                if (mIs24Hour) {
                    mHour = newValue;
                } else {
                    // 12-hour index to hour: index 2 gives 3, and index 11 gives 12, which is
                    // stored as 0.
                    mHour = newValue + 1;
                    if (mHour == 12) {
                        mHour = 0;
                    }
                }
                break;
            case R.id.minute_view:
                mMinute = newValue;
                break;
            case R.id.ampm_view:
                // mAmPm is the am/pm index: 0 is the first entry of
                // DateFormatSymbols.getAmPmStrings().
                mAmPm = newValue;
                break;
            default:
                break;
        }
        // Any exception from playing the tick is swallowed, so a sound failure never interrupts a
        // wheel change.
        try {
            if (mIsPlaySound) {
                mSoundPool.play(mSound, 1, 1, 0, 0, 1);
            }
        } catch (Exception ie) {
        }
    }

}
