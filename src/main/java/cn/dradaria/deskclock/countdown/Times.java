/*
 * Holds the three values that the countdown Utils reads from preferences. Nothing here changes
 * them after construction, and no range is checked.
 */
package cn.dradaria.deskclock.countdown;

/**
 * A countdown length in hours, minutes and seconds.
 */
public class Times {

    private int mHour;
    private int mMinute;
    private int mSecond;

    public Times(int hour, int minute, int second) {
        mHour = hour;
        mMinute = minute;
        mSecond = second;
    }

    public int getH() {
        return mHour;
    }

    public int getM() {
        return mMinute;
    }

    public int getS() {
        return mSecond;
    }
}
