/*
 * Provides an abstract vertical picker wheel that turns touches into taps, drags and flings, and
 * leaves the item geometry and drawing to subclasses. onTouchEvent and the inner FlingRunnable
 * share mTouchMode: a tap goes to setCenterViewByPos and the click listener, a drag past the touch
 * slop goes to scrollView, and on release flingORScrollWhenUp decides what follows. FlingRunnable
 * then steps Z7Scroller and feeds the deltas back into scrollView until the motion ends.
 * initDateTime fills the labels that getCenterViewValue reads. init builds three text paints from
 * density-scaled sizes.
 */
package cn.dradaria.deskclock.countdown;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Formatter;

public abstract class Z7AbsDateView extends View {

    protected static final int DEFAULT_DURATION = 500;

    protected static final int INVALID_POINTER = -1;

    protected static final int INVALID_INDEX = -1;

    public static final int ACTION_ZTE_MOVE = 0x00000010;

    /**
     * Filled from the raw constants scaled by screen density in setTextAndItemHeight, which runs
     * before the paints are built so they pick up the scaled sizes.
     */
    protected String mTime_label;

    protected int TEXT_SIZE = 20;

    protected int RADUIS = 35;
    protected int AMPM_TEXT_SIZE = 22;

    protected int CenBgColor = Color.RED;
    private static final String TAG = "ZTouchAbsDateView";

    private int mStatus;

    private final int ACTIVE_TEXT_COLOR = Color.GRAY;

    private final int HIGHLIGHT_TEXT_COLOR = Color.BLUE;

    private int mLastScrollState = OnScrollListener.SCROLL_STATE_IDLE;

    protected Paint mPaint, mAmPmPaint, mHightPaint;

    protected int mPaddingBottom = 0;

    protected int mPaddingTop = 0;

    protected int mPaddingLeft = 0;

    protected int mPaddingRight = 0;

    protected boolean down = false;

    int VISIBLE_COUNT = 7;

    protected int ITEM_HEIGHT = 45;

    protected final int FIRST_INDEX = 0;

    public int mFirstItem = 0;

    /**
     * Index of the last label, set by initDateTime; it is -1 for an empty display array.
     */
    protected int mEnd = 0;

    protected int mCurrent = -1;

    protected VelocityTracker mVelocityTracker;

    protected int mMinimumVelocity;

    protected int mMaximumVelocity;

    protected String[] mString = null;

    protected int motionPosition = 0;

    /**
     * Top offset of the first item, kept through setFirstChildTop and used as a fling boundary.
     */
    protected int mFirstTop = 0;

    // fling
    protected FlingRunnable mFlingRunnable;

    // fling state
    protected boolean isFling = false;

    /**
     * No mode.
     */
    static final int TOUCH_MODE_REST = -1;
    /**
     * This State means onTouch happened.
     */
    static final int TOUCH_MODE_DOWN = 0;
    /**
     * Neither of these two modes is assigned by the code in this class.
     */
    static final int TOUCH_MODE_TAP = 1;
    static final int TOUCH_MODE_DONE_WAITING = 2;
    /**
     * This Event means that we have started scroll duration.
     */
    static final int TOUCH_MODE_SCROLL = 3;
    /**
     * This Event means that we have started fling duration.
     */
    static final int TOUCH_MODE_FLING = 4;

    /**
     * One of TOUCH_MODE_REST, TOUCH_MODE_DOWN, TOUCH_MODE_TAP,
     * TOUCH_MODE_SCROLL, TOUCH_MODE_FLING or TOUCH_MODE_DONE_WAITING
     */
    protected int mTouchMode = TOUCH_MODE_REST;

    /**
     * Reset to 0 when the finger lifts.
     */
    protected int mScrollY = 0;

    /**
     * Last touch position
     */
    protected int mMotionY = 0;

    /**
     * Where the touch went down across the wheel
     */
    protected int mMotionX = 0;

