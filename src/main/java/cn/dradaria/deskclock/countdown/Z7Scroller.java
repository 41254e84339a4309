package cn.dradaria.deskclock.countdown;

import android.content.Context;
import android.widget.Scroller;

/**
 * A Scroller whose fling stops on an item border. The wheel keeps its first item's top within one
 * item of 0, so a fling that ends on a border leaves the centre item exactly in the centre row.
 */
public class Z7Scroller extends Scroller {

    /**
     * true while the fling runs towards smaller Y (the wheel's content moves down).
     */
    private boolean mFlingDirection;

    private int mItemHeight;

    public Z7Scroller(Context context) {
        super(context);
    }

    public void setFlingInfo(boolean direction, int itemHeight) {
        mFlingDirection = direction;
        mItemHeight = itemHeight;
    }

    /**
     * Flings as Scroller does, then moves the end to the nearest item border. A downward fling
     * reaches a border after -borderOffset plus whole items (the first item's top is at or above
     * 0); an upward one after borderOffset (the first item's bottom) plus whole items.
     */
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
            int minY, int maxY, int borderOffset) {
        fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        int border = mFlingDirection ? -borderOffset : borderOffset;
        int distance = Math.abs(getFinalY() - startY);
        int items = Math.max(0, Math.round((float) (distance - border) / mItemHeight));
        distance = border + items * mItemHeight;
        setFinalY(mFlingDirection ? startY - distance : startY + distance);
    }
}
