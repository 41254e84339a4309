/*
 * Shows an hour wheel, a minute wheel and an am/pm wheel inside a preference row and keeps the
 * chosen time in three int fields. The fields are the single source of truth: setTime and restored
 * state write them, and onBindView copies them onto the wheels, filling them from the clock when
 * they are unset. After binding, onChanged writes every wheel move back into the fields and plays
 * a click sound. In 12-hour mode the fields hold an hour of 0-11 plus an am/pm flag; in 24-hour
 * mode they hold 0-23 and the flag is -1. The fields travel through SavedState across
 * configuration changes.
 */
package cn.dradaria.deskclock;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;

import cn.dradaria.deskclock.config.ZTEMTConfig;
import cn.dradaria.deskclock.countdown.ArrayWheelAdapter;
import cn.dradaria.deskclock.countdown.NumericWheelAdapter;
import cn.dradaria.deskclock.countdown.OnWheelChangedListener;
import cn.dradaria.deskclock.countdown.WheelView;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class TimePickerPreference extends Preference implements
        OnWheelChangedListener {
    private WheelView mHourView;
    private WheelView mMinuteView;
    private WheelView mAmpmView;

    /**
     * -1 marks the time as unset, which makes onBindView read the current clock time instead.
     */
    private int mHour = -1;
    private int mMinute = -1;
    /**
     * 0 selects the first am/pm string and 1 the second, matching the wheel index; -1 means
     * 24-hour mode or not yet known.
     */
    private int mAmPm = -1;
    private boolean mIs24Hour;
    /**
     * One pool per preference; the tone loaded in the constructor is played from onChanged on
     * every wheel move.
     */
    private SoundPool mSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
    private int mSound;
    /**
     * Stays false until the first onBindView has positioned the wheels, so any change notice
     * raised during that first positioning plays no sound.
     */
    private boolean mIsPlaySound;

    public TimePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The returned sample id is what play() needs later; loading starts at construction so the
        // tone is ready before the user turns a wheel.
        mSound = mSoundPool.load(context, R.raw.wheel_adjuster_tone, 0);
    }

    @Override
    protected void onBindView(View view) {
        mHourView = (WheelView) view.findViewById(R.id.hour_view);
        mMinuteView = (WheelView) view.findViewById(R.id.minute_view);
        mAmpmView = (WheelView) view.findViewById(R.id.ampm_view);

        // The DPI block runs first and the screen-size block second, so on a matching screen type
        // the second block's am/pm text size and item height win.
        if (ZTEMTConfig.XXHDPI == ZTEMTConfig.DPITYPE) {
            mAmpmView.setTEXT_SIZE(40);
            mAmpmView.setADDITIONAL_ITEM_HEIGHT(63);
        } else if(ZTEMTConfig.DPITYPE == ZTEMTConfig.XHDPI){
            mAmpmView.setTEXT_SIZE(40);
            mAmpmView.setADDITIONAL_ITEM_HEIGHT(80);
        }
        if (ZTEMTConfig.SCREENTYPE == ZTEMTConfig.TYPE_1080_1920) {
            mHourView.setADDITIONAL_ITEM_HEIGHT(50);
            mMinuteView.setADDITIONAL_ITEM_HEIGHT(50);
            mAmpmView.setTEXT_SIZE(40);
            mAmpmView.setADDITIONAL_ITEM_HEIGHT(80);
        } else if (ZTEMTConfig.SCREENTYPE == ZTEMTConfig.TYPE_720_1280) {
            mHourView.setADDITIONAL_ITEM_HEIGHT(10);
            mMinuteView.setADDITIONAL_ITEM_HEIGHT(10);
            mHourView.setTEXT_SIZE(60);
            mMinuteView.setTEXT_SIZE(60);
            mAmpmView.setADDITIONAL_ITEM_HEIGHT(15);
            mAmpmView.setTEXT_SIZE(34);
        }

        // hour
        mIs24Hour = DateFormat.is24HourFormat(getContext());
        // The hour wheel's range sets the index rule used elsewhere: in 24-hour mode index equals
        // hour, and in 12-hour mode the wheel shows 1-12, so index is hour minus one.
        if (mIs24Hour) {
            mAmpmView.setVisibility(View.GONE);
            mHourView.setAdapter(new NumericWheelAdapter(0, 23, null));
        } else {
            mAmpmView.setVisibility(View.VISIBLE);
            mHourView.setAdapter(new NumericWheelAdapter(1, 12, null));
        }
        // Cyclic wheels wrap around, so scrolling past 59 minutes lands on 0 again.
        mHourView.setCyclic(true);

        // minute
        mMinuteView.setAdapter(new NumericWheelAdapter(0, 59, null));
        mMinuteView.setCyclic(true);

        // ampm
        String[] ampm = new DateFormatSymbols().getAmPmStrings();
        mAmpmView.setAdapter(new ArrayWheelAdapter<String>(ampm));

        // listener
        mMinuteView.addChangingListener(this);
        mHourView.addChangingListener(this);
        mAmpmView.addChangingListener(this);

        // Unset time means use the current time. In 12-hour mode, 14:05 becomes hour 2, minute 5,
        // mAmPm 1.
        if (-1 == mHour || -1 == mMinute) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            int curHour = c.get(Calendar.HOUR_OF_DAY);
            int curMinute = c.get(Calendar.MINUTE);
            if (mIs24Hour) {
                mHour = curHour;
                mMinute = curMinute;
                mAmPm = -1;
            } else {
                mMinute = curMinute;
                if (curHour >= 12) {
                    mHour = curHour - 12;
                    mAmPm = 1;
                } else {
                    mHour = curHour;
                    mAmPm = 0;
                }
            }
        } else if (!mIs24Hour && mAmPm == -1) {
            if (mHour >= 12) {
                mHour -= 12;
                mAmPm = 1;
            } else {
                mAmPm = 0;
            }
        }
        // Runs after the listeners are attached and before sound is enabled, so the wheels reach
        // the stored time without a click.
        changeViewIndex();
        mIsPlaySound = true;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only accepts the SavedState made by onSaveInstanceState; any other Parcelable fails the
        // cast. Wheels not bound yet get the restored time on their first bind.
        SavedState ss = (SavedState) state;
        // The framework's own state must go back to the superclass before this class reads its
        // fields.
        super.onRestoreInstanceState(ss.getSuperState());

        mHour = ss.getHour();
        mMinute = ss.getMinute();
        mAmPm = ss.getAmPm();
        // Before the first bind the wheels are null; the restored fields are applied when
        // onBindView runs.
        if (mHourView == null) {
            return;
        }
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
        Parcelable superState = super.onSaveInstanceState();
        // The fields are saved rather than the wheels, because onChanged keeps the fields current
        // after every move.
        return new SavedState(superState, mHour, mMinute, mAmPm);
    }

    /**
     * Moves the wheels to match the fields. The am/pm wheel is left alone while mAmPm is -1.
     */
    private void changeViewIndex() {
        // In 24-hour mode the am/pm flag is forced to -1 so getAmPm reports no half of the day.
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
     * Values are stored as given and reach the wheels only on the next bind. An amPm of -1 marks a
     * 24-hour hour, which a 12-hour bind converts.
     */
    public void setTime(int hour, int minute, int amPm) {
        mHour = hour;
        mMinute = minute;
        mAmPm = amPm;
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

    // wheel listener
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Each branch converts a wheel index into the field's own range.
        switch (wheel.getId()) {
        case R.id.hour_view:
            if (mIs24Hour) {
                mHour = newValue;
            } else {
                // In 12-hour mode index 0 shows 1 and becomes hour 1, while index 11 shows 12 and
                // becomes hour 0, leaving noon versus midnight to the am/pm flag.
                mHour = newValue + 1;
                if (mHour == 12)
                    mHour = 0;
            }
            break;
        case R.id.minute_view:
            mMinute = newValue;
            break;
        case R.id.ampm_view:
            mAmPm = newValue;
            break;
        default:
            break;
        }
        // Any exception from playing the tone is caught and dropped, so a sound problem never
        // undoes the field update made above.
        try {
            if (mIsPlaySound) {
                mSoundPool.play(mSound, 1, 1, 0, 0, 1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Keeps the picked time in the superclass's saved state so it can be
     * restored, e.g. when the orientation of the screen changes.
     */
    private static class SavedState extends BaseSavedState {
        private final int mHour;
        private final int mMinute;
        private final int mAmPm;

        private SavedState(Parcelable superState, int hour, int minute, int amPm) {
            super(superState);
            mHour = hour;
            mMinute = minute;
            mAmPm = amPm;
        }

        /**
         * Reads hour, minute and am/pm in the same order writeToParcel writes them; changing one
         * order without the other scrambles the restored time.
         */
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

        /**
         * Parcelable requires this static CREATOR so the framework can rebuild a SavedState from a
         * parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
