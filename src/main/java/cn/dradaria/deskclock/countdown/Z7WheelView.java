/*
 * Draws a looping vertical picker over the entries of mString on top of Z7AbsDateView: mFirstItem
 * names the top visible entry, indexes wrap from mEnd back to 0, and a pixel offset set through
 * setFirstChildTop shifts every row while dragging. scrollView turns drag distance into whole-row
 * steps plus a leftover offset, and flingORScrollWhenUp either flings or snaps the partial row on
 * release. setCenterViewByPos and getCenterViewPos convert between the centred entry and
 * mFirstItem. onDraw lays rows out from a fixed 240-pixel baseline after drawBg paints the
 * highlight circle and unit label beneath them, and a short tone from a SoundPool plays when the
 * row changes.
 */
package cn.dradaria.deskclock.countdown;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.VelocityTracker;

import cn.dradaria.deskclock.R;
import cn.dradaria.deskclock.config.ZTEMTConfig;

public class Z7WheelView extends Z7AbsDateView {

    private static final String TAG = "ZTouchWheelView";
    private static final boolean DEBUG = false;
    private static final int STATUS_PLAY = 0;
    private static final int STATUS_PAUSE = 1;
    private static final int STATUS_COMPLETE = 2;
    private static final int STATUS_INIT = -1;

    private Paint mCirclePaint;
    
    private Context mContext;

    private SoundPool mSoundPool;
    private int mSound;

    public Z7WheelView(Context context) {
        this(context, null);
    }