    private int mWidth = 0;

    static final int TYPE_HOUR = 0;

    static final int TYPE_MINITUE = 1;

    static final int TYPE_SECOND = 2;

    static final int TYPE_AMPM = 3;
    
    /**
     * States go through reportScrollStateChange, which passes on only changes.
     * SCROLL_STATE_LASTFLING also makes FlingRunnable.run stop with endFling instead of calling
     * dealwithFlingResult.
     */
    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;
        int SCROLL_STATE_LASTFLING = 3;
        
        void onScrollStateChanged(Z7AbsDateView view, int scrollState);
        void onScroll(Z7AbsDateView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }
    
    private OnScrollListener mOnScrollListener;
    
    public interface OnItemClickListener {
        void onItemClick(Z7AbsDateView parnet, int position);
    }

    private OnItemClickListener mClickListener;
    
    protected int mType = TYPE_HOUR;
    
    private int CenX = 0, CenY = 0;
    protected int mActivePointerId = INVALID_POINTER;

    public Z7AbsDateView(Context context) {
        this(context, null);
    }

    public Z7AbsDateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Z7AbsDateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * setTextAndItemHeight must run first, because the paints copy TEXT_SIZE when they are built.
     * The touch slop and fling velocity limits come from the platform ViewConfiguration for this
     * context.
     */
    private void init(Context context) {
        setTextAndItemHeight();
        mPaint = new Paint(Paint.DITHER_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setAlpha(192);
        mPaint.setColor(ACTIVE_TEXT_COLOR);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(TEXT_SIZE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        mPaint.setTypeface(font);

        mHightPaint = new Paint(Paint.DITHER_FLAG);
        mHightPaint.setAntiAlias(true);
        mHightPaint.setDither(true);
        mHightPaint.setAlpha(192);
        mHightPaint.setColor(HIGHLIGHT_TEXT_COLOR);
        mHightPaint.setStyle(Paint.Style.FILL);
        mHightPaint.setTextSize(TEXT_SIZE);
        mHightPaint.setTextAlign(Paint.Align.CENTER);

        mAmPmPaint = new Paint(Paint.DITHER_FLAG);
        mAmPmPaint.setAntiAlias(true);
        mAmPmPaint.setDither(true);
        mAmPmPaint.setAlpha(192);
        mAmPmPaint.setColor(ACTIVE_TEXT_COLOR);
        mAmPmPaint.setStyle(Paint.Style.FILL);
        mAmPmPaint.setTextSize(AMPM_TEXT_SIZE);
        mAmPmPaint.setTextAlign(Paint.Align.CENTER);

        ViewConfiguration conf = ViewConfiguration.get(context);
        mMinimumVelocity = conf.getScaledMinimumFlingVelocity();
        mMaximumVelocity = conf.getScaledMaximumFlingVelocity();
        mTouchSlop = conf.getScaledTouchSlop();

    }

    public int getCenX() {
		return CenX;
	}

	public int getCenY() {
		return CenY;
	}
	
	public void setCenX(int value) {
		CenX = value;
	}
	
	public void setCenY(int value) {
		CenY = value;
	}

	/**
	 * With a null display the labels are the numbers min to max, so (1, 12, null) gives "1" to
	 * "12" with mEnd 11. Otherwise the given array is used as it is. A max below min gives a
	 * negative array size and throws.
	 */
	public void initDateTime(int min, int max, String[] display) {
        int number = min;
        if (null == display) {
            mString = new String[max - min + 1];
            for (int i = 0; i < max - min + 1; i++) {
                mString[i] = new StringBuilder(String.valueOf(number)).toString();
                number++;
            }
            mEnd = mString.length - 1;
            return;
        }
        mString = display;
        mEnd = mString.length - 1;
    }

    /**
     * Pads to at least two digits, so 7 becomes "07" and 123 stays "123". The Formatter writes
     * into builder, so toString returns the builder's text.
     */
    private String formatNumber(int value) {
        StringBuilder builder = new StringBuilder();
        Formatter fmt = new Formatter(builder);
        final Object[] args = new Object[1];
        args[0] = value;
        builder.delete(0, builder.length());
        fmt.format("%02d", args);
        return fmt.toString();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected abstract void onDraw(Canvas canvas);

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Returns true for every event, so the view keeps getting the rest of each gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // One tracker serves the whole gesture; it is created lazily here and recycled on up or
        // cancel.
        if (null == mVelocityTracker) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                int x = (int) event.getX();
                int y = (int) event.getY();
                mActivePointerId = event.getPointerId(0);
                motionPosition = getMotionIndex(y);
                mMotionX = x;
                mMotionY = y;
                // The wheel keeps the gesture from a scrolling parent until the finger moves
                // further across than along the wheel (see ACTION_MOVE).
                getParent().requestDisallowInterceptTouchEvent(true);
                // A down during a fling catches the wheel. The mode becomes SCROLL, so
                // FlingRunnable.run, which only acts in FLING mode, stops stepping on its next
                // post, and further moves drag the wheel directly.
                if (TOUCH_MODE_FLING != mTouchMode) {
                    mActivePointerId = event.getPointerId(0);
                    mTouchMode = TOUCH_MODE_DOWN;
                } else if (TOUCH_MODE_FLING == mTouchMode) {
                    mTouchMode = TOUCH_MODE_SCROLL;
                    reportScrollStateChange(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
            case ACTION_ZTE_MOVE: {
            	int y = (int) event.getY();
            	// Vertical distance from the last recorded position. While still in DOWN it is
            	// measured from the touch-down point.
            	int deltaY = y - mMotionY;
                switch (mTouchMode) {
                    case TOUCH_MODE_DOWN:
                    	// A move across the wheel goes back to the parent, so the tab pager
                    	// can take a horizontal swipe.
                    	int deltaX = Math.abs((int) event.getX() - mMotionX);
                    	// Example with a slop of 8: a move of 20 across and 5 down hands the
                    	// gesture to the parent. A move of 3 across and 10 down starts a scroll of
                    	// 10 and records the new y.
                    	if (deltaX > mTouchSlop && deltaX > Math.abs(deltaY)) {
                    		getParent().requestDisallowInterceptTouchEvent(false);
                    	} else if (startScrollIfNeeded(deltaY)) {
                    		mMotionY = y;
                    	}
                        break;
                    case TOUCH_MODE_SCROLL:
                    	// mMotionY is updated first so the next move gives only the new increment,
                    	// which scrollView applies on top of earlier ones.
                    	mMotionY = y;
                        scrollView(0, deltaY);
                        break;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                int y = (int) event.getY();
                int deltaY = mMotionY - y;
                switch (mTouchMode) {
                    // The finger never moved past the slop, so this counts as a tap: the item
                    // under the finger is centred and reported to the click listener.
                    case TOUCH_MODE_DOWN: {
                        int index = getMotionIndex(y);
                        setCenterViewByPos(index);
                        performItemClick(this, index);
                        mTouchMode = TOUCH_MODE_REST;
                        break;
                    }
                    case TOUCH_MODE_SCROLL:
                        // Runs before the tracker is recycled below, so the subclass can still
                        // read the release velocity from mVelocityTracker.
                        flingORScrollWhenUp();
                        break;
                    default:
                        break;
                }
                mActivePointerId = INVALID_POINTER;
                if (null != mVelocityTracker) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
				mScrollY = 0;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = INVALID_POINTER;
                if (null != mVelocityTracker) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
        }
        return true;
    }

    protected abstract int getMotionIndex(int y);

    /**
     * Scales the current field values in place, so it must run only once. With density 2.0, 45, 20
     * and 35 become 90, 40 and 70. The cast truncates, so 1.5 × 45 = 67.5 becomes 67.
     */
    private void setTextAndItemHeight() {
        float density;
        density = getContext().getResources().getDisplayMetrics().density;
        ITEM_HEIGHT = (int) (ITEM_HEIGHT * density);
        TEXT_SIZE = (int) (TEXT_SIZE * density);
        RADUIS = (int) (RADUIS * density);
    }
    
    /**
     * Unlike setTextAndItemHeight, this scales the given values and not the current fields, so
     * calling it again does not compound. The paints built in init are not changed here.
     */
    public void setItemAttr(int TextSize, int ItemHeight) {
    	float density = getContext().getResources().getDisplayMetrics().density;
    	TEXT_SIZE = (int) (TextSize * density);
    	ITEM_HEIGHT = (int) (ItemHeight * density);
    }
    
    public void setCenBgAttr(int Raduis, int color) {
    	float density = getContext().getResources().getDisplayMetrics().density;
    	RADUIS = (int) (Raduis * density);
    	CenBgColor = color;
    }

	private int mTouchSlop;
    
    /**
     * Starts scrolling once the move exceeds the touch slop.
     */
    private boolean startScrollIfNeeded(int deltaY) {
    	final int distance = Math.abs(deltaY);
    	boolean overSlopGap = distance > mTouchSlop;
    	if (overSlopGap) {
    		mTouchMode = TOUCH_MODE_SCROLL;
    		scrollView(0, deltaY);
    		reportScrollStateChange(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    	}
    	return overSlopGap;
    }

    protected abstract void setCenterItem(int index, boolean smoth);

    abstract void dealwithFlingResult();

    abstract boolean scrollView(int x, int deltay);

    abstract int getCenterViewPos();

    abstract void setCenterViewByPos(int index);

    /**
     * Needs initDateTime to have filled mString; the index comes from the subclass's
     * getCenterViewPos.
     */
    public Object getCenterViewValue() {
        return mString[getCenterViewPos()];
    }

    abstract boolean getViewScrolling();

    protected abstract void flingORScrollWhenUp();

    /**
     * Adds one item height when the distance passes half an item. With ITEM_HEIGHT 90: 50 becomes
     * 140, -50 becomes 40, and 30 stays 30.
     */
    protected int getMotionDelta(int Length) {
        if (Math.abs(Length) > ITEM_HEIGHT / 2) {
            Length = Length + ITEM_HEIGHT;
        }
        return Length;
    }

    protected void setFirstChildTop(int top) {
        mFirstTop = top;
    }

    protected int getTopOfFirstItem() {
        return mFirstTop;
    }

    /**
     * For example, a top of -20 with ITEM_HEIGHT 90 gives 70.
     */
    protected int getButtomOfFirstItem() {
        return ITEM_HEIGHT + mFirstTop;
    }

    /**
     * Repeated states are dropped. mLastScrollState changes only when a listener is set, so
     * without one, run never sees LASTFLING.
     */
    void reportScrollStateChange(int newState) {
    	if (null != mOnScrollListener && mLastScrollState != newState) {
    		mOnScrollListener.onScrollStateChanged(this, newState);
    		mLastScrollState = newState;
    	}
    }

    /**
     * A running fling is ended first. That reports IDLE and removes its pending posts, so a single
     * runnable never drives two motions at once.
     */
    protected void smoothScrollBy(int distance, int duration) {
        if (mFlingRunnable == null) {
            mFlingRunnable = new FlingRunnable();
        } else {
            if (isFling) {
                mFlingRunnable.endFling();
            }
        }
        mFlingRunnable.startScroll(distance, duration);
    }

    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }
    
    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    /**
     * Returns whether a listener received the click.
     */
    protected boolean performItemClick(Z7AbsDateView view, int position) {
        boolean result = false;
        if (null != mClickListener) {
            mClickListener.onItemClick(view, position);
            result = true;
        }
        return result;
    }
    
    /**
     * Draws six short horizontal segments from x 10 to 20 at fixed offsets around locationY, using
     * the normal text paint. A null canvas draws nothing.
     */
    protected void drawLines(Canvas canvas, int locationY) {
    	float startX = 10.0F;
        float stopX = 20.0F;
        float[] pointArray = new float[] {startX, locationY - 19.8F, stopX,
                locationY - 19.8F, startX,
                locationY - 13.2F, stopX,
                locationY - 13.2F, startX,
                locationY - 7.1F, stopX,
                locationY - 7.1F,
                startX, locationY - 6.1F, stopX,
                locationY - 6.1F, startX, locationY,
                stopX, locationY, startX, locationY + 6.6F,
                stopX, locationY + 6.6F};
        if (null != canvas) {
            canvas.drawLines(pointArray, mPaint);
        }
    }
    
    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }
    
    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    /**
     * Steps Z7Scroller once per posted frame and hands each step to scrollView. It keeps running
     * only while mTouchMode stays FLING.
     */
    class FlingRunnable implements Runnable {
        private final Z7Scroller mScroller;
        private int mLastFlingY;
        
        FlingRunnable() {
        	super();
        	mScroller = new Z7Scroller(getContext());
        }
        
        void start(int initialVelocity) {
            // A negative velocity starts at Integer.MAX_VALUE so the decreasing y stays
            // non-negative. A positive one starts at 0. The matching edge of the first item is
            // passed as the boundary offset.
            int initialY = initialVelocity < 0 ? Integer.MAX_VALUE : 0;
            boolean flingDirection = initialVelocity < 0;
            mLastFlingY = initialY;
            int borderOffset = flingDirection ? getTopOfFirstItem() : getButtomOfFirstItem();
            mScroller.setFlingInfo(flingDirection, ITEM_HEIGHT);
            mScroller.fling(0, initialY, 0, initialVelocity, 0, Integer.MAX_VALUE, 0,
                    Integer.MAX_VALUE, borderOffset);
            // The mode is set before posting because run does nothing in any other mode.
            mTouchMode = TOUCH_MODE_FLING;
            post(this);
        }

        void startScroll(int motionDelta, int duration) {
            // Same start choice as in start: a negative distance counts down from
            // Integer.MAX_VALUE, so a distance of -40 ends at Integer.MAX_VALUE - 40.
            int initialY = motionDelta < 0 ? Integer.MAX_VALUE : 0;
            mLastFlingY = initialY;
            mScroller.startScroll(0, initialY, 0, motionDelta, duration);
            mTouchMode = TOUCH_MODE_FLING;
            post(this);
        }

        /**
         * Also how a smooth scroll is cut off, because removeCallbacks drops the next frame and
         * the mode leaves FLING.
         */
        protected void endFling() {
            mTouchMode = TOUCH_MODE_REST;
            isFling = false;
            reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
            removeCallbacks(this);
        }

        @Override
        public void run() {

            switch (mTouchMode) {
                case TOUCH_MODE_FLING:
                    final Z7Scroller scroller = mScroller;
                    boolean more = scroller.computeScrollOffset();
                    final int y = scroller.getCurrY();
                    // The difference between the last and current scroller y is this frame's step.
                    // For example, 0 then 37 gives -37. The same value is passed as both
                    // scrollView arguments.
                    int delta = mLastFlingY - y;
                    boolean atEnd = scrollView(delta, delta);
                    // The motion goes on only while the scroller has more to do and scrollView has
                    // not reported the end. Otherwise the run either ends in the idle state after
                    // a last fling or lets the subclass settle the wheel.
                    if (more && !atEnd) {
                        mLastFlingY = y;
                        post(this);
                    } else {
                    	if (OnScrollListener.SCROLL_STATE_LASTFLING == mLastScrollState) {
                    		endFling();
                    		return;
                    	}
                        dealwithFlingResult();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
