/*
 * Draws a vertical letter index bar and reports which letter the user touches. onDraw paints a
 * translucent background and then a column of letters: the full 27-entry list, or an 18-entry
 * short list with dot spacers when the view is shorter than 810 px. A touch maps its y position to
 * an entry, shows that letter in a centred popup and passes it to the listener, whose boolean
 * reply decides whether the highlight moves. A release or cancel reports null and dismisses the
 * popup 300 ms later through a handler callback tagged with this view, and showing a new popup
 * cancels any pending dismiss. mChoose indexes whichever array is currently shown and is shared by
 * drawing, touch handling and setCurrentLetter.
 */
package com.dradaria.nubiacharacterlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradaria.R;

import java.util.Arrays;

public class NubiaCharacterListView extends View {

    private final String TAG = "NubiaCharacterListView";
    OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * The full index holds "#" plus A to Z, 27 entries, and is used when the view is at least
     * MIN_FULL_LIST_HEIGHT pixels tall.
     */
    protected String[] mLetters = {
        "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
        "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
    };
    /**
     * The short index has 18 entries; its "•" entries are spacers that touches never select.
     */
    private String[] mShortLetters = {
        "#", "A", "•", "D", "•", "G", "•", "J", "•", "M", "•", "P", "•", "S", "•", "V", "•", "Z"
    };
    /**
     * This is the array both drawn and hit-tested; drawLetter reassigns it, so until the first
     * draw it is the full list.
     */
    private String[] mShownLetters = mLetters;
    /**
     * This is the highlighted position in mShownLetters, or -1 for none.
     */
    protected int mChoose = -1;
    protected Paint mPaintTxt = new Paint();
    private final int LETTER_TEXT_SIZE = 24;
    private PopupWindow mPopup = null;
    private TextView mPopupText = null;
    private final int MIN_FULL_LIST_HEIGHT = 810;

