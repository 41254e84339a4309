package cn.dradaria.deskclock.timer;

import cn.dradaria.deskclock.DeskClockFragment;

/**
 * The fragment that labels a timer for DeskClock.onDialogLabelSet.
 */
public class TimerFragment extends DeskClockFragment {

    public void setLabel(TimerObj timer, String label) {
        timer.mLabel = label;
    }
}
