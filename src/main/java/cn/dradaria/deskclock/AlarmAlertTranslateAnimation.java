package cn.dradaria.deskclock;

import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

/**
 * A TranslateAnimation by absolute pixels whose end Y may change while it runs: CountdownAlert
 * lowers the peak of its bounce from onAnimationRepeat through setToYValue.
 */
public class AlarmAlertTranslateAnimation extends TranslateAnimation {
    private final float mFromX;
    private final float mToX;
    private final float mFromY;
    private float mToY;

    public AlarmAlertTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta,
            float toYDelta) {
        super(fromXDelta, toXDelta, fromYDelta, toYDelta);
        mFromX = fromXDelta;
        mToX = toXDelta;
        mFromY = fromYDelta;
        mToY = toYDelta;
    }

    /**
     * The new end Y takes effect from the next frame.
     */
    public void setToYValue(float toYDelta) {
        mToY = toYDelta;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        t.getMatrix().setTranslate(mFromX + (mToX - mFromX) * interpolatedTime,
                mFromY + (mToY - mFromY) * interpolatedTime);
    }
}
