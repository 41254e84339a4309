/*
 * Draws a tab indicator bitmap along the top edge of the view, centered on a horizontal position
 * set by setStartX. The bitmap is decoded from resources on every draw.
 */
package cn.dradaria.deskclock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ZTabIndicator extends View {
    private int             mStartX = 0;

    public ZTabIndicator(Context context) {
        super(context);
    }

    public ZTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZTabIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only stores the position; the indicator moves on the next draw, so callers need to trigger a
     * redraw.
     */
    public void setStartX(int x) {
        mStartX = x;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndicatorView(canvas);
    }

    protected void drawIndicatorView(Canvas canvas) {
        Bitmap bIndicatorBmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.nubia_res_tab_indicator);
        // Centers the bitmap on mStartX: with a width of 40 and mStartX 100, its left edge is
        // drawn at 80.
        canvas.drawBitmap(bIndicatorBmp, mStartX - (bIndicatorBmp.getWidth() /2), 0, null);
        RectF rectIndicator = new RectF();
        rectIndicator.set(mStartX - (bIndicatorBmp.getWidth() /2), getHeight() - bIndicatorBmp.getHeight(),
                mStartX + (bIndicatorBmp.getWidth() / 2), getHeight());
    }
}
