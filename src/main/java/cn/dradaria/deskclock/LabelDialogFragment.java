package cn.dradaria.deskclock;

import cn.dradaria.deskclock.timer.TimerObj;

/**
 * Holds the callback through which a timer's new label reaches the activity.
 */
public class LabelDialogFragment {

    public interface TimerLabelDialogHandler {
        /**
         * ringTag is the tag of the fragment that shows the timer.
         */
        void onDialogLabelSet(TimerObj timer, String label, String ringTag);
    }
}
