package com.dradaria.nubiaswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The library's on/off switch: a Switch as layouts inflate it.
 */
public class NubiaSwitch extends Switch {

    public NubiaSwitch(Context context) {
        super(context);
    }

    public NubiaSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
