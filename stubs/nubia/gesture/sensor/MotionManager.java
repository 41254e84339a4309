/*
 * Stand-in for the device's gesture library (/system/framework/gesture.jar), which MotionProxy
 * loads at run time: getDefaultDetector gives a detector for the gesture types asked for, and the
 * detector keeps the listeners registered on it. It recognises no gestures.
 */
package nubia.gesture.sensor;

import android.content.Context;

import java.util.ArrayList;

public class MotionManager {
    private final ArrayList<MotionListener> mListeners = new ArrayList<MotionListener>();

    public static MotionManager getDefaultDetector(Context context, int type) {
        return new MotionManager();
    }

    public static MotionManager getDefaultDetector(Context context, int[] types) {
        return new MotionManager();
    }

    public void registerListener(MotionListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(MotionListener listener) {
        mListeners.remove(listener);
    }
}