    public Z7WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Z7WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // if the screen direction is horizential ,show five items once
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            VISIBLE_COUNT = 5;
        }
        mContext =context;
        mCirclePaint = new Paint();

        // Up to 10 streams can play at once on the system stream; load returns the sound id that
        // every play call uses, and because SoundPool loads asynchronously a play issued before
        // loading finishes may be silent.
        mSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        mSound = mSoundPool.load(context, R.raw.wheel_adjuster_tone, 0);
    }

    @Override
    protected int getMotionIndex(int y) {
        // Stays -1 when the touch falls in no visible row. Each row reaches half a row above and
        // below the baseline onDraw draws it on, 240 below the row's top. Rows past mEnd wrap by
        // subtracting mString.length.
        int motionIndex = -1;
        int rowTop = getTopOfFirstItem() + 240 - ITEM_HEIGHT / 2;
        int index = 0;
        for (index = 0; index < VISIBLE_COUNT; index++) {
            if (y > rowTop && y <= rowTop + ITEM_HEIGHT) {
                // With a 60-entry mString and mEnd 59, mFirstItem 58 plus row 3 gives 61, which
                // wraps to 1.
                motionIndex = mFirstItem + index > mEnd ? mFirstItem + index - mString.length
                        : mFirstItem + index;
                break;
            }
            rowTop += ITEM_HEIGHT;
        }
        return motionIndex;
    }

    @Override
    public boolean getViewScrolling() {
        return isFling;
    }
    /**
     * The method is set the item which is relative to the centre Y position.
     * 
     * @param position
     *        : the position of the selected elements.
     */
    @Override
    public void setCenterItem(int position, boolean changeflag) {
        // Passing false only moves the view and leaves mCurrent at its prior value.
        if (changeflag) {
            mCurrent = position;
        }
        setCenterViewByPos(position);
    }

    /**
     * This method is used to set the centre position in view which is the position of the selected elements.
     * 
     * @param position
     *        : the position of the selected elements.
     */
    @Override
    protected void setCenterViewByPos(int position) {
        int firstElementPos = position;
        // Steps back half of VISIBLE_COUNT-1 rows with wraparound; with VISIBLE_COUNT 5, mEnd 59
        // and position 1 it goes 0 then 59, so rows show 59, 0, 1, 2, 3 with 1 in the centre.
        for (int i = 0; i < (VISIBLE_COUNT - 1) / 2; i++) {
            firstElementPos = --firstElementPos;
            if (firstElementPos < 0) {
                firstElementPos = mEnd;
            } else if (firstElementPos > mEnd) {
                firstElementPos = 0;
            }
        }
        mFirstItem = firstElementPos;
        // Clearing the offset puts the chosen entry exactly on the centre row; the tone plays on
        // every call, even if the position is unchanged.
        setFirstChildTop(0);
        mSoundPool.play(mSound, 1, 1, 0, 0, 1);
        invalidate();
    }

    /**
     * This method is used to get the position which is the current centre in the view.
     * 
     * @return the position of the element in the centre of the view
     */
    @Override
    public int getCenterViewPos() {
        // Inverse of setCenterViewByPos; the pixel offset is ignored, so mid-drag it reports the
        // entry that would be centred at zero offset.
        int elementPos = mFirstItem;
        for (int i = 0; i < (VISIBLE_COUNT - 1) / 2; i++) {
            elementPos = ++elementPos;
            if (elementPos > mEnd) {
                elementPos = 0;
            }
        }
        return elementPos;
    }

    @Override
    protected void flingORScrollWhenUp() {
        final VelocityTracker velocityTracker = mVelocityTracker;
        // Units of 1000 give pixels per second, capped at half of mMaximumVelocity.
        velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity / 2);

        int initialVelocity = (int) velocityTracker.getYVelocity(mActivePointerId);
        if (mFlingRunnable == null) {
            mFlingRunnable = new FlingRunnable();
        }
        // Only a release faster than mMinimumVelocity flings; a slower one either snaps a partly
        // scrolled top row back into line through getMotionDelta or, when already aligned, ends
        // the fling at once.
        if (Math.abs(initialVelocity) > mMinimumVelocity) {
            isFling = true;
            reportScrollStateChange(OnScrollListener.SCROLL_STATE_FLING);
            mFlingRunnable.start(-initialVelocity);
        } else {
            int topElement = getTopOfFirstItem();
            if (topElement != 0) {
                smoothScrollBy(getMotionDelta(topElement), DEFAULT_DURATION);
                reportScrollStateChange(OnScrollListener.SCROLL_STATE_LASTFLING);
            } else {
                mFlingRunnable.endFling();
            }
        }
    }

    @Override
    boolean scrollView(int dx, int dy) {
        // A dy of zero counts as downward; mScrollY accumulates the raw distance before dy is
        // reduced below.
        down = dy >= 0;
        mScrollY += dy;
        final int firstElementPos = mFirstItem;
        final int top = getTopOfFirstItem();
        final int bottom = getButtomOfFirstItem();
        if (down) {
            final int availableToScroll = mPaddingTop - top;
            // Whole rows are stepped off first and dy keeps the remainder: with ITEM_HEIGHT 100,
            // top 0, mPaddingTop 0 and dy 250, two steps back leave dy 50, then the else branch
            // steps once more and sets the offset to 50+0-100 = -50, a net move of 300-50 = 250
            // pixels.
            int num = (int) (dy / ITEM_HEIGHT);
            if (num != 0) {
                dy = dy % ITEM_HEIGHT;
                for (; num > 0; num--) {
                    if (mFirstItem == 0) {
                        mFirstItem = mEnd;
                    } else {
                        --mFirstItem;
                    }
                }
            }

            // If the remainder fits in the gap above the first row only the offset moves; reaching
            // exactly one row height rolls to the previous entry at offset 0.
            if (availableToScroll >= dy) {
                int newTop = top + dy;
                if (newTop == ITEM_HEIGHT) {
                    if (mFirstItem == 0) {
                        mFirstItem = mEnd;
                    } else {
                        --mFirstItem;
                    }
                    newTop = 0;
                }
                setFirstChildTop(newTop);
            } else {
                // Offset the list
                if (mFirstItem == 0) {
                    mFirstItem = mEnd;
                } else {
                    --mFirstItem;
                }
                setFirstChildTop(dy + top - ITEM_HEIGHT);
            }
        } else {
            // Java's remainder keeps the dividend's sign, so dy -250 with ITEM_HEIGHT 100 steps
            // forward two entries and leaves dy -50.
            int dif = Math.abs(dy / ITEM_HEIGHT);
            if (dif != 0) {
                dy = dy % ITEM_HEIGHT;
                for (; dif > 0; dif--) {
                    if (mFirstItem == mEnd) {
                        mFirstItem = 0;
                    } else {
                        ++mFirstItem;
                    }
                }
            }

            // When the first row's bottom can absorb the remainder only the offset shifts, and
            // landing on exactly -ITEM_HEIGHT means that row has left, so the next entry becomes
            // first at offset 0; otherwise the list advances one entry and the offset is measured
            // from the old bottom.
            if (bottom >= Math.abs(dy)) {
                int newTop = top + dy;
                if (newTop == -ITEM_HEIGHT) {
                    if (mFirstItem == mEnd) {
                        mFirstItem = 0;
                    } else {
                        ++mFirstItem;
                    }
                    newTop = 0;
                }
                setFirstChildTop(newTop);
            } else {
                // Offset the list
                if (mFirstItem == mEnd) {
                    mFirstItem = 0;
                } else {
                    ++mFirstItem;
                }
                setFirstChildTop(dy + bottom);
            }
        }

        // Compared with the value saved on entry, so a drag inside one row stays silent and a
        // multi-row jump sounds once.
        if (firstElementPos != mFirstItem) {
            mSoundPool.play(mSound, 1, 1, 0, 0, 1);
        }
        invalidate();
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the parent's sizes whatever the spec mode instead of measuring the text.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int firstElementPos = mFirstItem;
        // 240 is the first row's baseline at zero offset, the same constant getMotionIndex and
        // drawBg use; getTopOfFirstItem adds the drag offset.
        int top = getTopOfFirstItem()+240;
        int y =top;
        int left = getMeasuredWidth() / 2;
        mCirclePaint.setColor(Color.RED);
        int i = 0;
        int centerRow = (VISIBLE_COUNT - 1) / 2;
        // With VISIBLE_COUNT 5 the centre is row 2, two ITEM_HEIGHTs below the first baseline; 3
        // rows in portrait would put it at row 1.
        int centerY=top+(centerRow*ITEM_HEIGHT);
        setCenX(left);
        setCenY(centerY);
        // The circle and label go down first so row text paints over them; drawBg leaves mPaint at
        // size 40, hence the reset next.
        drawBg(canvas,left);
        mPaint.setTextSize(TEXT_SIZE);
        for (; i < VISIBLE_COUNT; i++) {
            try {
                // While getStatus reports STATUS_INIT every row is drawn; in any other status only
                // the centre entry appears, 10 larger than TEXT_SIZE.
                if(getStatus()==STATUS_INIT){
                    if (i == centerRow) {
                        mPaint.setColor(Color.WHITE);
                        mPaint.setTextSize(TEXT_SIZE);
                        canvas.drawText(mString[firstElementPos], left, y, mPaint);
                    } else {
                        // items shrink the further they are from the centre
                        int textSize = TEXT_SIZE - (Math.abs(i - centerRow) * 8);
                        // With VISIBLE_COUNT 5, rows 1 and 3 use TEXT_SIZE-8 and rows 0 and 4
                        // TEXT_SIZE-16.
                        mPaint.setTextSize(textSize);
                        mPaint.setColor(Color.BLACK);
                        canvas.drawText(mString[firstElementPos], left, y, mPaint);
                    }
                }else{
                    if (i == centerRow) {
                        mPaint.setColor(Color.WHITE);
                        mPaint.setTextSize(TEXT_SIZE+10);
                        canvas.drawText(mString[firstElementPos], left, centerY, mPaint);
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            // The baseline and entry index advance even after a failed draw, so later rows keep
            // their own slots; the index wraps from mEnd to 0 as in scrollView.
            y += ITEM_HEIGHT;

            if (firstElementPos == mEnd) {
                firstElementPos = 0;
            } else {
                ++firstElementPos;
            }
        }
    }

    /**
     * draw the background circle.
     * 
     * @param canvas the canvas to draw on
     */
    private void drawBg(Canvas canvas,int left) {
        // The am/pm wheel has no unit label.
        if(getType()==TYPE_HOUR){
            // mTime_label is recomputed from getType on every draw.
            mTime_label =mContext.getString(R.string.hour_label);
        }else if(getType()==TYPE_MINITUE){
            mTime_label = mContext.getString(R.string.minute_label);
        }else if(getType()==TYPE_SECOND){
            mTime_label = mContext.getString(R.string.second_label);
        }else{
            mTime_label = "";
        }
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(40);
        Paint paint = new Paint();
        paint.setAntiAlias(true); // 锯齿不显示
        paint.setColor(CenBgColor);
        int centerRow = (VISIBLE_COUNT - 1) / 2;
        // Uses the fixed 240 baseline without the drag offset, so the circle stays still while
        // rows pass through it; its centre sits 16 pixels above that baseline.
        int centerY=(centerRow*ITEM_HEIGHT)+240;
        // Only these two screen types draw anything; for any other SCREENTYPE no circle or label
        // appears.
        if(ZTEMTConfig.TYPE_1080_1920==ZTEMTConfig.SCREENTYPE){
            if(getStatus()==STATUS_INIT){
                canvas.drawCircle(left, centerY-16, RADUIS, paint);
                // The label baseline is 11 below the circle centre, and its left edge sits
                // RADUIS-25 right of centre, inside the circle's right side.
                canvas.drawText(mTime_label, left + (RADUIS-25), centerY-16+11, mPaint);
            }else{
                // Outside STATUS_INIT the radius grows by 10 and the label shifts 10 right,
                // keeping pace with the larger centre text onDraw uses then.
                canvas.drawCircle(left, centerY-16, RADUIS+10, paint);
                canvas.drawText(mTime_label, left + (RADUIS-15), centerY-16+11, mPaint);
            }
        }else if(ZTEMTConfig.TYPE_720_1280==ZTEMTConfig.SCREENTYPE){
            if(getStatus()==STATUS_INIT){
                // The 720x1280 layout uses a circle 15 smaller, or 5 smaller outside STATUS_INIT,
                // with the label pulled in by the same amounts.
                canvas.drawCircle(left, centerY-16, RADUIS-15, paint);
                canvas.drawText(mTime_label, left + (RADUIS-40), centerY-16+11, mPaint);
            }else{
                canvas.drawCircle(left, centerY-16, RADUIS-5, paint);
                canvas.drawText(mTime_label, left + (RADUIS-30), centerY-16+11, mPaint);
            }
        }
        
    }

    @Override
    void dealwithFlingResult() {
        mFlingRunnable.endFling();
    }
}
