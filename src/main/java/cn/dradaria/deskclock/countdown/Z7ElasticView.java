package cn.dradaria.deskclock.countdown;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * The TYPE_ELASTIC picker: a Z7AbsDateView whose list does not wrap. A drag or fling stops when
 * the first or the last item reaches the centre row; rows beyond the ends stay empty.
 */
public class Z7ElasticView extends Z7AbsDateView {

    public Z7ElasticView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getMotionIndex(int y) {
        int index = mFirstItem + (y - getTopOfFirstItem()) / ITEM_HEIGHT;
        return Math.max(0, Math.min(mEnd, index));
    }

    @Override
    protected void setCenterItem(int position, boolean changeflag) {
        if (changeflag) {
            mCurrent = position;
        }
        setCenterViewByPos(position);
    }

    @Override
    void setCenterViewByPos(int position) {
        mFirstItem = position - (VISIBLE_COUNT - 1) / 2;
        setFirstChildTop(0);
        invalidate();
    }

    @Override
    int getCenterViewPos() {
        return mFirstItem + (VISIBLE_COUNT - 1) / 2;
    }

    @Override
    boolean getViewScrolling() {
        return isFling;
    }

    /**
     * Moves whole rows into the first item and keeps the rest as its top, in (-ITEM_HEIGHT, 0].
     * Returns true, which ends a fling, when an end of the list is reached.
     */
    @Override
    boolean scrollView(int dx, int dy) {
        int offset = getTopOfFirstItem() + dy;
        int rows = -Math.floorDiv(-offset, ITEM_HEIGHT);
        int center = getCenterViewPos() - rows;
        int top = offset - rows * ITEM_HEIGHT;
        boolean atEnd = center < 0 || center > mEnd || (center == mEnd && top < 0);
        if (atEnd) {
            center = center < 0 ? 0 : mEnd;
            top = 0;
        }
        mFirstItem = center - (VISIBLE_COUNT - 1) / 2;
        setFirstChildTop(top);
        invalidate();
        return atEnd;
    }

    @Override
    protected void flingORScrollWhenUp() {
        mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
        int initialVelocity = (int) mVelocityTracker.getYVelocity(mActivePointerId);
        if (mFlingRunnable == null) {
            mFlingRunnable = new FlingRunnable();
        }
        if (Math.abs(initialVelocity) > mMinimumVelocity) {
            isFling = true;
            reportScrollStateChange(OnScrollListener.SCROLL_STATE_FLING);
            mFlingRunnable.start(-initialVelocity);
        } else {
            dealwithFlingResult();
        }
    }

    /**
     * A partly scrolled row settles on the nearer item; an aligned list just ends the fling.
     */
    @Override
    void dealwithFlingResult() {
        int top = getTopOfFirstItem();
        if (top != 0) {
            smoothScrollBy(getMotionDelta(top), DEFAULT_DURATION);
            reportScrollStateChange(OnScrollListener.SCROLL_STATE_LASTFLING);
        } else {
            mFlingRunnable.endFling();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getMeasuredWidth() / 2;
        int y = getTopOfFirstItem() + (ITEM_HEIGHT + TEXT_SIZE) / 2;
        int center = getCenterViewPos();
        for (int i = 0; i < VISIBLE_COUNT; i++, y += ITEM_HEIGHT) {
            int index = mFirstItem + i;
            if (index >= 0 && index <= mEnd) {
                Paint paint = index == center ? mHightPaint : mPaint;
                paint.setTextSize(TEXT_SIZE);
                canvas.drawText(mString[index], left, y, paint);
            }
        }
    }
}