    public NubiaCharacterListView(Context context) {
        super(context);
        // The popup takes no focus, so showing it does not pull input focus from the window that
        // holds this bar.
        View popupContent = LayoutInflater.from(context).inflate(
                R.layout.nubia_res_letterdialog, null);
        mPopupText = (TextView) popupContent.findViewById(R.id.nubia_res_lettertext);
        mPopup = new PopupWindow(popupContent, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopup.setFocusable(false);
        mPopup.setOutsideTouchable(true);
    }

    public NubiaCharacterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View popupContent = LayoutInflater.from(context).inflate(
                R.layout.nubia_res_letterdialog, null);
        mPopupText = (TextView) popupContent.findViewById(R.id.nubia_res_lettertext);
        mPopup = new PopupWindow(popupContent, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopup.setFocusable(false);
        mPopup.setOutsideTouchable(true);
    }

    public NubiaCharacterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View popupContent = LayoutInflater.from(context).inflate(
                R.layout.nubia_res_letterdialog, null);
        mPopupText = (TextView) popupContent.findViewById(R.id.nubia_res_lettertext);
        mPopup = new PopupWindow(popupContent, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopup.setFocusable(false);
        mPopup.setOutsideTouchable(true);
    }

    /**
     * 画背景
     */
    protected void drawViewBackground(Canvas canvas) {
        Paint paint = new Paint();
        // An alpha of 0x7f draws the light grey about half transparent.
        paint.setColor(Color.parseColor("#7ff0f0f0"));
        RectF rectbg = new RectF();
        rectbg.set(0, 0, getWidth(), getHeight());
        canvas.drawRect(rectbg, paint);
    }

    /**
     * 绘制字母
     */
    protected void drawLetter(Canvas canvas) {
        int h = getHeight();
        int w = getWidth();
        String[] chosenFrom = mShownLetters;
        // For example, a height of 720 is below 810, so the short list is used and each slot is
        // 720 / 18 = 40 px tall.
        if (h < MIN_FULL_LIST_HEIGHT) {
            mShownLetters = mShortLetters;
        } else {
            mShownLetters = mLetters;
        }
        // A letter chosen in the other array keeps its highlight only where this one holds it.
        if (mShownLetters != chosenFrom && mChoose >= 0) {
            // For example, "D" at full index 4 becomes short index 3, while "B" has no short
            // entry, so indexOf returns -1 and the highlight is cleared.
            mChoose = Arrays.asList(mShownLetters).indexOf(chosenFrom[mChoose]);
        }
        float singleHeight = getSingleHeight();
        for (int i = 0; i < mShownLetters.length; i++) {
            mPaintTxt.setColor(0xff8c8c8c);
            mPaintTxt.setTypeface(Typeface.DEFAULT);
            mPaintTxt.setAntiAlias(true);
            mPaintTxt.setTextSize(LETTER_TEXT_SIZE);
            // Each letter is centred across the width, and its baseline sits at the bottom of its
            // slot raised by a tenth of the slot: with singleHeight 40 and i = 2 that is 120 - 4 =
            // 116.
            float xPos = w / 2 - mPaintTxt.measureText(mShownLetters[i]) / 2;
            float yPos = singleHeight * i + singleHeight;
            if (i == mChoose) {
                mPaintTxt.setColor(Color.parseColor("#ff00bdff"));
                mPaintTxt.setFakeBoldText(true);
            }
            canvas.drawText(mShownLetters[i], xPos, yPos - singleHeight / 10, mPaintTxt);
            // reset clears the highlight colour and fake bold, which is why every paint setting is
            // applied again on each pass.
            mPaintTxt.reset();
        }
    }

    public float getSingleHeight() {
        return (float) getHeight() / mShownLetters.length;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Any change in window focus reports null, so the listener drops its current letter.
        if (onTouchingLetterChangedListener != null) {
            onTouchingLetterChangedListener.onTouchingLetterChanged(null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawViewBackground(canvas);
        drawLetter(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touch handling is in dispatchTouchEvent; returning true here also marks any event
        // that reaches this method as consumed.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final float y = ev.getY();
        final int oldChoose = mChoose;
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        // For example, a height of 810, y = 100 and the full list give (int)(3.33) = 3, which is
        // "C". Truncation toward zero maps slightly negative y to 0, and out-of-range values are
        // filtered below.
        final int c = (int) (y / getHeight() * mShownLetters.length);
        switch (action) {
            case MotionEvent.ACTION_UP:
                // The dismiss is delayed. The listener gets null, but mChoose is kept, so the last
                // chosen entry stays highlighted.
                hidePopupWindow();
                if (listener != null) {
                    listener.onTouchingLetterChanged(null);
                }
                postInvalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                if (oldChoose != c && listener != null) {
                    if (c >= 0 && c < mShownLetters.length) {
                        // "#" sorts below "A", so it is allowed explicitly, while "•" sorts above
                        // "A" as a string, so it must be excluded by name.
                        if ((mShownLetters[c].compareTo("A") >= 0 || mShownLetters[c].equals("#"))
                                && !mShownLetters[c].equals("•")) {
                            showPopupWindow(mShownLetters[c]);
                            // The popup shows whatever the listener answers; only a true reply
                            // moves the highlight.
                            if (listener.onTouchingLetterChanged(mShownLetters[c])) {
                                mChoose = c;
                            }
                        }
                    }
                }
                // A touch-down always redraws, while a move redraws only when the highlight
                // actually changed.
                postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (oldChoose != c && listener != null) {
                    if (c >= 0 && c < mShownLetters.length) {
                        if ((mShownLetters[c].compareTo("A") >= 0 || mShownLetters[c].equals("#"))
                                && !mShownLetters[c].equals("•")) {
                            showPopupWindow(mShownLetters[c]);
                            if (listener.onTouchingLetterChanged(mShownLetters[c])) {
                                mChoose = c;
                                postInvalidate();
                            }
                        }
                    }
                }

                break;

            case MotionEvent.ACTION_CANCEL:
                hidePopupWindow();
                if (listener != null) {
                    listener.onTouchingLetterChanged(null);
                }
                postInvalidate();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * set current letter color
     * 
     * @param letter
     */
    public void setCurrentLetter(String letter) {
        // mChoose indexes mShownLetters, and drawLetter moves it along when mShownLetters switches. Nothing happens
        // when the letter already matches the chosen entry in either case.
        if (letter != null && mChoose < mShownLetters.length
                && (mChoose == -1 || !letter.equals(mShownLetters[mChoose].toLowerCase())
                        && !letter.equals(mShownLetters[mChoose]))) {

            // The first entry equal to the letter, or whose lowercase form equals it, wins; "d" on
            // the short list selects index 3. No match leaves mChoose unchanged.
            for (int i = 0; i < mShownLetters.length; i++) {
                if (letter.equals(mShownLetters[i].toLowerCase()) || letter.equals(mShownLetters[i])) {
                    mChoose = i;
                    postInvalidate();
                    break;
                }
            }
        }
    }

    private void showPopupWindow(String letter) {
        if (mPopup != null) {
            // A dismiss still pending from the last touch would hide this one.
            getHandler().removeCallbacksAndMessages(this);
            mPopupText.setText(letter);
            // CENTER with zero offsets places the popup in the middle of the window this view
            // belongs to.
            mPopup.showAtLocation(this, Gravity.CENTER, 0, 0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mPopup != null) {
            // The popup is dismissed at once on detach rather than through the delayed path, so it
            // does not outlast the view's window.
            mPopup.dismiss();
        }
        super.onDetachedFromWindow();
    }

    private void hidePopupWindow() {
        // The Runnable is posted with this view as its token, so showPopupWindow's
        // removeCallbacksAndMessages(this) can cancel it. The 300 ms delay keeps the letter
        // visible briefly after release.
        getHandler().postAtTime(new Runnable() {
            @Override
            public void run() {
                if (mPopup != null) {
                    mPopup.dismiss();
                }
            }

        }, this, SystemClock.uptimeMillis() + 300);
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    /**
     * The listener receives the touched letter, or null on release, cancel or focus change;
     * returning true accepts the new highlight.
     */
    public interface OnTouchingLetterChangedListener {
        public boolean onTouchingLetterChanged(String s);
    }
}
