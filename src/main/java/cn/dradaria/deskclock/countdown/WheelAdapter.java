package cn.dradaria.deskclock.countdown;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
	   
    /** Get items count */
    int getItemsCount();
    
    /**
     * Get a wheel item by index.
     * @param index the item index
     * @return the item at specified position
     */
    String getItem(int index);
    
    /**
     * Get maximum length of text item.
     * Used to determine the most wide item and scale wheel width.
     * @return the maximum length of text item
     */
    int getMaximumLength();
}
