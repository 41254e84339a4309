/*
 * Gives a wheel a run of consecutive integers without storing them. Each item is computed from its
 * index when it is asked for.
 */
package cn.dradaria.deskclock.countdown;

/**
 * Numeric wheel adapter: the values min..max, each written with format when one is given.
 */
public class NumericWheelAdapter implements WheelAdapter {

    private int mMinValue;
    private int mMaxValue;
    private String mFormat;

    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        mMinValue = minValue;
        mMaxValue = maxValue;
        mFormat = format;
    }

    @Override
    public String getItem(int index) {
        // Index 0 is the minimum. For example, with min 5 and format "%02d", index 3 gives "08".
        int value = mMinValue + index;
        return mFormat != null ? String.format(mFormat, value) : Integer.toString(value);
    }

    @Override
    public int getItemsCount() {
        // Both ends are included, so 0..59 gives 60 items.
        return mMaxValue - mMinValue + 1;
    }

    @Override
    public int getMaximumLength() {
        return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
    }
}
