package cn.dradaria.deskclock;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

/**
 * A toggle button whose look follows its checked state: white text on the selected background when
 * checked, and gray text on the unselected background when not. It is used for repeat choices.
 */
public class StateButton extends CompoundButton {

    public StateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StateButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateButton(Context context) {
        this(context, null);
    }

    @Override
    public void setChecked(boolean checked) {
        // The colors, background and centered text are reset on every call, so the look always
        // matches the state, even when the state itself does not change.
        super.setChecked(checked);
        if (checked) {
            setTextColor(Color.WHITE);
            setBackgroundResource(R.drawable.alarm_repeat_selected);
        } else {
            setTextColor(Color.GRAY);
            setBackgroundResource(R.drawable.alarm_repeat_unselected);
        }
		setGravity(Gravity.CENTER);
    }

}
