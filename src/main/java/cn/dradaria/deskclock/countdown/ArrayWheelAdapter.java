/*
 * Serves a fixed array to a wheel. WheelView.setAdapter reads getItemsCount once, then calls
 * getItem once for each index.
 */
package cn.dradaria.deskclock.countdown;

/**
 * Wheel adapter over an array of items, each shown by its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    private T[] mItems;

    public ArrayWheelAdapter(T[] items) {
        mItems = items;
    }

    @Override
    public String getItem(int index) {
        return mItems[index].toString();
    }

    @Override
    public int getItemsCount() {
        return mItems.length;
    }

    @Override
    public int getMaximumLength() {
        // This is the longest toString among the items. An empty array gives 0.
        int maxLength = 0;
        for (T item : mItems) {
            maxLength = Math.max(maxLength, item.toString().length());
        }
        return maxLength;
    }
}
