/*
 * Text view that trims the font's built-in space above and below the glyphs. It turns off font
 * padding and sets negative top and bottom padding as fixed fractions of the text size, using a
 * second pair of fractions for the two bold typefaces it checks. Left padding is always zero, and
 * right padding comes from setPaddingRight.
 */
package cn.dradaria.deskclock;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class ZZeroTopPaddingTextView extends TextView {
    private int mPaddingRight = 0;
    /**
     * Each ratio is multiplied by the text size to get how many pixels to pull that edge in.
     */
    private static final float NORMAL_FONT_PADDING_RATIO = 0.188f;
    private static final float BOLD_FONT_BOTTOM_PADDING_RATIO = 0.188f;
    private static final float NORMAL_FONT_BOTTOM_PADDING_RATIO = 0.185f;
    private static final float BOLD_FONT_PADDING_RATIO = 0.098f;

    private static final Typeface SAN_SERIF_BOLD =
            Typeface.create("san-serif", Typeface.BOLD);
    private static final Typeface SAN_SERIF__CONDENSED_BOLD =
            Typeface.create("sans-serif-condensed", Typeface.BOLD);

    public ZZeroTopPaddingTextView(Context context) {
        this(context, null);
    }

    public ZZeroTopPaddingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZZeroTopPaddingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setIncludeFontPadding(false);
        updatePadding();
    }

    /**
     * Derived from the current typeface and text size, so it has to be called again after either
     * changes.
     */
    public void updatePadding() {
        float paddingRatio = NORMAL_FONT_PADDING_RATIO;
        float bottomPaddingRatio = NORMAL_FONT_BOTTOM_PADDING_RATIO;

        // Matching is by equality with typefaces created once in this class; any other typeface
        // gets the normal ratios.
        if (getTypeface().equals(SAN_SERIF_BOLD) ||
                getTypeface().equals(SAN_SERIF__CONDENSED_BOLD)) {
            paddingRatio = BOLD_FONT_PADDING_RATIO;
            bottomPaddingRatio = BOLD_FONT_BOTTOM_PADDING_RATIO;
        }
        // With a text size of 100 and the normal ratios, top padding is (int)-18.8, so -18, and
        // bottom is (int)-18.5, so -18; the int cast rounds toward zero.
        setPadding(0, (int)(-paddingRatio * getTextSize()), mPaddingRight,
                (int)(-bottomPaddingRatio * getTextSize()));
    }

    /**
     * Keeps the value for later updatePadding calls, which would otherwise reset the right
     * padding.
     */
    public void setPaddingRight(int padding) {
        mPaddingRight = padding;
        updatePadding();
    }
}
