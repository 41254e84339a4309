package cn.dradaria.deskclock.countdown;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.dradaria.deskclock.R;

public class Z7NumberPicker extends FrameLayout {

    private static final String TAG = "ZTouchNumberPicker";
    private static final boolean DEBUG = false;
    private Z7AbsDateView mAbsView;

    Animation mAlphaAnimation;
    private Animation mAnimation;
    Animation mAnimation2;
    AnimationSet mAnimationSet;
    private OnChangedListener mListener;
    private Formatter mFormatter;
    private String[] mDisplayedValues = null;
    private final int INVALID_INDEX = -1;

    private int mStart;
    private int mEnd;
    private int mCurrent;
    private int mPrevious;

    private View mRootView;
    private TextView mAnimTextView;

    private Z7AbsDateView.OnScrollListener mSrollListener;
    private Z7AbsDateView.OnItemClickListener mClickListener;

    public interface OnChangedListener {
        void onChanged(Z7NumberPicker picker, int oldVal, int newVal);
    }

    public interface Formatter {
        String toString(int value);
    }

    public Z7NumberPicker(Context context) {
        this(context, null);
    }

    public Z7NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) (getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // With attachToRoot true, inflate returns the root, so mRootView is this picker itself.
        mRootView = inflater.inflate(R.layout.z_timepicker_numberpicker, this, true);

        mSrollListener = new Z7AbsDateView.OnScrollListener() {
            @Override
            public void onScroll(Z7AbsDateView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(Z7AbsDateView view, int scrollState) {
                if (SCROLL_STATE_IDLE == scrollState && null != view) {
                    int centeritem = getSelectedPos(view.getCenterViewValue().toString());
                    changeCurrent(centeritem);
                }
            }
        };

        mClickListener = new Z7AbsDateView.OnItemClickListener() {
            @Override
            public void onItemClick(Z7AbsDateView view, int postion) {
                if (null != view) {
                    int centeritem = getSelectedPos(view.getCenterViewValue().toString());
                    changeCurrent(centeritem);
                }
            }
        };

    }

    /**
     * Fun:animate mAnimTextView from num to the following value
     *
     */
    public void setAnimTextView(Integer num) {
        // The following value wraps after 59, so 59 is followed by 0 and 12 by 13.
        final Integer nextNum = (num == 59 ? 0 : num + 1);
        mAnimTextView.setText("" + (num));
        mAnimTextView.setTextColor(Color.WHITE);
        mAbsView.getCenX();
        int y = mAbsView.getCenY();
        // First leg: slide from 250 px above the centre to 70 px above, speeding up over 500 ms.
        mAnimation = new TranslateAnimation(0.0f, 0.0f, y - 250, y - 70);
        // Second leg continues from where the first stops, to 110 px below the centre, slowing
        // down.
        mAnimation2 = new TranslateAnimation(0.0f, 0.0f, y - 70, y + 110);
        mAnimation2.setDuration(500);
        mAnimation2.setInterpolator(new DecelerateInterpolator());
        mAlphaAnimation = new AlphaAnimation(0.1f, 1f);
        mAlphaAnimation.setDuration(100);
        // false lets each child keep its own interpolator; the fade lasts 100 ms while the slide
        // lasts 500 ms.
        mAnimationSet = new AnimationSet(false);
        mAnimationSet.addAnimation(mAlphaAnimation);
        mAnimationSet.addAnimation(mAnimation2);
        mAnimation.setDuration(500);
        mAnimation.setInterpolator(new AccelerateInterpolator());
        mAnimTextView.setAnimation(mAnimation);
        mAnimation.start();

        mAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAnimTextView.clearAnimation();
                mAnimTextView.setText("" + String.valueOf(nextNum));
                mAnimTextView.setAnimation(mAnimationSet);
                mAnimation2.start();
            }
        });

    }

    /**
     * Fun:Init Default Data
     *
     */
    public boolean Init(NUMBER_TYPE type) {
        ViewStub stub;
        boolean bRet = false;
        /* getView */
        switch (type) {
            case TYPE_WHEEL:
                stub = (ViewStub) findViewById(R.id.wheelstub);
                mAbsView = (Z7WheelView) stub.inflate();
                // Wheel-only look; the elastic view keeps its defaults.
                mAbsView.setCenBgAttr(50, Color.RED);
                mAbsView.setItemAttr(30, 65);
                break;
            case TYPE_ELASTIC:
                stub = (ViewStub) findViewById(R.id.elasticstub);
                mAbsView = (Z7ElasticView) stub.inflate();
                break;
            default:
                break;
        }

        if (mAbsView != null) {
            mAbsView.setOnItemClickListener(mClickListener);
            mAbsView.setOnScrollListener(mSrollListener);
            bRet = true;
        }

        mAnimTextView = (TextView) mRootView.findViewById(R.id.anim_tv);
        return bRet;
    }

    /**
     * Set the listener to be notified on change of the current value.
     *
     * @param listener
     *            The listener.
     */
    public void setOnChangeListener(OnChangedListener listener) {
        mListener = listener;
    }

    /**
     * Set the formatter for the current value.
     *
     * @param formatter
     *            The formatter object.
     */
    public void setFormatter(Formatter formatter) {
        mFormatter = formatter;
    }

    /**
     * Set the lower and upper bound of this NumberPicker.
     *
     * @param start
     *            The lower end of the range (inclusive)
     * @param end
     *            The upper end of the range (inclusive)
     */
    public void setRange(int start, int end) {
        setRange(start, end, null);
    }

    /**
     * Set the range of numbers allowed for this NumberPicker. The current value will be automatically set to the start.
     *
     * @param start
     *            the start of the range (inclusive)
     * @param end
     *            the end of the range (inclusive)
     * @param displayedValues
     *            the values displayed to the user.
     */
    public void setRange(int start, int end, String[] displayedValues) {
        mDisplayedValues = displayedValues;
        mStart = start;
        mEnd = end;
        // Resets the stored value to start without notifying the listener; the view gets the new
        // range only if Init has already run.
        mCurrent = start;

        if (mAbsView != null) {
            mAbsView.initDateTime(mStart, mEnd, mDisplayedValues);
        }
    }

    /**
     * Set the current value for the number picker.
     *
     * @param current
     *            the current value it should be >= start and <= end
     */
    public void setCurrent(int current,boolean centerflag) {
        mCurrent = current;

        if (mAbsView != null) {
            // The view counts items from zero, so range 1..12 with current 5 centres item 4.
            mAbsView.setCenterItem(current - mStart,centerflag);
        }
    }

    /**
     * Needs a prior setRange with displayed values, otherwise this throws. A value that is not
     * among them leaves the current one.
     */
    public void setCurrent(String current, boolean center) {
        if (null == mDisplayedValues) {
            throw new IllegalArgumentException("current should be >= start and <= end");
        }

        int index = findValueIndex(current);
        if (index != INVALID_INDEX) {
            setCurrent(mStart + index, center);
        }
    }

    private int findValueIndex(String value) {
        for (int i = 0; i < mDisplayedValues.length; i++) {
            if (value.equals(mDisplayedValues[i])) {
                return i;
            }
        }

        return INVALID_INDEX;
    }
    public boolean getScrolling() {
        return mAbsView.getViewScrolling();
    }

    protected void changeCurrent(int current) {
        if (current > mEnd) {
            current = mStart;
        } else if (current < mStart) {
            current = mEnd;
        }

        // The old value must be saved before overwriting, since notifyChange reports both.
        mPrevious = mCurrent;
        mCurrent = current;
        notifyChange();
    }

    private int getSelectedPos(String str) {
        if (null != mDisplayedValues) {
            for (int i = 0; i < mDisplayedValues.length; ++i) {
                str = str.toLowerCase();
                // Case-insensitive prefix match; the first displayed value that starts with the
                // text wins, and the result is shifted by mStart back into range units.
                if (mDisplayedValues[i].toLowerCase().startsWith(str)) {
                    return mStart + i;
                }
            }

            // Text that matches no displayed value may still be a plain number; anything else
            // falls through to mStart.
            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException e) {
                /* Ignore as if it's not a number we don't care */
            }
        } else {
            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException e) {
                /* Ignore as if it's not a number we don't care */
            }
        }

        return mStart;
    }

    /**
     * Notify the listener of a change of the current value.
     */
    private void notifyChange() {
        if (mListener != null) {
            mListener.onChanged(this, mPrevious, mCurrent);
        }
    }

    /**
     * Set the view's countdown status & Layout type
     * 
     * @param status
     * @param type
     */
    public void setStatus(int status, int type) {
        mAbsView.setStatus(status);
        mAbsView.setType(type);
        mAbsView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        invalidate();

    }

    public int getCurrent() {
        return mCurrent;
    }

    protected int getEndRange() {
        return mEnd;
    }

    protected int getBeginRange() {
        return mStart;
    }

    public static enum NUMBER_TYPE {
        TYPE_WHEEL, TYPE_ELASTIC, NONE
    }
}
